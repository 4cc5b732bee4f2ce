/*
 * Shows a pull-to-refresh list of shipments with a sort spinner, backed by a ViewModelShipment
 * shared at activity scope. onCreate gets the view model. onCreateView reads the bearer token and
 * JSON filter from default shared preferences, hands them to the view model, and builds the list
 * and spinner. onActivityCreated then attaches listeners and observers, so it relies on the views
 * assigned in onCreateView. Shipment and count LiveData flow into the adapter and two text views,
 * while refresh, scrolling to the end and spinner choices send requests back to the view model.
 */
package com.jallania.android.shipment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.jallania.Model.ShipmentObject
import com.jallania.android.R
import com.jallania.android.shipment.viewmodel.ViewModelShipment

import java.util.ArrayList

/**
 * This [Fragment] is a recycler view and spinner to show shipments
 */
class ContentFragment : Fragment(), AdapterView.OnItemSelectedListener {
    private lateinit var recyclerview : RecyclerView
    private lateinit var myadapter: ShipmentListAdapter
    lateinit var viewmodel : ViewModelShipment
    lateinit var contx : Context
    /**
     * Changed only by spinner selections, and this starting value is never passed to the view
     * model here.
     */
    var sort : String = "earliestDate"
    var filter :String =""
    lateinit  var  shipmentotalof: TextView
    lateinit var  shipmentotalno :TextView
    lateinit var   shipmentspinner : Spinner
    lateinit var shipmentadapter: ArrayAdapter<CharSequence>
    lateinit var search : EditText
    lateinit var token  :String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // contx is assigned only when a context is attached, and onCreateView later reads it for
        // the adapter, divider and layout manager.
        context?.let {
            contx = it
        }
        // Scoped to the activity, so fragments of the same activity share one instance and it
        // survives configuration changes.
        viewmodel = ViewModelProviders.of(activity as FragmentActivity).get(ViewModelShipment::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.recyclerview, container, false)
        token ="Bearer " + PreferenceManager.getDefaultSharedPreferences(context).getString("token", null)
         // Falls back to an empty JSON object when no filter has been stored.
         filter  = PreferenceManager.getDefaultSharedPreferences(context?.applicationContext).getString("jsoncodedFilter",null) ?: "{}"
        viewmodel.setToken(token)
        viewmodel.setFilter(filter)
        // Must be assigned here, before onActivityCreated registers its refresh listener.
        refreshLayout  = view.findViewById(R.id.refreshlayout)
        // The recycler is looked up inside the refresh layout, which wraps it.
        recyclerview= refreshLayout.findViewById(R.id.recycler)
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorAccent))
        myadapter = ShipmentListAdapter(contx)
        shipmentotalof = view.findViewById(R.id.shipmentoutof)
        shipmentotalno = view.findViewById(R.id.totalshipment)
        shipmentspinner = view.findViewById(R.id.Shipmentfilter)

        val divider = DividerItemDecoration(context,DividerItemDecoration.VERTICAL)
        val draw:Drawable? = ContextCompat.getDrawable(contx,R.drawable.custom_drawable_recyclerview)
        // getDrawable can return null, and then the divider keeps its default drawable.
        if(draw != null) {
            divider.setDrawable(draw)
        }
        recyclerview.addItemDecoration(divider)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        recyclerview.layoutManager = LinearLayoutManager(contx)
        recyclerview.adapter = myadapter

        // Labels come from a string array resource, and onItemSelected matches their exact text.
        shipmentadapter = ArrayAdapter.createFromResource(context,
                R.array.ShipmentFilterEntries, android.R.layout.simple_spinner_dropdown_item)
        shipmentspinner.adapter = shipmentadapter
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                viewmodel.reloadShipments()
            }
        })

        recyclerview.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Runs on each scroll state change while the list cannot move further down.
                if (!recyclerView.canScrollVertically(0)) {
                      // Builds a paging cursor from the last item's date and quoted uuid, so date
                      // 1500 and uuid ab give [1500,"ab"]. An empty or null list gives
                      // [null,"null"].
                      viewmodel.loadMoreShipment("[${myadapter.list?.lastOrNull()?.shipmentDate},\"${myadapter.list?.lastOrNull()?.uuid}\"]")
                }
            }
        })

        // Observers follow this fragment's lifecycle. Each new list stops the refresh spinner and
        // replaces the adapter contents.
        viewmodel.getShipments().observe(this,object :Observer<ArrayList<ShipmentObject>>{
            override fun onChanged(p0: ArrayList<ShipmentObject>?) {
                refreshLayout.isRefreshing =false
                myadapter.setShipmentslist(p0)
                // Shows how many shipments are loaded, or "null" when the list is null.
                shipmentotalof.text = "${p0?.size}"
            }
        })

        viewmodel.getShipmentCount().observe(this,object : Observer<Int>{
            override fun onChanged(t: Int?) {
                // Shows the total reported by the view model, separate from the loaded count.
                shipmentotalno.text = "$t"
            }
        })
        // Attached last. A Spinner reports its initial selection once laid out, so this also fires
        // for the first entry.
        shipmentspinner.onItemSelectedListener=this
    }

    /**
     * This fragment's own layout. It is assigned in onCreateView, which must run before
     * onActivityCreated reads it.
     */
    lateinit var refreshLayout :SwipeRefreshLayout

    override fun onNothingSelected(p0: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // postValue sets the flag asynchronously on the main thread, before the sort change.
        viewmodel.isLoading().postValue(true)
        // A label matching none of these keeps the current sort and makes no setSort call.
        when {
            parent?.getItemAtPosition(position) == "SHIPMENT (Oldest First)" -> {
                // The displayed label is mapped to a string resource value, and that value is sent
                // as the sort key.
                sort = resources.getString(R.string.Oldest)
                viewmodel.setSort(sort)
            }
            parent?.getItemAtPosition(position) == "LAST UPDATE" -> {
                sort = resources.getString(R.string.Last)
                viewmodel.setSort(sort)
            }
            parent?.getItemAtPosition(position) == "NEXT UPDATE" -> {
                sort = resources.getString(R.string.Next)
                viewmodel.setSort(sort)
            }
            parent?.getItemAtPosition(position) == "EDD" -> {
                sort = resources.getString(R.string.edd)
                viewmodel.setSort(sort)
            }
            parent?.getItemAtPosition(position) == "SHIPMENT (Newest First)" -> {
                sort = resources.getString(R.string.Newest)
                viewmodel.setSort(sort)
            }
        }

    }
}
