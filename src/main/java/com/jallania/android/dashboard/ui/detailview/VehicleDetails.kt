/*
 * Shows one vehicle on a full-screen map, with an icon picked from its type and GPS state and a
 * trip panel chosen from its itinerary. Start values come from intent extras. The itinerary is
 * fetched once, while vehicle details are polled every 5 seconds on a background Timer. Each
 * polled position goes to InterPolater, which splits the move into 50 steps that its own 100 ms
 * timer advances; a third 100 ms timer copies the current step onto the marker on the UI thread.
 * The marker exists only after the map callback runs, so that update checks for it first, and
 * onDestroy must cancel all three timers.
 */
package com.jallania.android.dashboard.ui.detailview

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.WindowManager
import com.jallania.android.R
import com.jallania.android.dashboard.model.DetailResponse
import com.jallania.android.dashboard.model.ItineraryResponse
import com.jallania.android.dashboard.viewmodel.DashboardViewModel
import com.jallania.android.dashboard.viewmodel.ItinearyViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlinx.android.synthetic.main.vehicle_details_layout.*
import java.util.Collections
import java.util.Timer
import java.util.TimerTask

class VehicleDetails : AppCompatActivity() {
    lateinit var vehicleRegNo: String
    lateinit var uuid: String
    lateinit var viewModel: ItinearyViewModel
    lateinit var dashboardViewModel: DashboardViewModel
    lateinit var googleMap: GoogleMap
    lateinit var vehicleMarker: Marker
    /**
     * Heading in degrees from the intent, used for the first marker rotation and as InterPolater's
     * start course.
     */
    var course: Double = 0.0
    lateinit var interPolater: InterPolater
    lateinit var markerTimer: Timer
    lateinit var timer: Timer
    /**
     * These "N/A" defaults stay when the intent carries no gpsState; endLocation and gpsState are
     * handed to every trip panel.
     */
    var endLocation = "N/A"
    var gpsState = "N/A"
    var vehicleType = "N/A"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vehicle_details_layout)
        detail_mapView.onCreate(savedInstanceState)
        detail_mapView.onResume()
        // A missing extra yields null, and assigning it to this non-null lateinit String throws,
        // so the caller must pass uuid and vehicleNo.
        uuid = intent.getStringExtra("uuid")
        bt_map.setTextColor(ContextCompat.getColor(this, R.color.colorGray))
        vehicleRegNo = intent.getStringExtra("vehicleNo")
        // endLocation is read only when gpsState is present; otherwise both keep "N/A".
        if (intent.getStringExtra("gpsState") != null) {
            gpsState = intent.getStringExtra("gpsState")
            endLocation = intent.getStringExtra("gpsEndLoaction")
        }
        // These defaults apply when the intent has no coordinates.
        val lat = intent.getDoubleExtra("lat", 22.25555)
        var lng = intent.getDoubleExtra("long", 79.25625362)
        course = intent.getDoubleExtra("course", 0.0)
        // Same rule as uuid: vehicleType is a non-null String, so a missing extra throws here
        // rather than reaching the isNotEmpty check.
        vehicleType = intent.getStringExtra("vehicleType")
        // Starting the interpolator at the intent position gives the marker timer a position
        // before the first poll answers.
        interPolater = InterPolater(lat, lng, course)

        // Trailer icons are the fallback: any gpsState other than "Moving" or "Stopped", "N/A"
        // included, gives the disconnected variant, and a vehicleType matching none of the checks
        // below keeps this first choice.
        var markerIcon: Int = R.drawable.trailermoving1x
        if (gpsState == "Moving")
            markerIcon = R.drawable.trailermoving1x
        else if (gpsState == "Stopped")
            markerIcon = R.drawable.trailerstopped1x
        else markerIcon = R.drawable.trailerdisconnected1x
        if (vehicleType.isNotEmpty()) {

            if (vehicleType == "bus") {
                if (gpsState == "Moving")
                    markerIcon = R.drawable.busmoving1x
                else if (gpsState == "Stopped")
                    markerIcon = R.drawable.busstopped1x
                else markerIcon = R.drawable.busdisconnected1x
            }
            if (vehicleType == "auto") {
                if (gpsState == "Moving")
                    markerIcon = R.drawable.automoving1x
                else if (gpsState == "Stopped")
                    markerIcon = R.drawable.autostopped1x
                else markerIcon = R.drawable.autodisconnected1x

            }
            if (vehicleType == "bike") {
                if (gpsState == "Moving")
                    markerIcon = R.drawable.bikemoving1x
                else if (gpsState == "Stopped")
                    markerIcon = R.drawable.bikestopped1x
                else markerIcon = R.drawable.bikedisconnected1x
            }
            if (vehicleType == "tractor") {
                if (gpsState == "Moving")
                    markerIcon = R.drawable.tractormoving1x
                else if (gpsState == "Stopped")
                    markerIcon = R.drawable.tractorstopped1x
                else markerIcon = R.drawable.tractordisconncted1x
            }
            if (vehicleType == "car") {
                if (gpsState == "Moving")
                    markerIcon = R.drawable.carmoving1x
                else if (gpsState == "Stopped")
                    markerIcon = R.drawable.carstopped1x
                else markerIcon = R.drawable.cardisconnected1x
            }
            // "container" gets car icons here, but the later container check tests the same value
            // and reassigns, so a container ends with truck icons.
            if (vehicleType == "container") {
                if (gpsState == "Moving")
                    markerIcon = R.drawable.carmoving1x
                else if (gpsState == "Stopped")
                    markerIcon = R.drawable.carstopped1x
                else markerIcon = R.drawable.cardisconnected1x
            }
            if (vehicleType == "open") {
                if (gpsState == "Moving")
                    markerIcon = R.drawable.opentruckmoving1x
                else if (gpsState == "Stopped")
                    markerIcon = R.drawable.opentruckstopped1x
                else markerIcon = R.drawable.opentruckdisconnected1x
            }
            // Being the last check for "container", this assignment is the one that holds.
            if (vehicleType == "container") {
                if (gpsState == "Moving")
                    markerIcon = R.drawable.truckmoving1x
                else if (gpsState == "Stopped")
                    markerIcon = R.drawable.truckstopped1x
                else markerIcon = R.drawable.truckdisconnected1x
            }

        } else {
            // An empty vehicleType gets the same trailer choice as the default above.
            if (gpsState == "Moving")
                markerIcon = R.drawable.trailermoving1x
            else if (gpsState == "Stopped")
                markerIcon = R.drawable.trailerstopped1x
            else markerIcon = R.drawable.trailerdisconnected1x
        }


        // onMapReady runs later on the main thread; until then googleMap and vehicleMarker are
        // uninitialized, which the button listeners and the marker update test with isInitialized.
        detail_mapView.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                googleMap = map
                // With rotation gestures off the map stays north-up, so the marker's course
                // rotation is not offset by a turned map.
                map.uiSettings.isRotateGesturesEnabled = false
                map.setMinZoomPreference(2f)
                val latLng = LatLng(lat, lng)
                vehicleMarker = map.addMarker(
                    MarkerOptions().position(latLng).icon(
                        BitmapDescriptorFactory.fromResource(markerIcon)
                    ).rotation(course.toFloat()).title(vehicleRegNo).snippet(gpsState)
                )
                // The info window shows the registration number as title and gpsState as snippet.
                vehicleMarker.showInfoWindow()
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.5f))


            }
        })

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The provider returns activity-scoped view models that are kept across configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(ItinearyViewModel().javaClass)
        dashboardViewModel = ViewModelProviders.of(this).get(DashboardViewModel().javaClass)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        tv_vehicle_no.text = vehicleRegNo
        // The token is null if none was saved, and is passed on as is.
        val token = preferences.getString("token", null)
        // The itinerary is requested once; its answer reaches the observer registered in
        // observer().
        viewModel.getItinerary(token, uuid)
        // The first detail poll fires after 1 s, then every 5 s, on the Timer's own thread rather
        // than the main thread.
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                dashboardViewModel.detail(token, uuid)
            }

        }, 1000, 5000)

        back_from_map.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        bt_map.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The map type changes only once the map is ready, but the colors swap regardless,
                // dark gray marking the selected button.
                if (this@VehicleDetails::googleMap.isInitialized) googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                bt_satellite.setTextColor(ContextCompat.getColor(this@VehicleDetails, R.color.colorBlack))
                bt_map.setTextColor(ContextCompat.getColor(this@VehicleDetails, R.color.colorDarkGray))
            }

        })
        bt_satellite.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (this@VehicleDetails::googleMap.isInitialized) googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE
                bt_map.setTextColor(ContextCompat.getColor(this@VehicleDetails, R.color.colorBlack))
                bt_satellite.setTextColor(ContextCompat.getColor(this@VehicleDetails, R.color.colorDarkGray))
            }

        })
        // Redrawing every 100 ms, the same period as the step timer, shows each interpolated step
        // about once.
        markerTimer = Timer()
        markerTimer.schedule(object : TimerTask() {
            override fun run() {
                // The position is read on the timer thread and then posted to the UI thread,
                // because GoogleMap and Marker calls must run on the main thread.
                val latLng = LatLng(interPolater.curruentLat, interPolater.curruentLng)

                runOnUiThread(object : Runnable {
                    override fun run() {
                        // Nothing to move until the map is ready and holds the marker.
                        if (!this@VehicleDetails::vehicleMarker.isInitialized) return
                        // The camera moves only when the vehicle leaves the visible area, so a
                        // user can pan or zoom freely while the marker stays in view.
                        if (googleMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng) == false) {
                            googleMap.animateCamera(
                                CameraUpdateFactory.newLatLng(
                                    latLng
                                )
                            )
                        }
                        vehicleMarker.setPosition(latLng)
                        vehicleMarker.setRotation(interPolater.curruentcourse.toFloat())

                    }

                })

            }

        }, 1000, 100)
        // LiveData hands a value set before this call to the observer once the activity starts, so
        // an early answer is not lost.
        observer()

    }

    /**
     * Connects the two LiveData streams: the itinerary drives the trip panel and the polled
     * details drive the interpolator. It is called once from onCreate; each further call would add
     * another pair of observers.
     */
    fun observer() {
        viewModel.getResponse().observe(this, object : Observer<ItineraryResponse> {


            override fun onChanged(response: ItineraryResponse?) {

                // A null or non-200 response leaves the current panel as is. The five conditions
                // below do not overlap, so at most one commitNow runs per response, and it is
                // applied synchronously.
                if (response != null && response.status == 200) {
                    // Each branch puts its panel in trip_frame_layout with replace(), so a panel
                    // restored with the screen is not left under the new one. A data with only
                    // nextTripPoint, or with next and last but no current, adds nothing.
                    if (response.data?.currentTripPoint == null && response.data?.nextTripPoint == null && response.data?.lastTripPoint != null) {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.trip_frame_layout,
                                LastTripPoint.getInstance(
                                    response.data.lastTripPoint,
                                    endLocation,
                                    gpsState,
                                    uuid,
                                    vehicleRegNo
                                )
                            )
                            .commitNow()
                    }
                    // nextTripPoint may be null here and is passed on as is.
                    if (response.data?.currentTripPoint != null && response.data?.lastTripPoint != null) {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.trip_frame_layout,
                                LastCurrentTripPoint.getInstance(
                                    response.data.lastTripPoint,
                                    response.data.nextTripPoint,
                                    response.data.currentTripPoint,
                                    endLocation,
                                    gpsState,
                                    uuid,
                                    vehicleRegNo
                                )
                            ).commitNow()
                    }
                    // With no trip points at all, the panel shows only the vehicle's own details.
                    if (response.data?.currentTripPoint == null && response.data?.nextTripPoint == null && response.data?.lastTripPoint == null) {
                        supportFragmentManager.beginTransaction().replace(
                            R.id.trip_frame_layout,
                            NoTripPoint.getInstance(endLocation, gpsState,uuid,vehicleRegNo)
                        ).commitNow()
                    }
                    if (response.data?.currentTripPoint != null && response.data?.nextTripPoint != null && response.data?.lastTripPoint == null) {
                        supportFragmentManager.beginTransaction().replace(
                            R.id.trip_frame_layout,
                            CurrentNextTripPoint.getInstance(
                                response.data?.nextTripPoint,
                                response.data?.currentTripPoint,
                                endLocation, gpsState,uuid,vehicleRegNo
                            )
                        ).commitNow()
                    }
                    // CurrentNextTripPoint gets a null nextTripPoint in this case.
                    if (response.data?.currentTripPoint != null && response.data?.nextTripPoint == null && response.data?.lastTripPoint == null) {
                        supportFragmentManager.beginTransaction().replace(
                            R.id.trip_frame_layout, CurrentNextTripPoint.getInstance(
                                response.data?.nextTripPoint,
                                response.data?.currentTripPoint,
                                endLocation, gpsState,uuid,vehicleRegNo
                            )
                        ).commitNow()
                    }
                }
            }

        })

        dashboardViewModel.getDetailsResponse().observe(this, object : Observer<DetailResponse> {
            override fun onChanged(response: DetailResponse?) {

                // Only updates that carry latitude, longitude and course move the vehicle; any
                // other update is ignored and the marker rests at its last interpolated step.
                if (response?.data?.gpsState?.endLocation?.latitude != null) {
                    val latitude = response?.data?.gpsState?.endLocation?.latitude!!
                    val longitude = response?.data?.gpsState?.endLocation?.longitude
                    val course = response?.data?.gpsState?.endLocation?.course
                    if (course != null && longitude != null)
                        // LiveData calls this on the main thread, while stepTimer reads the step
                        // queue on its own thread.
                        interPolater.setNextPoint(latitude, longitude, course)
                }

            }

        })

    }

    /**
     * Stops the poll, the marker-update and the interpolator timers. All are plain Timers and keep
     * running after the activity is gone unless cancelled.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        markerTimer.cancel()
        interPolater.stepTimer.cancel()
    }

    /**
     * Holds the displayed position and course and a queue of steps toward the last polled point.
     * stepTimer pops one step every 100 ms from construction on, so 50 steps span 5 seconds, the
     * poll period. The curruent fields are written on stepTimer's thread and read on markerTimer's
     * thread.
     */
    inner class InterPolater(lat: Double, lng: Double, course: Double) {
        private val lng: Double
        private val course: Double
        var curruentLat: Double
        var curruentLng: Double
        var curruentcourse: Double
        var stepTimer: Timer = Timer()
        /**
         * Each entry is [lat, lng, course]. The list is synchronized because setNextPoint refills
         * it on the main thread while stepTimer removes from it on its own thread.
         */
        var interpolated: MutableList<List<Double>> = Collections.synchronizedList(mutableListOf())

        init {
            this.lng = lng
            this.course = course

            this.curruentLat = lat
            this.curruentLng = this.lng
            this.curruentcourse = this.course
            // set timer

            stepTimer.schedule(object : TimerTask() {
                override fun run() {

                    // If clear() in setNextPoint empties the list between this size check and
                    // removeAt, the exception is caught and that tick is skipped.
                    if (interpolated.size > 0) {
                        try {
                            var step = interpolated.removeAt(0)
                            // An empty queue leaves these fields unchanged, so the marker stays on
                            // the last step until a new point arrives.
                            curruentLat = step[0]
                            curruentLng = step[1]
                            curruentcourse = step[2]

                        } catch (e: Exception) {
                        }
                    }
                }
            }, 0, 100)

        }

        /**
         * Interpolation starts from the currently displayed step, not the previous target, so a
         * point that arrives mid-move bends the path instead of making the marker jump. For
         * example, going from lat 10.0 to 10.5 gives dlat = 0.01 per step.
         */
        fun setNextPoint(lat: Double, lng: Double, course: Double) {
            var dlat = (lat - this.curruentLat) / 50.0
            var dlng = (lng - this.curruentLng) / 50.0


            // Turn by the smaller change, also trying the new course shifted by 360 degrees either way


            var dcourse = 0.0
            // For example, from 350 to 10: |10 - 350| = 340 but |370 - 350| = 20, so the turn is +20,
            // or 0.4 per step; from 10 to 350 the -360 shift gives -20.
            if (Math.abs(course - this.curruentcourse) > Math.abs(course + 360 - this.curruentcourse))
                dcourse = (course + 360 - this.curruentcourse)
            else if (Math.abs(course - this.curruentcourse) > Math.abs(course - 360 - this.curruentcourse))
                dcourse = (course - 360 - this.curruentcourse)
            else
                dcourse = (course - this.curruentcourse)

            // This spreads the chosen turn evenly over the 50 steps.
            dcourse /= 50.0

            Log.d("", dcourse.toString())

            var stepLat = this.curruentLat
            var stepLng = this.curruentLng
            var stepCourse = this.curruentcourse


            // Clearing drops whatever steps remain of the older move before the new ones are
            // queued.
            interpolated.clear()
            for (i in 0 until 50) {
                stepLat += dlat
                stepLng += dlng
                stepCourse = stepCourse.plus(dcourse)
                // rem folds a course past 360 back down, e.g. 355 turning by +10 reaches 365,
                // which becomes 5. Kotlin's rem keeps the sign, so a turn past 0 the other way
                // gives values like -10 rather than 350.
                stepCourse = stepCourse.rem(360.0)
                interpolated.add(listOf(stepLat, stepLng, stepCourse))
            }

        }
    }


}
