/*
 * Shows the latest trip point and live status of one vehicle, plus a bar chart of distance moved
 * per day. Arguments packed by getInstance are read back through the getter properties, which fill
 * the view in onViewCreated. onCreateView gets an activity-scoped DashboardViewModel and starts
 * the report and detail requests. onActivityCreated then observes their LiveData results, and this
 * order matters because the observers use the lateinit viewModel. The detail result updates the
 * shared lat, lng and km fields, which the direction button reads at click time, and calls
 * setGpsData to replace the icons first drawn from the gpsState argument.
 */
package com.jallania.android.dashboard.ui.detailview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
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
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.google.gson.Gson

class LastTripPoint : Fragment() {


    companion object {
        fun getInstance(
            lastTripPoint: TripPoint, endLocation: String,
            gpsState: String, vehicleId: String, vehicleRegNo: String
        ): LastTripPoint {
            // Arguments go in the fragment's Bundle, which the system keeps when it recreates the
            // fragment, so each instance shows its own vehicle.
            val fragment = LastTripPoint()
            fragment.arguments = Bundle().apply {
                putString("lastTripPoint", Gson().toJson(lastTripPoint))
                putString("endLocation", endLocation)
                putString("gpsState", gpsState)
                putString("vehicleId", vehicleId)
                putString("vehicleRegNo", vehicleRegNo)
            }
            return fragment
        }
    }

    /**
     * Each getter reads the Bundle on every access, and arguments!! throws if the fragment was
     * built without getInstance.
     */
    val endLocation: String get() = arguments!!.getString("endLocation")
    val gpsState: String get() = arguments!!.getString("gpsState")
    /**
     * Parsed from the JSON written by getInstance on first use, then reused for the life of this
     * instance.
     */
    val lastTripPoint: TripPoint by lazy { Gson().fromJson(arguments!!.getString("lastTripPoint"), TripPoint::class.java) }
    val vehicleId: String get() = arguments!!.getString("vehicleId")
    val vehicleRegNo: String get() = arguments!!.getString("vehicleRegNo")

    lateinit var viewModel: DashboardViewModel
    var TAG = LastTripPoint.javaClass.name
    /**
     * These hold 0.0, 0.0 and 0 until a detail response with coordinates and an address arrives.
     */
    var lat = 0.0
    var lng = 0.0
    var km = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?{
        // Scoping the ViewModel to the activity rather than the fragment means it is shared with
        // anything else in that activity that asks for DashboardViewModel.
        viewModel = ViewModelProviders.of(activity!!).get(DashboardViewModel().javaClass)
        // The token may be null when none has been stored, and it is passed on unchanged.
        val token = PreferenceManager.getDefaultSharedPreferences(context).getString("token", null)
        // The results of both requests arrive through the LiveData observed in onActivityCreated.
        viewModel.report(token, vehicleId)
        viewModel.detail(PreferenceManager.getDefaultSharedPreferences(context).getString("token", null), vehicleId)
        return inflater.inflate(R.layout.fragment_last_trip_point, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, ShareLocation::class.java)
                intent.putExtra("vid", vehicleId)
                intent.putExtra("vehicleNo", vehicleRegNo)
                startActivity(intent)
            }

        })

        view.findViewById<TextView>(R.id.tv_timeline).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, TimeLineActivity::class.java)
                intent.putExtra("vechileId", vehicleId)
                intent.putExtra("vehicleRg", vehicleRegNo)
                startActivity(intent)
            }

        })

        // lat and lng are read when the button is tapped, so for 12.5 and 77.1 the URI is
        // "geo:12.5,77.1?q=12.5,77.1(Label+Name)", and before any detail arrives it points at
        // 0.0,0.0.
        view.findViewById<TextView>(R.id.tv_direction).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(Label+Name)")
                )
                startActivity(intent)
            }

        })

        view.findViewById<TextView>(R.id.lasttrip_gps_location).text = endLocation
        view.findViewById<TextView>(R.id.lasttrip_gpsState).text = gpsState
        // Falls back from the place name to the hub name, then to "N/A" when both are null.
        view.findViewById<TextView>(R.id.last_trip_point).text =
            lastTripPoint.place?.name ?: lastTripPoint.hub?.name ?: "N/A"

        // Only UPCOMING and COMPLETED get the "For" text; any other status, including null, gets
        // "At" on the green background.
        if (lastTripPoint.status == "UPCOMING" || lastTripPoint.status == "COMPLETED") {
            view.findViewById<TextView>(R.id.detail_trip_state).text =
                "For " + lastTripPoint.purpose
            view.findViewById<TextView>(R.id.detail_trip_state)
                .setBackgroundResource(R.drawable.tripstate)
        } else {
            view.findViewById<TextView>(R.id.detail_trip_state).text =
                "At " + lastTripPoint.purpose
            view.findViewById<TextView>(R.id.detail_trip_state)
                .setBackgroundResource(R.drawable.tripstate_bg_green)
        }

        // This first pass uses the gpsState argument. A value other than these three leaves the
        // icon and speed view as the layout set them. km is still 0 here, so "Moving" shows "0
        // Km/h" until setGpsData runs.
        when (gpsState) {
            "Stopped" -> {
                view.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.stop)
                view.findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
            "Moving" -> {
                view.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.speedometer)
                view.findViewById<TextView>(R.id.tv_km).visibility = View.VISIBLE
                Log.i("km set:",km.toString())
                view.findViewById<TextView>(R.id.tv_km).setText("$km Km/h")
            }
            "Disconnected" -> {
                view.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.ic_disconnected_red)
                view.findViewById<TextView>(R.id.tv_km).visibility = View.GONE
            }
        }

        val actualArrival = lastTripPoint.actualArrival
        val actualDeparture = lastTripPoint.actualDeparture
        // Both timestamps are needed for the difference, and without them the date view keeps its
        // layout text.
        if (actualArrival != null && actualDeparture != null) {
            val timeDiff = TimeManager.getTimeDifference(actualArrival, actualDeparture)

            view.findViewById<TextView>(R.id.lattrip_date).text =
                "${timeDiff},Departed ${TimeManager.getFormatedDate(actualDeparture)}"

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Tying observers to viewLifecycleOwner removes them when the view is destroyed, which
        // lets the view!! calls inside rely on a live view.
        viewModel.getReportResponse().observe(viewLifecycleOwner, object : Observer<Report> {
            override fun onChanged(report: Report?) {

                val barEntriesArrayList = ArrayList<BarEntry>()
                val daysList: ArrayList<String> = ArrayList<String>()
                // x positions start at 0.5 and rise by 1 for each usable bucket, so three usable
                // buckets sit at 0.5, 1.5 and 2.5.
                var value = 0.5f

                val buckets = report?.aggregations?.values?.buckets

                if (buckets != null) {
                    for (bucket in buckets) {

                        val movedDistance = bucket?.movedDistance?.value
                        val date = bucket?.key
                        // A bucket missing distance or key adds neither a bar nor a label and does
                        // not advance value, so daysList stays index-aligned with the bars and no
                        // gap appears.
                        if (movedDistance != null && date != null) {
                            // one bar per bucket, distance shown in km
                            barEntriesArrayList.add(BarEntry(value, (movedDistance / 1000).toFloat()))
                            daysList.add(TimeManager.getFormatedDate("dd MMM yy", date))
                            value++
                        }
                    }
                }

                val barDataSet = BarDataSet(barEntriesArrayList, "Km count")
                barDataSet.color = ColorTemplate.rgb("#0086DA")

                barDataSet.setDrawValues(true)
                val data = BarData(barDataSet)
                // With bars spaced 1 apart on x, a width of 0.9 leaves a 0.1 gap between
                // neighbours.
                data.barWidth = 0.9f

                // The data is set on the chart before GraphManager configures it with the day
                // labels.
                view!!.findViewById<BarChart>(R.id.barChart).data = data

                GraphManager.barConfig(view!!.findViewById(R.id.barChart), daysList)
                GraphManager.setXaxisConfig()
                GraphManager.setYaxisConfig()
            }
        })
        viewModel.getDetailsResponse().observe(viewLifecycleOwner, object : Observer<DetailResponse> {
            override fun onChanged(result: DetailResponse?) {
                val endLocattion = result?.data?.gpsState?.endLocation
                // The result is ignored unless an address is present, even when coordinates are
                // available.
                if (result != null && endLocattion?.address != null) {
                    Log.i(TAG, vehicleRegNo)

                    var latitude: Double? = endLocattion?.latitude
                    var longitude: Double? = endLocattion?.longitude
                    // lat and lng change only as a pair, so a response lacking either keeps the
                    // previous coordinates.
                    if (latitude != null && longitude != null) {
                        lat = latitude
                        lng = longitude
                    }
                    // A missing speed resets km to 0 rather than keeping the last value.
                    km = endLocattion?.speed?.toInt() ?: 0
                    Log.i("km get:",km.toString())
                    // This text is written whatever the state. setGpsData hides it unless the
                    // state is "Moving".
                    view!!.findViewById<TextView>(R.id.tv_km).setText("$km Km/h")

                    setGpsData(result)

                }
            }

        })
    }


    /**
     * Redraws the state, ignition, battery, signal and fuel icons from one detail response, using
     * the km value the caller has just stored.
     */
    fun setGpsData(result: DetailResponse) {
        // A null state matches no branch, so the icon and speed keep their earlier state.
        val state = result.data?.gpsState?.state

        when (state) {
            "Stopped" -> {
                view!!.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.stop)

                view!!.findViewById<TextView>(R.id.tv_km).visibility = View.GONE

            }
            "Moving" -> {
                view!!.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.speedometer)

                view!!.findViewById<TextView>(R.id.tv_km).visibility = View.VISIBLE

                Log.i("km set:",km.toString())

                view!!.findViewById<TextView>(R.id.tv_km).setText("$km Km/h")
            }


            "Disconnected" -> {
                view!!.findViewById<ImageView>(R.id.imgV_gpsState)
                    .setImageResource(R.drawable.ic_disconnected_red)
                view!!.findViewById<TextView>(R.id.tv_km).visibility = View.GONE

            }
        }

        // Any ignition value other than "ON" or "OFF", null included, shows the unknown icon.
        when (result.data?.ignition) {
            "ON" -> view!!.findViewById<ImageView>(R.id.imv_ignition)
                .setImageResource(R.drawable.iginitionon)
            "OFF" -> view!!.findViewById<ImageView>(R.id.imv_ignition)
                .setImageResource(R.drawable.ignition_of)
            else -> view!!.findViewById<ImageView>(R.id.imv_ignition)
                .setImageResource(R.drawable.ignitionunkown)
        }

        // Only "ON" shows charging, and every other value, null included, shows not charging.
        when (result.data?.charging) {
            "ON" -> view!!.findViewById<ImageView>(R.id.imv_battery)
                .setImageResource(R.drawable.batterycharging)
            else -> view!!.findViewById<ImageView>(R.id.imv_battery)
                .setImageResource(R.drawable.batterynotcharging)
        }

        // Only the exact string "-1" shows no network, and all other values, null included, show
        // full signal.
        if (result.data?.signal == "-1") {
            view!!.findViewById<ImageView>(R.id.imv_signal)
                .setImageResource(R.drawable.networkno)
        } else {
            view!!.findViewById<ImageView>(R.id.imv_signal)
                .setImageResource(R.drawable.networkfull)
        }
        // "10" and "OFF" both map to the normal fuel icon, and everything else, null included,
        // shows the unknown one.
        when (result.data?.fuel) {
            "10" -> view!!.findViewById<ImageView>(R.id.imv_fuel)
                .setImageResource(R.drawable.fuelnormal)
            "OFF" -> view!!.findViewById<ImageView>(R.id.imv_fuel)
                .setImageResource(R.drawable.fuelnormal)
            else -> view!!.findViewById<ImageView>(R.id.imv_fuel)
                .setImageResource(R.drawable.fuel_unknown)
        }
    }
}
