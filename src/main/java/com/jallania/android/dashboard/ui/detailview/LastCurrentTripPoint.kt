/*
 * Shows one vehicle's trip card: the last, current and next trip points, GPS state and speed,
 * remaining distance, device status icons and a bar chart of distance per bucket. getInstance
 * stores the trip points as JSON and the other values as strings in the arguments Bundle, and the
 * properties below read them back. onCreateView gets the activity-scoped DashboardViewModel and
 * starts the report and detail requests. onViewCreated fills the views from the arguments and
 * wires the share, timeline and directions buttons. onActivityCreated observes both responses: the
 * report draws the chart, and the detail updates lat, lng and km and then the status icons through
 * setGpsData.
 */
package com.jallania.android.dashboard.ui.detailview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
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
import com.jallania.android.dashboard.model.Report
import com.jallania.android.dashboard.model.TripPoint
import com.jallania.android.dashboard.ui.ShareLocation
import com.jallania.android.dashboard.viewmodel.DashboardViewModel
import com.jallania.android.timeline.ui.TimeLineActivity
import com.jallania.android.utils.TimeManager
import com.jallania.android.utils.requireView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.gson.Gson

class LastCurrentTripPoint : Fragment() {
    /**
     * Set in onCreateView, which the fragment lifecycle runs before onActivityCreated, where the
     * observers use it.
     */
    lateinit var viewModel: DashboardViewModel
    var TAG = LastCurrentTripPoint.javaClass.name
    /**
     * Stays 0.0 until a detail response carries both coordinates; the directions button reads lat
     * and lng when it is tapped, not when it is wired.
     */
    var lat = 0.0
    var lng = 0.0
    /**
     * Speed in whole units, set only by the detail observer, so the first pass of onViewCreated on
     * a new instance shows 0.
     */
    var km: Int = 0
    /**
     * Each trip point is parsed from its JSON argument once, on first access; the `!!` throws if
     * the fragment was built without arguments, so instances must come from getInstance.
     */
    val currentTripPoint: TripPoint by lazy { Gson().fromJson(arguments!!.getString("currentTripPoint"), TripPoint::class.java) }
    /**
     * When getInstance got a null next point, Gson stored the text "null", and parsing that back
     * yields null here.
     */
    val nextTripPoint: TripPoint? by lazy { Gson().fromJson(arguments!!.getString("nextTripPoint"), TripPoint::class.java) }
    val lastTripPoint: TripPoint by lazy { Gson().fromJson(arguments!!.getString("lastTripPoint"), TripPoint::class.java) }
    /**
     * These getters read the Bundle on every access instead of caching the value.
     */
    val vehicleId: String get() = arguments!!.getString("vehicleId")
    val vehicleRegNo: String get() = arguments!!.getString("vehicleRegNo")
    val endLocation: String get() = arguments!!.getString("endLocation")
    val gpsState: String get() = arguments!!.getString("gpsState")
    companion object {
        /**
         * Arguments go in the fragment's Bundle, which the system keeps when it recreates the
         * fragment, so each instance shows its own vehicle.
         */
        fun getInstance(
            lastTripPoint: TripPoint,
            nextTripPoint: TripPoint?,
            currentTripPoint: TripPoint,
            endLocation: String,
            gpsState: String,
            vehicleId: String,
            vehicleRegNo: String
        ): LastCurrentTripPoint {
            val fragment = LastCurrentTripPoint()
            fragment.arguments = Bundle().apply {
                putString("currentTripPoint", Gson().toJson(currentTripPoint))
                // A null nextTripPoint is still written, as the JSON text "null".
                putString("nextTripPoint", Gson().toJson(nextTripPoint))
                putString("lastTripPoint", Gson().toJson(lastTripPoint))
                putString("endLocation", endLocation)
                putString("gpsState", gpsState)
                putString("vehicleId", vehicleId)
                putString("vehicleRegNo", vehicleRegNo)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity, so this fragment shares one DashboardViewModel with the activity
        // and with any other fragment that asks for it the same way.
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(DashboardViewModel().javaClass)
        // Both requests use the saved token, or null if none is stored; their results arrive
        // through the LiveData observed in onActivityCreated.
        viewModel.report(
            PreferenceManager.getDefaultSharedPreferences(context).getString("token", null),
            vehicleId
        )
        viewModel.detail(
            PreferenceManager.getDefaultSharedPreferences(context).getString("token", null),
            vehicleId
        )
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_last_current, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The share and timeline screens get the same two values under different extra keys, and
        // each key has to match what the receiving activity reads.
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener(object :View.OnClickListener{

            override fun onClick(p0: View?) {
                val intent :Intent = Intent(activity as Context, ShareLocation::class.java)
                intent.putExtra("vid",vehicleId)
                intent.putExtra("vehicleNo",vehicleRegNo)
                startActivity(intent)
            }

        })

        requireView().findViewById<TextView>(R.id.tv_timeline).setOnClickListener(object :View.OnClickListener{

            override fun onClick(p0: View?) {
                val intent :Intent = Intent(activity as Context, TimeLineActivity::class.java)
                intent.putExtra("vechileId",vehicleId)
                intent.putExtra("vehicleRg",vehicleRegNo)
                startActivity(intent)
            }

        })

        requireView().findViewById<TextView>(R.id.tv_direction).setOnClickListener(object :View.OnClickListener{

            override fun onClick(p0: View?) {
                // A standard geo URI that centres on and marks the point, opened by whatever app
                // handles ACTION_VIEW for it.
                val intent  : Intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:$lat,$lng?q=$lat,$lng(Label+Name)")
                )
                startActivity(intent)
            }
        })
        requireView().findViewById<TextView>(R.id.currntlasttrip_gps_location).setText(endLocation)
        requireView().findViewById<TextView>(R.id.lasttrip_gpsState).setText(gpsState)

        // Falls back from the place name to the hub name, then to an empty string, so the text is
        // never null.
        requireView().findViewById<TextView>(R.id.last_trip_point).setText(lastTripPoint.place?.name ?: lastTripPoint.hub?.name ?:"")

        // The comparison is case-sensitive: only the exact text UPCOMING takes the "For" wording,
        // and any other status, including null, reads "At" on the green background.
        if (currentTripPoint.status.equals("UPCOMING",false)){
            requireView().findViewById<TextView>(R.id.current_trip_state).setText("For ${currentTripPoint.purpose}")
            requireView().findViewById<TextView>(R.id.current_trip_state).setBackgroundResource(R.drawable.tripstate)
        } else{
            requireView().findViewById<TextView>(R.id.current_trip_state).setText("At ${currentTripPoint.purpose}")
            requireView().findViewById<TextView>(R.id.current_trip_state).setBackgroundResource(R.drawable.tripstate_bg_green)
        }


        // For the last point, COMPLETED is grouped with UPCOMING and gets the "For" wording and
        // the plain background.
        if (lastTripPoint.status.equals("UPCOMING",false) || lastTripPoint.status.equals("COMPLETED",false)){
            requireView().findViewById<TextView>(R.id.detail_trip_state).setText("For ${lastTripPoint.purpose}")
            requireView().findViewById<TextView>(R.id.detail_trip_state).setBackgroundResource(R.drawable.tripstate)
        } else{
            requireView().findViewById<TextView>(R.id.detail_trip_state).setText("At ${lastTripPoint.purpose}")
            requireView().findViewById<TextView>(R.id.detail_trip_state).setBackgroundResource(R.drawable.tripstate_bg_green)
        }
        requireView().findViewById<TextView>(R.id.current_trip_point).setText(currentTripPoint.place?.name ?:currentTripPoint.hub?.name ?:"")


        val remainingDistance = currentTripPoint.remainingDistance

        // Metres are divided by 1000 and truncated, so 12345.0 shows "12Km remaining"; a null
        // distance shows the fixed "0.00 Km remaining" text.
        requireView().findViewById<TextView>(R.id.remaining_distance).text = if (remainingDistance != null){
            "${(remainingDistance / 1000).toInt()}Km remaining"
        }else {
            "0.00 Km remaining"
        }
        // "Where To ?" marks a missing next point, and the check below hides the view in that
        // case, so the placeholder is never shown.
        requireView().findViewById<TextView>(R.id.next_trip_point).setText(nextTripPoint?.place?.name ?: nextTripPoint?.hub?.name ?:"Where To ?")
        if (requireView().findViewById<TextView>(R.id.next_trip_point).text.contains("Where To ?")){
            requireView().findViewById<TextView>(R.id.next_trip_point).visibility = View.GONE
        }else{
            requireView().findViewById<TextView>(R.id.next_trip_point).visibility = View.VISIBLE
        }

        val actualArrival = lastTripPoint.actualArrival
        val actualDeparture  = lastTripPoint.actualDeparture
        // The departure line is set only when both times exist; otherwise the view keeps the text
        // from the layout.
        if (actualArrival != null && actualDeparture != null) {
            var timeDifference = TimeManager.getTimeDifference(actualArrival, actualDeparture)
            requireView().findViewById<TextView>(R.id.lattrip_date)
                .setText("$timeDifference,Departed ${TimeManager.getFormatedDate(actualDeparture)}")
        }
        // Any state other than these three, such as an unknown string, leaves the icon and speed
        // views as the layout defined them; setGpsData later applies the same mapping from live
        // data.
        when (gpsState) {
            "Moving" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.speedometer)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.VISIBLE

                Log.i("km set:", km.toString())
                requireView().findViewById<TextView>(R.id.tv_km).setText(km.toString() + " Km/h")

            }
            "Disconnected" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.ic_disconnected_red)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
            "Stopped" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.stop)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Each report update rebuilds the chart from scratch; a null response or missing buckets
        // give an empty data set.
        viewModel.getReportResponse().observe(viewLifecycleOwner, Observer<Report> { reportResponse ->
            val yVals = ArrayList<BarEntry>()
            val xVal = ArrayList<String>()
            // Bars sit at 0.5, 1.5, 2.5 and so on, and x only advances for kept buckets, so bar i
            // and label i always describe the same bucket.
            var x = 0.5f
            reportResponse?.aggregations?.values?.buckets?.forEach {
                if (it?.movedDistance?.value != null && it.key != null) {
                    // A movedDistance of 2500 becomes a bar of height 2.5.
                    yVals.add(BarEntry(x, (it.movedDistance?.value!! / 1000).toFloat()))
                    // A bucket is kept only when it has both a distance and a key, so the two
                    // lists stay the same length.
                    xVal.add(TimeManager.getFormatedDate("dd MMM yy", it.key!!))
                    x++
                }
            }
            val barDataSet = BarDataSet(yVals, "Km count")
            barDataSet.color = ColorTemplate.rgb("#0086DA")
            barDataSet.setDrawValues(true)

            val data = BarData(barDataSet)
            data.barWidth = 0.9f
            requireView().findViewById<BarChart>(R.id.barChart).data = data
            // barConfig receives the chart and the date labels; the two axis calls that follow
            // take no arguments.
            GraphManager.barConfig(requireView().findViewById(R.id.barChart), xVal)
            GraphManager.setXaxisConfig()
            GraphManager.setYaxisConfig()
        })

        viewModel.getDetailsResponse().observe(viewLifecycleOwner, Observer<DetailResponse?>{result->
            if (result!=null && result.data?.gpsState?.endLocation?.address!=null){
                val endLoc = result.data!!.gpsState!!.endLocation
                Log.i(TAG, vehicleRegNo)
                // Coordinates are replaced only as a pair, so one missing value keeps the previous
                // lat and lng.
                if (endLoc!!.latitude!=null && endLoc.longitude!=null) {
                    lat = endLoc.latitude!!
                    lng = endLoc.longitude!!
                }
                // Speed is truncated, so 42.7 becomes 42, and a missing speed resets km to 0
                // rather than keeping the old value.
                km = endLoc.speed?.toInt()?:0
                requireView().findViewById<TextView>(R.id.tv_km).setText(km.toString() + " Km/h")
                // Called after km is updated, so the Moving branch writes the new speed.
                setGpsData(result)
            }
        })

    }

    /**
     * Maps the detail fields to icons, and is called only from the detail observer once the view
     * exists.
     */
    fun setGpsData(result: DetailResponse) {
        // A null state matches no branch, so the icon and speed text keep their current state.
        when (result.data?.gpsState?.state) {
            "Moving" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.speedometer)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.VISIBLE

                Log.i("km set:", km.toString())
                requireView().findViewById<TextView>(R.id.tv_km).setText(km.toString() + " Km/h")

            }
            "Disconnected" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.ic_disconnected_red)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
            "Stopped" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.stop)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
        }
        // Exact matches on ON and OFF; anything else, null included, shows the unknown ignition
        // icon.
        when(result.data?.ignition){
            "ON"->{
                requireView().findViewById<ImageView>(R.id.imv_ignition)
                    .setImageResource(R.drawable.iginitionon)
            }
            "OFF"->{
                requireView().findViewById<ImageView>(R.id.imv_ignition)
                    .setImageResource(R.drawable.ignition_of)
            }
            else->{
                requireView().findViewById<ImageView>(R.id.imv_ignition)
                    .setImageResource(R.drawable.ignitionunkown)
            }
        }

        // Any value other than ON, null included, shows the not-charging icon.
        when(result.data?.charging){
            "ON"->{
                requireView().findViewById<ImageView>(R.id.imv_battery)
                    .setImageResource(R.drawable.batterycharging)
            }
            "OFF"->{
                requireView().findViewById<ImageView>(R.id.imv_battery)
                    .setImageResource(R.drawable.batterynotcharging)
            }
            else->{
                requireView().findViewById<ImageView>(R.id.imv_battery)
                    .setImageResource(R.drawable.batterynotcharging)
            }
        }

        // Only the exact string "-1" shows the no-network icon; every other value, null included,
        // shows full signal.
        when(result.data?.signal){
            "-1"->{
                requireView().findViewById<ImageView>(R.id.imv_signal)
                    .setImageResource(R.drawable.networkno)
            }
            else->{
                requireView().findViewById<ImageView>(R.id.imv_signal)
                    .setImageResource(R.drawable.networkfull)
            }
        }

        // Only the exact strings "10" and "OFF" show the normal fuel icon; any other value, null
        // included, shows the unknown fuel icon.
        when(result.data?.fuel){
            "10"->{
                requireView().findViewById<ImageView>(R.id.imv_fuel)
                    .setImageResource(R.drawable.fuelnormal)
            }
            "OFF"->{
                requireView().findViewById<ImageView>(R.id.imv_fuel)
                    .setImageResource(R.drawable.fuelnormal)
            }

            else->{
                requireView().findViewById<ImageView>(R.id.imv_fuel)
                    .setImageResource(R.drawable.fuel_unknown)
            }
        }
    }


}
