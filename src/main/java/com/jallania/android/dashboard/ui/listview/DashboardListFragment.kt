/*
 * Shows dashboard items in a divided vertical RecyclerView fed by an activity-scoped
 * DashboardViewModel. onCreateView inflates the layout, gets the view model and builds the
 * adapter. onViewCreated then attaches the layout manager and adapter and starts observing, so it
 * relies on that earlier setup. Response data goes into the adapter, and row clicks reach the
 * callback given through setVehicleClickListner, which returns the fragment for chaining.
 */
package com.jallania.android.dashboard.ui.listview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jallania.android.R
import com.jallania.android.dashboard.model.DashBoardResponse
import com.jallania.android.dashboard.model.Dashboard
import com.jallania.android.dashboard.viewmodel.DashboardViewModel

class DashboardListFragment : Fragment() {
    /**
     * Stays null until setVehicleClickListner is called, and clicks made before then are ignored.
     */
    private var onClickListener: ((Dashboard) -> Unit)? = null
    companion object {
        // Static handle to the most recently created adapter
        lateinit var latestAdapter: DashboardListAdapter
    }
    lateinit var viewModel: DashboardViewModel
    lateinit var recyclerView: RecyclerView
    lateinit var rvAdapter:DashboardListAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        Log.i("onCreateView","call")
        // Scoped to the hosting activity, so every fragment of that activity that asks for it gets
        // the same instance.
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(DashboardViewModel().javaClass)
        val view = inflater.inflate(R.layout.fragment_item_list, container, false)
        val mylist = view.findViewById<RecyclerView>(R.id.list)
        this.recyclerView = mylist
        val dividerItemDecoration = DividerItemDecoration(activity,
            LinearLayoutManager.VERTICAL
        )
        mylist.addItemDecoration(dividerItemDecoration)

        rvAdapter = DashboardListAdapter({ onItemClicked(it) })
        // Replaced on each onCreateView, so it holds the adapter of the most recently created
        // view.
        latestAdapter = rvAdapter
        return view
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getView()!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = rvAdapter
        // Needs viewModel and rvAdapter, which are set in onCreateView.
        observe()
    }
    fun setVehicleClickListner(onVehicleSelected: (Dashboard) -> Unit): DashboardListFragment {
        onClickListener = onVehicleSelected
        return this
    }
    fun onItemClicked(item: Dashboard) {
        onClickListener?.invoke(item)
    }
    fun observe(){
        // The fragment is the lifecycle owner, so updates are delivered only while it is active.
        viewModel.getResponse().observe(this, Observer<DashBoardResponse>{ t ->
            if(t != null && t.data!=null){
                // A null response or null data leaves the displayed list as it was.
                rvAdapter.setData(t.data)
            }})
    }
}
