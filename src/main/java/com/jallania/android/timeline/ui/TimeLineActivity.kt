/*
 * Shows a vehicle's GPS timeline as a paged list beside a map, fetching entries through
 * TimeLineViewModel and redrawing the map after each reply. onCreate wires the views, asks for the
 * first 50 entries ending now, and registers three observers: older pages from downward scrolling,
 * newer pages from pull-to-refresh or upward scrolling, and a full replacement from the date
 * picker. Every observer rebuilds timelineForMapList, the newest-first window the map draws from.
 * It then clears the map and redraws stop markers and gray route lines oldest first, recording
 * them in two lookup maps that timelineClick uses to highlight a tapped row. The loading flag is
 * raised when a scroll request goes out and lowered by each reply, so later scroll callbacks send
 * nothing until a reply arrives.
 */
package com.jallania.android.timeline.ui

import android.app.DatePickerDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ProgressBar
import android.widget.TextView

import com.jallania.Model.GPSState
import com.jallania.Model.VehicleGpsState
import com.jallania.android.R
import com.jallania.android.timeline.TimeLineAdapter
import com.jallania.android.timeline.viewmodel.TimeLineViewModel
import com.jallania.android.utils.TimeManager
import com.jallania.utils.PolylineUtils.PolylineDecoder
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import java.util.Calendar

class TimeLineActivity : AppCompatActivity() {

    /**
     * Its timelineList, not timelineForMapList, decides when older entries are requested and from
     * which start time.
     */
    lateinit var adapter : TimeLineAdapter
    lateinit var layoutManager : LinearLayoutManager
    lateinit var viewModel : TimeLineViewModel
    /**
     * Null until getMapAsync delivers the map. Every drawing call goes through ?., and onMapReady
     * draws nothing, so a reply that arrives first fills the list but leaves the map empty until
     * the next reply.
     */
    var googleMap: GoogleMap? = null
    var isscrollUpEnable =  false
    /**
     * Stop markers keyed by "latitude#longitude" built from the doubles' toString. timelineClick
     * rebuilds the same key from a row's end location, so both sides must format it identically. A
     * later entry at the same coordinates overwrites the earlier key.
     */
    lateinit var stopMarkerHm : HashMap<String,Marker>
    /**
     * Route lines keyed by the entry's encoded polyline string, so two entries with identical
     * encodings share one slot and only the last drawn is kept.
     */
    lateinit var movingPolylineHm : HashMap<String,Polyline>
    /**
     * True while a scroll-triggered request is pending; every observer resets it, including on a
     * null reply.
     */
    private var loading = false
    var scrollDownCount = 0
    var first = true

    /**
     * Compared against state.toString() in timelineClick to choose the route branch.
     */
    private val MOVED ="Moving"
    private val STOPPED ="Stopped"
    /**
     * The displayed window, with the newest entry at index 0 and the oldest last. Refresh reads
     * first().startTime and the endpoint pins read index 0 and last(). The older- and newer-page
     * observers trim it toward 50; a date jump replaces it with whatever size comes back.
     */
    var timelineForMapList =  mutableListOf<VehicleGpsState>()
    /**
     * Scratch list used only while merging a refresh reply; it is cleared at the start of each
     * merge and then handed to the adapter.
     */
    var newtimelineForMapList =  ArrayList<VehicleGpsState>()
    /**
     * Point buffer reused for one route at a time and cleared before each decode.
     */
    var latlngList =  mutableListOf<LatLng>()
    /**
     * Encoded polyline of the route last painted blue; empty means none, so no line is reset to
     * gray.
     */
    var lastClickedPolyline = ""
    /**
     * Captured once here and used only to preset the date picker, so the picker opens on the day
     * the screen was created.
     */
    lateinit var calendar : Calendar


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.timeline_activity)

        calendar = Calendar.getInstance()
        findViewById<MapView>(R.id.timeline_mapview).onCreate(savedInstanceState)
        findViewById<MapView>(R.id.timeline_mapview).onResume()


        stopMarkerHm = HashMap<String,Marker>()
        movingPolylineHm = HashMap<String,Polyline>()
        layoutManager = LinearLayoutManager(this)
        // The adapter gets the date header TextView and a callback that forwards each tapped entry
        // and its position to timelineClick.
        adapter = TimeLineAdapter(this,findViewById(R.id.tv_timelineDate),{ timeline : VehicleGpsState,i: Int -> timelineClick(timeline,i) })


        // Extra keys are read exactly as spelled here, so the sender must use the same strings.
        val vehicleId = intent.getStringExtra("vechileId")
        val regNo = intent.getStringExtra("vehicleRg")
        findViewById<TextView>(R.id.tv_timeline_vehicleId).text = regNo

        viewModel = ViewModelProviders.of(this).get(TimeLineViewModel()::class.java)

        val divider = DividerItemDecoration(this,DividerItemDecoration.VERTICAL)

        // A missing token comes back as an empty string and is still passed to every request.
        val token = PreferenceManager.getDefaultSharedPreferences(this).getString("token","")
        findViewById<ProgressBar>(R.id.recycler_progress_bar).visibility =View.VISIBLE
        // Stays disabled until a non-empty first page arrives, because a refresh reads
        // timelineForMapList.first() and would throw on an empty list.
        findViewById<SwipeRefreshLayout>(R.id.recycler_swipe).isEnabled = false
        // First page: 50 entries ending at the current time. The response observer recognises this
        // page by finding nothing held yet.
        viewModel.getOldTimeline(token,vehicleId,System.currentTimeMillis(),50)
        findViewById<RecyclerView>(R.id.recycler_view).also {
            it.layoutManager = layoutManager
            it.addItemDecoration(divider)
        }
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Gives the adapter an empty list so it has data before the first reply.
        adapter.setList(ArrayList())

        findViewById<SwipeRefreshLayout>(R.id.recycler_swipe).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                findViewById<SwipeRefreshLayout>(R.id.recycler_swipe).isRefreshing = true
                // Asks for 10 entries newer than the start time of the newest held entry; the
                // reply goes to getNewResponse, whose observer stops the refresh spinner.
                viewModel.getNewTimeline(token,vehicleId,timelineForMapList.first().startTime,10)
            }
        })

        findViewById<MapView>(R.id.timeline_mapview).getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(map: GoogleMap) {
                googleMap = map
                map.uiSettings.isRotateGesturesEnabled = false
                // Rotation gestures are off and the camera cannot zoom out below level 2.
                map.setMinZoomPreference(2.0F)


            }

        })

        findViewById<TextView>(R.id.tv_jumptodate).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // cal starts at the current moment, so set(year, month, day) changes only the date
                // and keeps the current time of day.
                val cal = Calendar.getInstance()
                val datePicker = DatePickerDialog(this@TimeLineActivity, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                        findViewById<ProgressBar>(R.id.recycler_progress_bar).visibility = View.VISIBLE
                        cal.set(year, month, dayOfMonth)
                        // Month is zero-based in both DatePicker and Calendar, so it passes
                        // straight through. The reply arrives at getJumpDateResponse and replaces
                        // the whole window.
                        viewModel.getTimeLineWithJumpDate(token, vehicleId,TimeManager.getTimeforTimeLine( cal.time),50)
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                datePicker.show()
            }

        })


        findViewById<Button>(R.id.back_from_map).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        findViewById<Button>(R.id.bt_map).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // The pressed button's text turns dark gray and the other's black, marking the
                // active map type.
                googleMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                findViewById<Button>(R.id.bt_satellite).setTextColor( ContextCompat.getColor(this@TimeLineActivity,R.color.colorBlack))
                findViewById<Button>(R.id.bt_map).setTextColor( ContextCompat.getColor(this@TimeLineActivity,R.color.colorDarkGray))
            }

        })

        findViewById<Button>(R.id.bt_satellite).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                googleMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
                findViewById<Button>(R.id.bt_map).setTextColor( ContextCompat.getColor(this@TimeLineActivity,R.color.colorBlack))
                findViewById<Button>(R.id.bt_satellite).setTextColor( ContextCompat.getColor(this@TimeLineActivity,R.color.colorDarkGray))

            }

        })

        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Counts callbacks taken by the upward branch while entries are held; once it passes
            // 120 it forces a newer-page request and starts again at zero.
            var count = 0
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // When no row is fully visible this returns RecyclerView.NO_POSITION, which is -1
                // and so also counts as near the top below.
                val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                var lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount

                if (!loading) {

                    if (dy > 0) {
                        // The two increments make the check fire two rows early. With 50 rows,
                        // last visible index 48 becomes 50 and 50 <= 50 requests more; index 47
                        // becomes 49 and does not.
                        lastVisibleItemPosition++
                        lastVisibleItemPosition++
                        if (totalItemCount <= lastVisibleItemPosition && adapter.timelineList.size > 0) {
                            // The oldest shown row's start time becomes the end of the next older
                            // page. If the last row is already the null placeholder, endTime is
                            // null and nothing is sent, so a second placeholder is not added.
                            val endTime = adapter.timelineList.lastOrNull()?.startTime
                            if (endTime != null) {
                                // placeholder row shown while older entries load
                                adapter.timelineList.add(null)
                                adapter.notifyItemInserted(adapter.timelineList.size - 1)
                                // Requests 10 entries older than endTime. The reply comes through
                                // getResponse, which finds entries already held and takes the
                                // later-page path.
                                viewModel.getOldTimeline(token, vehicleId, endTime,10)
                                loading = true
                            }
                        }
                    } else { //scroll up
                        // This branch also runs for dy == 0, which RecyclerView reports after
                        // layout changes, so not only upward drags reach it.
                        if (timelineForMapList.size > 0) {
                            // Adds one per callback; after 121 callbacks a newer page is requested
                            // even when the top is far off.
                            count++
                            if (count >120 ){
                                viewModel.getNewTimeline(token,vehicleId,timelineForMapList.first().startTime,10)
                                count = 0
                                loading = true
                            }
                            // Near the top (first fully visible index below 12) a newer page is
                            // requested. This check is independent of the counter check above, so
                            // one callback can send two requests.
                            if (firstVisibleItemPosition < 12) {
                                viewModel.getNewTimeline(token, vehicleId, timelineForMapList.first().startTime, 10)
                                loading = true
                            }
                        }
                    }
                }
            }
        })

        // The header starts at today's date formatted with the pattern "MMM,dd,yyyy,EEEE "; the
        // adapter was given this same TextView.
        findViewById<TextView>(R.id.tv_timelineDate).setText(TimeManager.getFormatedDate("MMM,dd,yyyy,EEEE " ,System.currentTimeMillis()))

        // Observers are attached after the first request has already been sent above.
        observeResponses()
    }

    /**
     * Highlights the map object belonging to a tapped row. A route row paints its line blue,
     * resets the previously chosen line to gray and centres at zoom 11.5 on the middle point; 7
     * points gives index 3. A stop row centres on its end location and opens the matching marker's
     * info window, titled with the end address or, if that is null, the start address. A route row
     * whose line was never drawn finds nothing and leaves the camera where it is.
     */
    fun timelineClick( timeline : VehicleGpsState,position : Int){
        val encodedPolyline =timeline.timeAwarePolyline.polyline

        // Only the text "Moving" takes the route branch; every other state, Disconnected included,
        // is handled as a stop here.
        if (timeline.state.toString() == MOVED){
            val clickedPolyline = movingPolylineHm.get(encodedPolyline)
            clickedPolyline?.color=Color.BLUE

            // Skipped when the same line is tapped twice, so that line stays blue.
            if (lastClickedPolyline.isNotEmpty() && lastClickedPolyline != encodedPolyline){
                movingPolylineHm.get(lastClickedPolyline)?.color=Color.GRAY
            }

            // Recorded even when no line was found for it, so the next tap tries to reset whatever
            // then matches this key.
            lastClickedPolyline = encodedPolyline
            val polylinePoints = clickedPolyline?.points
            if (polylinePoints != null){
                // Points come from a drawn line, and lines are only drawn with at least one point,
                // so size / 2 is a valid index.
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(polylinePoints[polylinePoints.size / 2], 11.5F))

            }
        } else{
            if (timeline.endLocation != null){
                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(timeline.endLocation.latitude, timeline.endLocation.longitude), 11.5F))

                // The key must match the "lat#lon" form built in the observers, or no marker is
                // found and only the camera moves.
                val stopMarker: Marker? = stopMarkerHm.get(timeline.endLocation.latitude.toString()+"#"+timeline.endLocation.longitude.toString())

                stopMarker?.let {
                    stopMarker.showInfoWindow()


                    var address : String ? = null
                    if (timeline.endLocation.address != null){
                        address = timeline.endLocation.address
                    }else {
                        address = timeline.startLocation?.address
                    }
                    // The second showInfoWindow shows the window again so the new title appears.
                    stopMarker.title = address
                    stopMarker.showInfoWindow()
                }
            }

        }
    }

    /**
     * Registers the three reply observers. Each repeats the same redraw: clear the map and both
     * lookup maps, walk the window from oldest to newest adding one stop marker or gray route line
     * per entry, then pin the newest and oldest entries and centre on the newest at zoom 5.5.
     */
    private fun observeResponses(){

        viewModel.getResponse().observe(this,object  : Observer<List<VehicleGpsState>>{
            override fun onChanged(t: List<VehicleGpsState>?) {
              // Cleared before the null check, so a failed reply also lets scrolling send requests
              // again.
              loading = false
                if (t == null) {
                    // A failed request: the spinner and the loading row come down
                    findViewById<ProgressBar>(R.id.recycler_progress_bar).visibility = View.GONE
                    adapter.addData(listOf())
                }

                t?.let { newList ->

                    // the first page is the reply that finds nothing held, whatever its size
                    if (timelineForMapList.isEmpty()){
                     findViewById<ProgressBar>(R.id.recycler_progress_bar).visibility = View.GONE
                    timelineForMapList.addAll(t)
                    // Refresh becomes possible only once the first page holds at least one entry.
                    // An empty first page leaves the window empty, so the next reply is again
                    // taken as a first page.
                    findViewById<SwipeRefreshLayout>(R.id.recycler_swipe).isEnabled = timelineForMapList.isNotEmpty()

                    }else{

                        // A later page of older entries: the newest held entries are dropped only
                        // as far as needed to keep the window at 50 (50 - 10 + 10), and the new
                        // ones appended.
                        timelineForMapList = timelineForMapList.subList(maxOf(0,timelineForMapList.size + newList.size - 50),timelineForMapList.size)
                        // timelineForMapList now refers to a subList view of the previous list,
                        // and addAll through that view appends the older entries after the kept
                        // ones. Example: 50 held plus 10 new gives start index 10, keeping 40 and
                        // ending at 50.
                        timelineForMapList.addAll(newList)
                        isscrollUpEnable = true
                        scrollDownCount++
                    }

                    // The adapter receives only the new reply, not the trimmed window.
                    adapter.addData(t)

                    // Everything drawn before is removed and the lookup maps are emptied, so they
                    // only ever hold objects for the current window.
                    googleMap?.clear()
                    latlngList.clear()
                    stopMarkerHm.clear()
                    movingPolylineHm.clear()

                    // Reversed so the oldest entry is drawn first; when two stops share
                    // coordinates, the newer marker ends up owning the key.
                    for (timeLine in timelineForMapList.reversed()){
                        var mapObject : Any ?= null

                        when (timeLine.state) {
                            GPSState.Unknown,
                            GPSState.Stopped
                            -> {
                                // A stop without a latitude gets no marker, so timelineClick finds
                                // nothing for it and only moves the camera.
                                if (timeLine.endLocation?.latitude != null){
                                    val latLng = LatLng(timeLine.endLocation.latitude, timeLine.endLocation.longitude)
                                    mapObject = googleMap?.addMarker(
                                            MarkerOptions()
                                                    .position(latLng)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.stopbluemap)))
                                    if (mapObject != null){
                                        stopMarkerHm.put(latLng.latitude.toString()+"#"+latLng.longitude.toString(),mapObject)
                                    }
                                    continue
                                }

                            }

                            GPSState.Moving,
                            GPSState.Disconnected -> {
                                // Each decoded point becomes a LatLng; PolylineOptions.addAll
                                // copies them into the options, so latlngList can be cleared for
                                // the next route.
                                val polylist = PolylineDecoder.getInstance().decodeTimeAwarePolyline(timeLine.timeAwarePolyline.polyline)
                                latlngList.clear()
                                for (data in polylist) {
                                    latlngList.add(LatLng(data.latitude, data.longitude))
                                }

                                // A route that decodes to no points gets no line and no key.
                                if (latlngList.isNotEmpty()){
                                    mapObject = googleMap?.addPolyline(PolylineOptions().addAll(latlngList).width(8f)
                                            .color(Color.GRAY))
                                    if (mapObject != null) {
                                        movingPolylineHm.put(timeLine.timeAwarePolyline.polyline, mapObject)
                                    }
                                }
                            }
                        }
                    }


                    // The newest entry (index 0) gets the redlocation pin at its end location and
                    // the oldest (last) gets the green pin. All four coordinates must be present,
                    // or neither pin is drawn and the camera stays where it is.
                    if (googleMap != null && timelineForMapList.size > 0){
                        val newestLat =   timelineForMapList[0].endLocation?.latitude
                        val newestLon =   timelineForMapList[0].endLocation?.longitude
                        val oldestLat = timelineForMapList.last().endLocation?.latitude
                        val oldestLon = timelineForMapList.last().endLocation?.longitude

                        if (newestLat != null && newestLon != null && oldestLat != null && oldestLon != null){

                            val newestLocation = LatLng(newestLat, newestLon)
                            val oldestLocation = LatLng(oldestLat, oldestLon)

                            googleMap?.addMarker(
                                    MarkerOptions()
                                            .position(newestLocation)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.redlocation)))

                            googleMap?.addMarker(
                                    MarkerOptions()
                                            .position(oldestLocation)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.greenlocationpin)))
                            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(newestLocation, 5.5F));
                        }
                    }
                }
           }

        })

        // Date-jump replies replace the window outright with whatever was returned, without the
        // 50-entry trim. A null reply only hides the spinner and clears loading.
        viewModel.getJumpDateResponse().observe(this,object : Observer <List<VehicleGpsState>>{
            override fun onChanged(t: List<VehicleGpsState>?) {
                Log.i("Jump","Jump responce")

                findViewById<ProgressBar>(R.id.recycler_progress_bar).visibility = View.INVISIBLE
                loading = false
                t?.let {
                    timelineForMapList.clear()
                    timelineForMapList.addAll(t)
                    // An empty jump result turns refresh off again, since refresh reads first() of
                    // the window.
                    findViewById<SwipeRefreshLayout>(R.id.recycler_swipe).isEnabled = timelineForMapList.isNotEmpty()
                    adapter.addNewData(t)

                    googleMap?.clear()
                    latlngList.clear()
                    stopMarkerHm.clear()
                    movingPolylineHm.clear()

                    for (timeLine in timelineForMapList.reversed()){
                        var mapObject : Any ?= null

                        when (timeLine.state) {
                            GPSState.Unknown,
                            GPSState.Stopped
                            -> {
                                if (timeLine.endLocation?.latitude != null){
                                    val latLng = LatLng(timeLine.endLocation.latitude, timeLine.endLocation.longitude)
                                    mapObject = googleMap?.addMarker(
                                            MarkerOptions()
                                                    .position(latLng)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.stopbluemap)))
                                    if (mapObject != null){
                                        stopMarkerHm.put(latLng.latitude.toString()+"#"+latLng.longitude.toString(),mapObject as Marker)
                                    }
                                    continue
                                }

                            }

                            GPSState.Moving,
                            GPSState.Disconnected -> {
                                val polylist = PolylineDecoder.getInstance().decodeTimeAwarePolyline(timeLine.timeAwarePolyline.polyline)
                                latlngList.clear()
                                for (data in polylist) {
                                    latlngList.add(LatLng(data.latitude, data.longitude))
                                }

                                if (latlngList.isNotEmpty()){
                                    mapObject = googleMap?.addPolyline(PolylineOptions().addAll(latlngList).width(8f)
                                            .color(Color.GRAY))
                                    if (mapObject != null) {
                                        movingPolylineHm.put(timeLine.timeAwarePolyline.polyline, mapObject as Polyline)
                                    }
                                }
                            }
                        }
                    }


                    if (googleMap != null && timelineForMapList.size > 0){
                        // Here the newest pin uses the newest entry's start location, not its end
                        // location as in getResponse, and the icon is redlocationpin.
                        val newestLat =   timelineForMapList[0].startLocation?.latitude
                        val newestLon =   timelineForMapList[0].startLocation?.longitude
                        val oldestLat = timelineForMapList.last().endLocation?.latitude
                        val oldestLon = timelineForMapList.last().endLocation?.longitude

                        if (newestLat != null && newestLon != null && oldestLat != null && oldestLon != null){

                            val newestLocation = LatLng(newestLat, newestLon)
                            val oldestLocation = LatLng(oldestLat, oldestLon)

                            googleMap?.addMarker(
                                    MarkerOptions()
                                            .position(newestLocation)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.redlocationpin)))

                            googleMap?.addMarker(
                                    MarkerOptions()
                                            .position(oldestLocation)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.greenlocationpin)))
                            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(newestLocation, 5.5F));
                        }
                    }
                }



            }
        })

        // Handles replies to refresh and upward scrolling. The spinner and loading flag are reset
        // for every reply, but a null or empty reply leaves the window and the map untouched.
        viewModel.getNewResponse().observe(this,object : Observer <List<VehicleGpsState>>{
            override fun onChanged(t: List<VehicleGpsState>?) {
                findViewById<SwipeRefreshLayout>(R.id.recycler_swipe).isRefreshing = false
                loading = false
                t?.let {
                    if (t.isNotEmpty()) {
                        loading = false
                        // newest entries first, followed by the first 40 already loaded
                        newtimelineForMapList.clear()
                        newtimelineForMapList.addAll(t)
                        // After reversing, the reply's last entry sits at index 0, the position
                        // the window treats as newest; for example [a, b, c] becomes [c, b, a].
                        newtimelineForMapList.reverse()
                        // 10 new entries plus the first 40 held keep the window at 50.
                        newtimelineForMapList.addAll(timelineForMapList.subList(0,minOf(40,timelineForMapList.size)))
                        timelineForMapList.clear()
                        timelineForMapList.addAll(newtimelineForMapList)
                        // The adapter is handed newtimelineForMapList itself, and that list is
                        // cleared and refilled at the next refresh.
                        adapter.setNewData(newtimelineForMapList)

                        googleMap?.clear()
                        latlngList.clear()
                        stopMarkerHm.clear()
                        movingPolylineHm.clear()

                        for (timeLine in newtimelineForMapList.reversed()) {
                            var mapObject: Any? = null

                            when (timeLine.state) {
                                GPSState.Unknown,
                                GPSState.Stopped
                                -> {
                                    if (timeLine.endLocation?.latitude != null) {
                                        val latLng = LatLng(timeLine.endLocation.latitude, timeLine.endLocation.longitude)
                                        mapObject = googleMap?.addMarker(
                                                MarkerOptions()
                                                        .position(latLng)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.stopbluemap)))
                                        if (mapObject != null) {
                                            stopMarkerHm.put(latLng.latitude.toString() + "#" + latLng.longitude.toString(), mapObject as Marker)
                                        }
                                        continue
                                    }

                                }

                                GPSState.Moving,
                                GPSState.Disconnected -> {
                                    latlngList.clear()
                                    val polylist = PolylineDecoder.getInstance().decodeTimeAwarePolyline(timeLine.timeAwarePolyline.polyline)
                                    for (data in polylist) {

                                        latlngList.add(LatLng(data.latitude, data.longitude))
                                    }

                                    if (latlngList.isNotEmpty()) {
                                        mapObject = googleMap?.addPolyline(PolylineOptions().addAll(latlngList).width(8f)
                                                .color(Color.GRAY))
                                        if (mapObject != null) {
                                            movingPolylineHm.put(timeLine.timeAwarePolyline.polyline, mapObject as Polyline)
                                        }
                                    }
                                }
                            }
                        }


                        // No size check is needed here, because the reply was non-empty and its
                        // entries are in the list.
                        if (googleMap != null) {
                            val newestLat = newtimelineForMapList[0].startLocation?.latitude
                            val newestLon = newtimelineForMapList[0].startLocation?.longitude
                            val oldestLat = newtimelineForMapList.last().endLocation?.latitude
                            val oldestLon = newtimelineForMapList.last().endLocation?.longitude

                            if (newestLat != null && newestLon != null && oldestLat != null && oldestLon != null) {

                                val newestLocation = LatLng(newestLat, newestLon)
                                val oldestLocation = LatLng(oldestLat, oldestLon)

                                googleMap?.addMarker(
                                        MarkerOptions()
                                                .position(newestLocation)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.redlocationpin)))

                                googleMap?.addMarker(
                                        MarkerOptions()
                                                .position(oldestLocation)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.greenlocationpin)))
                                googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(newestLocation, 5.5F));
                            }
                        }
                    }
                }

            }
        })
    }
}
