/*
 * Shows one vehicle's current and next trip point, GPS state, device status icons and a chart of
 * daily distance. A caller builds the fragment through getInstance, which turns the trip points
 * into JSON and stores them with the other strings in the arguments Bundle; the properties below
 * read them back from there. onCreateView gets the activity-scoped DashboardViewModel and starts
 * the report and detail requests. onViewCreated then fills the view from the arguments alone, and
 * the LiveData observers in onActivityCreated later redraw the chart and overwrite location, speed
 * and status icons with server data. lat, lng and km are written by the detail observer and read
 * by the click handler and the speed text.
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

class CurrentNextTripPoint:Fragment() {

    var TAG = CurrentNextTripPoint.Companion.javaClass.name
    /**
     * Map coordinates for the directions button. Both stay 0.0 until a detail response carries a
     * latitude and a longitude, and they keep their last values when a later response lacks either
     * one.
     */
    var lat = 0.0
    var lng = 0.0
    /**
     * Speed in km/h shown in tv_km. It is 0 until the detail observer sets it, so a "Moving" state
     * drawn in onViewCreated first shows "0 Km/h".
     */
    var km= 0

    /**
     * Assigned in onCreateView, which runs before onActivityCreated reads it; reading it before
     * that throws because it is lateinit.
     */
    lateinit var viewModel: DashboardViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Scoping the provider to the activity returns the same DashboardViewModel instance to
        // every fragment of that activity, so they share these responses.
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(DashboardViewModel().javaClass)
        // Both requests send the token saved in default shared preferences, which is null if none
        // was stored; their results arrive through the LiveData observed in onActivityCreated.
        viewModel.report(PreferenceManager.getDefaultSharedPreferences(context).getString("token",null), vehicleId)
        viewModel.detail(PreferenceManager.getDefaultSharedPreferences(context).getString("token",null), vehicleId)

        return inflater.inflate(R.layout.fragment_current_next, container, false)
    }

    /**
     * Parsed from JSON once, on first access, and then cached; arguments!! throws if the fragment
     * was created without getInstance.
     */
    val currentTripPoint: TripPoint by lazy { Gson().fromJson(arguments!!.getString("currentTripPoint"), TripPoint::class.java) }
    /**
     * Gson writes a null trip point as the JSON text null and reads that back as null, so a
     * missing next point comes back as null.
     */
    val nextTripPoint: TripPoint? by lazy { Gson().fromJson(arguments!!.getString("nextTripPoint"), TripPoint::class.java) }
    /**
     * These getters read the Bundle again on every access instead of caching the value.
     */
    val endLocation: String get() = arguments!!.getString("endLocation")
    val gpsState: String get() = arguments!!.getString("gpsState")
    val vehicleId: String get() = arguments!!.getString("vehicleId")
    val vehicleRegNo: String get() = arguments!!.getString("vehicleRegNo")

    companion object {

        /**
         * Arguments go in the fragment's Bundle, which the system keeps when it recreates the
         * fragment, so each instance shows its own vehicle.
         */
        fun getInstance(nextTripPoint: TripPoint?, currentTripPoint: TripPoint, endLocation: String,gpsState: String,vehicleId:String,vehicleRegNo:String): CurrentNextTripPoint{
            val fragment = CurrentNextTripPoint()
            fragment.arguments = Bundle().apply {
                putString("currentTripPoint", Gson().toJson(currentTripPoint))
                putString("nextTripPoint", Gson().toJson(nextTripPoint))
                putString("endLocation", endLocation)
                putString("gpsState", gpsState)
                putString("vehicleId", vehicleId)
                putString("vehicleRegNo", vehicleRegNo)
            }
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initial labels come from the arguments; the detail observer may later replace the
        // location text.
        requireView().findViewById<TextView>(R.id.currntlasttrip_gps_location).text = endLocation
        requireView().findViewById<TextView>(R.id.lasttrip_gpsState).text = gpsState

        // Prefers the place name, then the hub name, then an empty string.
        requireView().findViewById<TextView>(R.id.current_trip_point).text = currentTripPoint.place?.name ?: currentTripPoint.hub?.name ?: ""

        // Any status other than UPCOMING or COMPLETED, including null, gets the green background
        // and "At"; those two statuses get the plain background and "For". The prefix is then
        // joined to the purpose with a space.
        val statePrefix = if(currentTripPoint.status!="UPCOMING" && currentTripPoint.status!="COMPLETED") {
            requireView().findViewById<TextView>(R.id.current_trip_state).setBackgroundResource(R.drawable.tripstate_bg_green)
            "At"
        }else {
            requireView().findViewById<TextView>(R.id.current_trip_state).setBackgroundResource(R.drawable.tripstate)
            "For"
        }
        requireView().findViewById<TextView>(R.id.current_trip_state).text = "$statePrefix ${currentTripPoint.purpose}"

        // The distance is divided by 1000 before the "Km remaining" text is added; a null distance
        // shows the fixed 0.00 text instead.
        requireView().findViewById<TextView>(R.id.remaining_distance).text =  if(currentTripPoint.remainingDistance!=null) "${currentTripPoint.remainingDistance?.div(1000)}Km remaining" else "0.00 Km remaining"

        requireView().findViewById<TextView>(R.id.next_trip_point).text =  nextTripPoint?.place?.name ?: nextTripPoint?.hub?.name ?: "Where To ?"

        // Visibility depends on whether the text holds the placeholder set just above, so having
        // no next place or hub hides both the label and its dot.
        if(requireView().findViewById<TextView>(R.id.next_trip_point).text.contains("Where To ?")) {
            requireView().findViewById<TextView>(R.id.next_trip_point).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imv_wheretodot).visibility = View.GONE
        } else{
            requireView().findViewById<TextView>(R.id.next_trip_point).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imv_wheretodot).visibility = View.VISIBLE
        }

        // The timeline and share screens both get the vehicle id and registration number, each
        // under its own extra keys.
        requireView().findViewById<TextView>(R.id.tv_timeline).setOnClickListener {
            val intent = Intent(activity,TimeLineActivity::class.java)
            intent.putExtra("vechileId",vehicleId)
            intent.putExtra("vehicleRg", vehicleRegNo)
            startActivity(intent)
        }

        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener {
            val intent = Intent(activity,ShareLocation::class.java)
            intent.putExtra("vid",vehicleId)
            intent.putExtra("vehicleNo", vehicleRegNo)
            startActivity(intent)
        }

        // Builds a geo URI centred on lat,lng with a query at the same point, for a map app to
        // open. Before any details arrive, this points at 0,0.
        requireView().findViewById<TextView>(R.id.tv_direction).setOnClickListener{
            val mapIntent =Intent(
                Intent.ACTION_VIEW,
                Uri.parse("geo:$lat,$lng?q=$lat,$lng(Label+Name)")
            )
            startActivity(mapIntent)
        }

        // Sets the first icon from the state passed in the arguments; any value other than the
        // three listed leaves the layout defaults. setGpsData later applies the same mapping to
        // the live state.
        when(gpsState){
            "Moving" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState).setImageResource(R.drawable.speedometer)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.VISIBLE
                Log.i("km set:",km.toString())
                requireView().findViewById<TextView>(R.id.tv_km).text = "$km Km/h"
            }
            "Stopped" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState).setImageResource(R.drawable.stop)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
            "Disconnected" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState).setImageResource(R.drawable.ic_disconnected_red)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
        }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observers follow the view's lifecycle, so they end with the view that requireView reads.
        viewModel.getReportResponse().observe(viewLifecycleOwner, Observer {
            // x moves forward by one for each bucket, even when a bucket adds no bar, so bars sit
            // at 0.5, 1.5, 2.5 and so on by bucket position. keys grows only for buckets that have
            // a key.
            var keys: ArrayList<String> = ArrayList()
            var vals: MutableList<BarEntry> = ArrayList()
            var x = 0.5f
            it?.aggregations?.values?.buckets?.forEach {
                if (it?.movedDistance?.value != null)
                    // The bar height is the moved distance divided by 1000, so 12000 becomes 12.
                    vals.add(BarEntry(x, (it.movedDistance.value / 1000).toFloat()))
                if (it?.key != null) keys.add(TimeManager.getFormatedDate("dd MMM yy", it.key))
                x += 1f
            }

            val set = BarDataSet(vals, "Km count")
            set.setColor(ColorTemplate.rgb("#0086DA"))
            set.setDrawValues(true)
            val bardata = BarData(set)
            // A width of 0.9 with bars spaced 1 apart leaves a gap of 0.1 between them.
            bardata.setBarWidth(0.9f)

            // The data is set on the chart before GraphManager is handed the chart and the date
            // labels.
            requireView().findViewById<BarChart>(R.id.barChart).data = bardata
            GraphManager.barConfig(requireView().findViewById<BarChart>(R.id.barChart), keys)
            GraphManager.setXaxisConfig()
            GraphManager.setYaxisConfig()
        })

        viewModel.getDetailsResponse().observe(viewLifecycleOwner, Observer {
            Log.i(TAG, "detailsAPI")
            // Nothing here runs unless the response has an end address, and the coordinates change
            // only when both of them are present.
            if (it?.data?.gpsState?.endLocation?.address != null) {
                requireView().findViewById<TextView>(R.id.currntlasttrip_gps_location).text = it.data.gpsState.endLocation.address
                if (it.data.gpsState.endLocation.latitude != null && it.data.gpsState.endLocation.longitude != null) {
                    lat = it.data.gpsState.endLocation.latitude
                    lng = it.data.gpsState.endLocation.longitude
                }
                val speed = it.data.gpsState.endLocation.speed
                // The speed is cut to an Int, so 42.7 becomes 42; a null speed keeps the previous
                // km.
                if (speed != null) km = speed.toInt()
                // The text is set here whatever the state is; setGpsData then decides whether
                // tv_km is visible.
                requireView().findViewById<TextView>(R.id.tv_km).text = "$km Km/h"
                setGpsData(it)


            }
        })

    }

    fun setGpsData(result: DetailResponse) {

        // A null state matches no branch and leaves the icon and speed text as they were.
        when(result.data?.gpsState?.state) {
            "Moving" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState).setImageResource(R.drawable.speedometer)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.VISIBLE
                Log.i("km set:",km.toString())
                requireView().findViewById<TextView>(R.id.tv_km).text = "$km Km/h"
            }
            "Stopped" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState).setImageResource(R.drawable.stop)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
            "Disconnected" -> {
                requireView().findViewById<ImageView>(R.id.imgV_gpsState).setImageResource(R.drawable.ic_disconnected_red)
                requireView().findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
        }

        // Null, or any value besides ON and OFF, shows the unknown ignition icon.
        when(result.data?.ignition) {
            "ON" -> {
                requireView().findViewById<ImageView>(R.id.imv_ignition).setImageResource(R.drawable.iginitionon)
            }
            "OFF" -> {
                requireView().findViewById<ImageView>(R.id.imv_ignition).setImageResource(R.drawable.ignition_of)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.imv_ignition).setImageResource(R.drawable.ignitionunkown)
            }
        }

        // Only "ON" shows the charging icon; null or any other value shows not charging.
        when(result.data?.charging) {
            "ON" -> {
                requireView().findViewById<ImageView>(R.id.imv_battery).setImageResource(R.drawable.batterycharging)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.imv_battery).setImageResource(R.drawable.batterynotcharging)
            }
        }

        // Kotlin's equals on a nullable String returns false for null, so a missing signal shows
        // the full network icon; only exactly "-1" shows no network.
        if(result.data?.signal.equals("-1")) {
            requireView().findViewById<ImageView>(R.id.imv_signal).setImageResource(R.drawable.networkno)
        }
        else requireView().findViewById<ImageView>(R.id.imv_signal).setImageResource(R.drawable.networkfull)


        // "10" and "OFF" both map to the normal fuel icon; null or any other value shows the
        // unknown icon.
        when(result.data?.fuel) {
            "10" -> {
                requireView().findViewById<ImageView>(R.id.imv_fuel).setImageResource(R.drawable.fuelnormal)
            }
            "OFF" -> {
                requireView().findViewById<ImageView>(R.id.imv_fuel).setImageResource(R.drawable.fuelnormal)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.imv_fuel).setImageResource(R.drawable.fuel_unknown)
            }
        }


    }
}
