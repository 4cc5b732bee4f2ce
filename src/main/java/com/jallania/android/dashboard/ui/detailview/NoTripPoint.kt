/*
 * Shows a vehicle's current state when there is no trip to draw: its last address and GPS state, a
 * bar chart of distance per bucket, and icons for ignition, charging, signal and fuel. getInstance
 * puts the vehicle's details into the fragment's arguments, and the getters at the end read them
 * back. onCreateView gets the activity's DashboardViewModel and requests the report and the detail
 * with the stored token, and onActivityCreated observes both answers. The arguments give the first
 * picture in onViewCreated, and each detail response later replaces the state icon, speed and map
 * coordinates.
 */
package com.jallania.android.dashboard.ui.detailview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jallania.android.R
import com.jallania.android.dashboard.model.DetailResponse
import com.jallania.android.dashboard.ui.ShareLocation
import com.jallania.android.dashboard.viewmodel.DashboardViewModel
import com.jallania.android.timeline.ui.TimeLineActivity
import com.jallania.android.utils.TimeManager
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.gson.Gson

class NoTripPoint : Fragment() {

    /**
     * Set in onCreateView; onActivityCreated relies on that having run first, because reading an
     * unset lateinit property throws.
     */
    lateinit var viewModel: DashboardViewModel
    var TAG = NoTripPoint.javaClass.name
    /**
     * Target of the directions button; lat and lng stay 0.0 until a detail response carries both
     * latitude and longitude.
     */
    var lat = 0.0
    var lng = 0.0
    /**
     * Speed from the last detail response, truncated by toInt, so 47.9 becomes 47.
     */
    var km = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Scoped to the activity, so every fragment of that activity that asks this way shares one
        // view model and its responses.
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(DashboardViewModel().javaClass)
        // Token saved under "token" in the default shared preferences; if none is stored this is
        // null and is passed on as it is.
        val token =
            PreferenceManager.getDefaultSharedPreferences(context).getString("token", null)
        viewModel.report(token, vehicleId)
        viewModel.detail(PreferenceManager.getDefaultSharedPreferences(context).getString("token", null), vehicleId)

        return inflater.inflate(R.layout.no_trip_point, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These extra keys and the timeline's below, spelling included, must match what
        // ShareLocation and TimeLineActivity read.
        view.findViewById<TextView>(R.id.tv_share).setOnClickListener {
            val intent = Intent(activity, ShareLocation::class.java)
            intent.putExtra("vid", vehicleId)
            intent.putExtra("vehicleNo", vehicleRegNo)
            startActivity(intent)
        }
        view.findViewById<TextView>(R.id.tv_timeline).setOnClickListener {
            val intent = Intent(activity, TimeLineActivity::class.java)
            intent.putExtra("vechileId", vehicleId)
            intent.putExtra("vehicleRg", vehicleRegNo)
            startActivity(intent)
        }
        view.findViewById<TextView>(R.id.tv_direction).setOnClickListener {
            // Geo URI centred on the stored point and querying it; tapped before detail data
            // arrives, it points at 0.0,0.0.
            val gmmIntentUri = Uri.parse("geo:$lat,$lng?q=$lat,$lng(Label+Name)")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            startActivity(mapIntent)
        }
        // First render from the arguments; setGpsData later overwrites the state icon and speed
        // line when the detail response comes.
        view.findViewById<TextView>(R.id.lasttrip_gps_location).setText(endLocation)
        // A state other than the three matched below leaves the icon and the speed line as the
        // layout defines them.
        view.findViewById<TextView>(R.id.lasttrip_gpsState).setText(gpsState)
        //Check for last trip
        when (gpsState) {
            "Moving" -> {
                view.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.speedometer)
                view.findViewById<TextView>(R.id.tv_km).visibility = View.VISIBLE
            }
            "Disconnected" -> {
                view.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.ic_disconnected_red)
                view.findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
            "Stopped" -> {
                view.findViewById<ImageView>(R.id.imgV_gpsState).setImageResource(R.drawable.stop)
                view.findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both observers are bound to the view's lifecycle owner, so they stop receiving results
        // once the view is destroyed.
        viewModel.getReportResponse().observe(viewLifecycleOwner, Observer { result ->
            var entries = ArrayList<BarEntry>()
            var labels = ArrayList<String>()
            // X position of the next bar. It starts at 0.5 and rises by one for every bucket,
            // skipped ones included: with three buckets where the second has no distance, bars sit
            // at 0.5 and 2.5 and two labels are added.
            var value = 0.5f
            if (result?.aggregations?.values?.buckets != null) {
                val buckets = result.aggregations.values.buckets
                for (bucket in buckets) {

                    if ((bucket?.movedDistance?.value != null && bucket.key != null)) {
                        // Distance is divided by 1000 before plotting, the unit the dataset label
                        // calls Km.
                        entries.add(BarEntry(value, (bucket.movedDistance.value / 1000).toFloat()))
                        labels.add(TimeManager.getFormatedDate("dd MMM yy", bucket.key))

                    }
                    value++
                }
            }

            var bardataset = BarDataSet(entries, "Km count")
            bardataset.setColor(ColorTemplate.rgb("#0086DA"))
            bardataset.setDrawValues(true)
            val data = BarData(bardataset)
            // A width of 0.9 on one-unit steps leaves a small gap between neighbouring bars.
            data.setBarWidth(0.9f)
            view!!.findViewById<BarChart>(R.id.barChart).data = data


            // The chart gets its data first, then GraphManager is given the chart and labels, then
            // the x and y axis setups run.
            GraphManager.barConfig(view!!.findViewById(R.id.barChart), labels)
            GraphManager.setXaxisConfig()
            GraphManager.setYaxisConfig()
        })
        viewModel.getDetailsResponse().observe(viewLifecycleOwner, Observer { result ->

            if (result?.data?.gpsState?.endLocation?.address != null) {
                // Reached only when the end location has an address; any other detail response
                // changes nothing on screen.
                Log.i(TAG, vehicleRegNo)
                // Coordinates change only when both are present; otherwise the previous pair, or
                // 0.0, stays.
                if (result.data.gpsState.endLocation.latitude != null && result.data.gpsState.endLocation.longitude != null) {
                    lat = result.data.gpsState.endLocation.latitude
                    lng = result.data.gpsState.endLocation.longitude
                }
                // A missing speed shows as 0 Km/h.
                km =
                    if (result.data.gpsState.endLocation.speed != null) result.data.gpsState.endLocation.speed.toInt() else 0
                view!!.findViewById<TextView>(R.id.tv_km).text = "$km Km/h"
                // setGpsData keeps the speed line visible only for the Moving state, so the text
                // set above may be hidden.
                setGpsData(result)
            }
        })
    }

    /**
     * Maps each status field of the detail response to an icon; called from the detail observer
     * after km is updated.
     */
    fun setGpsData(result: DetailResponse) {
        // Matches on the state name. When it is null no branch runs, and the icons stay as they
        // were.
        when (result.data?.gpsState?.state) {
            "Moving" -> {
                view!!.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.speedometer)
                view!!.findViewById<TextView>(R.id.tv_km).visibility = View.VISIBLE
                Log.i("km set:", km.toString())
                view!!.findViewById<TextView>(R.id.tv_km).text = "$km Km/h"
            }
            "Disconnected" -> {
                view!!.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.ic_disconnected_red)
                view!!.findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
            "Stopped" -> {
                view!!.findViewById<ImageView>(R.id.imgV_gpsState).setImageResource(R.drawable.stop)
                view!!.findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
        }

        // Any ignition value other than ON or OFF, null included, gets the unknown icon.
        when (result.data?.ignition) {
            "ON" ->
                view!!.findViewById<ImageView>(R.id.imv_ignition)
                    .setImageResource(R.drawable.iginitionon)
            "OFF" ->
                view!!.findViewById<ImageView>(R.id.imv_ignition)
                    .setImageResource(R.drawable.ignition_of)
            else ->
                view!!.findViewById<ImageView>(R.id.imv_ignition)
                    .setImageResource(R.drawable.ignitionunkown)
        }
        // Only ON shows the charging icon; every other value, null included, shows not charging.
        when (result.data?.charging) {
            "ON" ->
                view!!.findViewById<ImageView>(R.id.imv_battery)
                    .setImageResource(R.drawable.batterycharging)
            else ->
                view!!.findViewById<ImageView>(R.id.imv_battery)
                    .setImageResource(R.drawable.batterynotcharging)
        }
        // Only the exact string "-1" means no signal; null and any other value show full signal.
        if (result.data?.signal == "-1") {
            view!!.findViewById<ImageView>(R.id.imv_signal).setImageResource(R.drawable.networkno)
        } else
            view!!.findViewById<ImageView>(R.id.imv_signal)
                .setImageResource(R.drawable.networkfull)

        // Fuel values "10" and "OFF" share the normal icon; any other value, null included, shows
        // unknown.
        when (result.data?.fuel) {
            "10" ->
                view!!.findViewById<ImageView>(R.id.imv_fuel)
                    .setImageResource(R.drawable.fuelnormal)
            "OFF" ->
                view!!.findViewById<ImageView>(R.id.imv_fuel)
                    .setImageResource(R.drawable.fuelnormal)
            else ->
                view!!.findViewById<ImageView>(R.id.imv_fuel)
                    .setImageResource(R.drawable.fuel_unknown)
        }


    }

    /**
     * Values live in the fragment's Bundle, which the system keeps when it recreates the fragment,
     * so each instance shows its own vehicle.
     */
    val endLocation: String get() = arguments!!.getString("endLocation")
    /**
     * Each getter reads the Bundle on every call; arguments!! throws if the fragment has no
     * arguments, as when it is built without getInstance.
     */
    val gpsState: String get() = arguments!!.getString("gpsState")
    val vehicleId: String get() = arguments!!.getString("vehicleId")
    val vehicleRegNo: String get() = arguments!!.getString("vehicleRegNo")

    companion object {
        /**
         * Stores the vehicle details in the arguments of a new fragment.
         */
        fun getInstance(
            endLocation: String,
            gpsState: String,
            vehicleId: String,
            vehicleRegNo: String
        ): NoTripPoint {
            // The four keys put here are the ones the getters read, so renaming one means renaming
            // its pair.
            val fragment = NoTripPoint()
            fragment.arguments = Bundle().apply {
                putString("endLocation", endLocation)
                putString("gpsState", gpsState)
                putString("vehicleId", vehicleId)
                putString("vehicleRegNo", vehicleRegNo)
            }
            return fragment
        }
    }
}
