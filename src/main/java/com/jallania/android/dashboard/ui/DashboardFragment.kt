/*
 * Runs the dashboard screen. It switches dashboard_frame_layout between a vehicle list and a map,
 * opens a filter dialog, and refreshes the list through a view model scoped to the host activity.
 * Progress updates from that view model close the blocking refresh dialog and show or hide an
 * inline progress bar. A tap on a vehicle in the list opens VehicleDetails with that vehicle's
 * data. The lateinit fields are set in onCreateView and onViewCreated, so nothing may read them
 * before those run.
 */
package com.jallania.android.dashboard.ui

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import com.jallania.android.R
import com.jallania.android.dashboard.model.Dashboard
import com.jallania.android.dashboard.model.FilterPayload
import com.jallania.android.dashboard.ui.detailview.VehicleDetails
import com.jallania.android.dashboard.ui.listview.DashboardListFragment
import com.jallania.android.dashboard.ui.mapview.MapFragment
import com.jallania.android.dashboard.viewmodel.DashboardViewModel

class DashboardFragment: Fragment(){

    lateinit var filterDialog:DashboardFilterDialog
    lateinit var viewModel: DashboardViewModel
    lateinit var list: List<Dashboard>
    lateinit var progressDialog: ProgressDialog
    lateinit var progress :ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Getting the view model from the activity's provider keeps one instance for as long as
        // the activity lives, even when this fragment's view is rebuilt.
        viewModel= ViewModelProviders.of(activity as FragmentActivity).get(DashboardViewModel()::class.java)
        progressDialog= ProgressDialog(activity)

        val view= inflater.inflate(R.layout.live_tracking_fragment, container, false)
        // The dialog gets the filter_indicator view from this fragment's own layout, and the
        // refresh button later reads the dialog's token.
        filterDialog=
            DashboardFilterDialog(
                context as FragmentActivity,
                viewModel,
                view.findViewById<ImageView>(R.id.filter_indicator)
            )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

progress= view.findViewById(R.id.pV_dashBoard)

view.findViewById<CardView>(R.id.cardV_List).setBackgroundColor(ContextCompat.getColor(context as FragmentActivity,
    R.color.colorGray))
view.findViewById<CardView>(R.id.cardV_Map).setBackgroundColor(ContextCompat.getColor(context as FragmentActivity,
    R.color.colorWhite))
        view.findViewById<ImageView>(R.id.imgV_filter).setOnClickListener {
            filterDialog.show()
        }

        view.findViewById<ImageView>(R.id.imv_referesh).setOnClickListener {
            // A refresh sends the dialog's token with a fixed payload, not the filters chosen in
            // the dialog. The result comes back through the view model, not as a return value.
            viewModel.getDashBoardList(filterDialog.token,
                FilterPayload("","","","lane","",null,"","","origin",null,"")
            )
            // The dialog cannot be cancelled by the user. It closes only when the progress
            // observer below gets a non-null value.
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
        }


        //Vehicle List Button
        view.findViewById<CardView>(R.id.cardV_List).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {

                // Gray marks the selected tab and white the other one, the same as the starting
                // colours set above.
                this@DashboardFragment.view!!.findViewById<CardView>(R.id.cardV_List).setBackgroundColor(ContextCompat.getColor(context as FragmentActivity,
                    R.color.colorGray))
                this@DashboardFragment.view!!.findViewById<CardView>(R.id.cardV_Map).setBackgroundColor(ContextCompat.getColor(context as FragmentActivity,
                    R.color.colorWhite))

                // commitNow swaps the fragment at once. The list fragment's setter returns the
                // fragment itself, so taps on its vehicles go to vehicleClick.
                fragmentManager?.beginTransaction()?.replace(R.id.dashboard_frame_layout, DashboardListFragment().setVehicleClickListner { vehicleClick(it) })?.commitNow()
            }
        })

        //Map Button
        view.findViewById<CardView>(R.id.cardV_Map).setOnClickListener(object :View.OnClickListener{

            override fun onClick(p0: View?) {

                this@DashboardFragment.view!!.findViewById<CardView>(R.id.cardV_Map).setBackgroundColor(ContextCompat.getColor(context as FragmentActivity,
                    R.color.colorGray))
                this@DashboardFragment.view!!.findViewById<CardView>(R.id.cardV_List).setBackgroundColor(ContextCompat.getColor(context as FragmentActivity,
                    R.color.colorWhite))

                fragmentManager?.beginTransaction()?.replace(R.id.dashboard_frame_layout, MapFragment())?.commitNow()
            }

        })

        // The observer follows this fragment's lifecycle and ignores null values. Any non-null
        // value closes the refresh dialog. Then true shows the bar and false hides it, and
        // INVISIBLE keeps the bar's space in the layout.
        viewModel.getProgressStatus().observe(this, Observer {

            if(it!=null){
                progressDialog.cancel()
                if(it){
                    progress.visibility=View.VISIBLE
                }else{
                    progress.visibility=View.INVISIBLE

                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so dashboard_frame_layout already exists. Plain commit
        // applies it asynchronously. Replace drops a fragment restored there after recreation,
        // which has no click listener.
        fragmentManager?.beginTransaction()?.replace(R.id.dashboard_frame_layout, DashboardListFragment().setVehicleClickListner { vehicleClick(it) })?.commit()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is closed here so that it does not outlive the view it was shown over.
        progressDialog.dismiss()
    }

    fun vehicleClick(dashboard: Dashboard) {
        Log.i("vehicleClick", dashboard.vehicleType.toString())

        val intent= Intent(activity, VehicleDetails::class.java)
        intent.putExtra("uuid", dashboard.uuid)
        intent.putExtra("vehicleNo", dashboard.vehicleRegistrationNumber)
        intent.putExtra("vehicleType", dashboard.vehicleType ?: "")
        // Location extras are added only when endLocation is non-null. Otherwise VehicleDetails
        // gets only the uuid, the registration number and the vehicle type.
        dashboard.gpsState?.endLocation?.let {
            intent.putExtra("gpsState", dashboard.gpsState?.state ?: "N/A")
            intent.putExtra("gpsEndLoaction", dashboard.gpsState?.endLocation?.address ?: "N/A")
            // lngLat holds longitude first, so index 1 is latitude and index 0 is longitude. For
            // example, [67.0, 24.8] gives a lat of 24.8 and a long of 67.0.
            intent.putExtra("lat", dashboard.gpsState?.endLocation?.lngLat?.get(1))
            intent.putExtra("long", dashboard.gpsState?.endLocation?.lngLat?.get(0))
            intent.putExtra("course", dashboard.gpsState?.endLocation?.course)

        }
        startActivity(intent)
    }
}
