/*
 * Robolectric tests drive the vehicle dashboard inside DrawerActivity against the backend that
 * BackendTest provides. Each test signs in, builds the activity, waits for the six vehicle rows
 * and then clicks views to check the list, the map markers, the filter dialog and the intents it
 * starts. The helpers read a row's texts depth-first, wait for an exact order of registration
 * numbers and count the page POSTs the server logged, so a test can assert how many reloads a step
 * caused. Tests that edit server.data once the activity is running hold the server's lock while
 * they do it.
 */
package com.jallania.android.dashboard

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.jallania.android.BackendTest
import com.jallania.android.DrawerActivity
import com.jallania.android.R
import com.jallania.android.dashboard.data.apis.ApiHandler
import com.jallania.android.dashboard.data.repository.DashBoardRepository
import com.jallania.android.dashboard.ui.CropImageActivity
import com.jallania.android.dashboard.ui.EditUserDetails
import com.jallania.android.dashboard.ui.detailview.VehicleDetails
import com.jallania.android.dashboard.ui.listview.DashboardListFragment
import com.jallania.android.latestToast
import com.jallania.android.view
import com.jallania.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardTest : BackendTest() {
    /**
     * Set by open() and replaced in the recreate test, so the list getter always reads the current
     * activity.
     */
    private lateinit var activity: DrawerActivity
    /**
     * A getter, not a stored view: after a recreate it finds the new activity's RecyclerView
     * instead of the destroyed one.
     */
    private val list get() = activity.view<RecyclerView>(R.id.list)

    /**
     * Signs in with the module "Live Tracking" before building, because the activity is set up
     * against that session. setup() runs create, start and resume. The wait for six attached rows
     * matches the six vehicles the other tests list. The controller is returned so a test can
     * recreate the activity.
     */
    private fun open(): ActivityController<DrawerActivity> {
        signIn(modules = "Live Tracking")
        return Robolectric.buildActivity(DrawerActivity::class.java).setup().also {
            activity = it.get()
            waitUntil { list.childCount == 6 }
        }
    }

    /**
     * Flattens a view tree depth-first into strings in child order. Any leaf that is not a
     * TextView yields the string "null", because toString() on a null receiver gives that. An
     * empty ViewGroup adds nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf((v as? TextView)?.text.toString())

    /**
     * Returns the first attached row whose texts contain the registration number. It throws
     * NoSuchElementException if no such row is attached yet.
     */
    private fun row(regNo: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { regNo in texts(it) }

    /**
     * Compares the first leaf text of each attached row, in order, with the expected numbers. This
     * relies on the registration number being each row's first text. With no arguments it waits
     * for an empty list.
     */
    private fun rowsShown(vararg regNos: String) = waitUntil { (0 until list.childCount).map { texts(list.getChildAt(it))[0] } == regNos.toList() }

    /**
     * Counts by prefix, so query strings do not matter. The first load from open() already counts
     * as 1.
     */
    private fun pageRequests() = server.requests.count { it.startsWith("POST /fleet-manager/v1/dashBoard/vehicle/page") }

    /**
     * Assumes the click shows the dialog at once, so the newest dialog Robolectric tracks is the
     * filter dialog.
     */
    private fun filterDialog(): Dialog {
        activity.view<View>(R.id.imgV_filter).performClick()
        return ShadowDialog.getLatestDialog()
    }

    /** Picks an entry as a user would; Robolectric's own spinner shortcut would report the pick twice. */
    private fun Dialog.choose(spinner: Int, entry: String) {
        val s = findViewById<Spinner>(spinner)
        // Spinner entries are filled in asynchronously and carry a count (for example "VTS 3"), so
        // the wait is for that exact entry, not just for an adapter.
        waitUntil { s.adapter != null && (0 until s.count).any { s.getItemAtPosition(it) == entry } }
        // Cleared in finally so the setting never carries over to later code, even when first
        // throws because no entry matches.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try { s.setSelection((0 until s.count).first { s.getItemAtPosition(it) == entry }) }
        finally { System.clearProperty("robolectric.useRealSpinnerSelection") }
    }

    /**
     * nextStartedActivity consumes the intent, so each call checks a different start.
     */
    private fun startedDetails(): Intent = shadowOf(activity).nextStartedActivity.also {
        assertEquals(VehicleDetails::class.java.name, it.component!!.className)
    }

    /** The colour of a cluster bubble, read above its count. */
    private fun Marker.colour() = icon.bitmap.let { it.getPixel(it.width / 2, it.height / 8) }

    @Test
    fun vehicleListShowsRowsByTripStatusAndOpensDetails() {
        open()
        val trip = row("KA01AB1234")
        assertTrue(texts(trip).containsAll(listOf("For Pickup", "Oragadam Industrial Corridor", "112.4 Km remaining", "54.0 Km/h",
            "Since 1 hr 20 min", "NH 48 near Vaniyambadi, Tamil Nadu")))
        assertTrue(texts(row("TN09GH3456")).containsAll(listOf("At Delivery", "Tindivanam Bus Stand", "61.0 Km/h")))
        assertTrue(texts(row("MH12CD5678")).containsAll(listOf("Stopped", "Since 2 hr 50 min", "Bhiwandi Logistics Park, Mumbai")))
        // The For Pickup row, the At Delivery row and DL03EF9012's row use view types 1, 2 and 0.
        assertEquals(listOf(1, 2, 0), listOf(trip, row("TN09GH3456"), row("DL03EF9012")).map { list.getChildViewHolder(it).itemViewType })

        trip.performClick()
        val intent = startedDetails()
        assertEquals("d4000000-0000-4000-8000-000000000001", intent.getStringExtra("uuid"))
        assertEquals("KA01AB1234", intent.getStringExtra("vehicleNo"))
        assertEquals("container", intent.getStringExtra("vehicleType"))
        assertEquals("Moving", intent.getStringExtra("gpsState"))
        // Coordinates are compared within 1e-9 because they travel as double extras.
        assertEquals(12.6815, intent.getDoubleExtra("lat", 0.0), 1e-9)
        assertEquals(78.6201, intent.getDoubleExtra("long", 0.0), 1e-9)
    }

    @Test
    fun mapTabClustersMarkersAndRedrawsThemAfterReload() {
        open()
        activity.view<View>(R.id.cardV_Map).performClick()
        var map: GoogleMap? = null
        // The callback stores the map. The waits below give it time to arrive before map!! is
        // used.
        activity.view<MapView>(R.id.mapView).getMapAsync { map = it }
        // With the opening camera, all six vehicles are drawn as one cluster marker. The check
        // below reads its bubble colour.
        waitUntil { map?.markers?.size == 1 }
        assertEquals(0xFF0086DA.toInt(), map!!.markers[0].colour())

        // Adds four deep copies of vehicle[1] with new uuids and numbers (i = 0..3 gives
        // ...100..103 and MH12XX0000..0003), making ten vehicles. The deep copy keeps the edits
        // off the original object.
        synchronized(server) { repeat(4) { i -> server.data.vehicles += server.data.vehicles[1].deepCopy().apply {
            addProperty("uuid", "d4000000-0000-4000-8000-00000000010$i"); addProperty("vehicleRegistrationNumber", "MH12XX000$i") } } }
        activity.view<View>(R.id.imv_referesh).performClick()
        // The refresh must send a second page request and redraw the single cluster, whose colour
        // changes with the larger count.
        waitUntil { pageRequests() == 2 && map!!.markers.size == 1 && map!!.markers[0].colour() == 0xFFFFFF00.toInt() }

        map!!.clickMarker(map!!.markers[0])
        // Clicking the cluster zooms the camera to 5, where it splits into per-vehicle markers
        // titled by registration number.
        waitUntil { map!!.cameraPosition.zoom == 5f && map!!.markers.size > 1 }
        val truck = map!!.markers.first { it.title == "KA01AB1234" }
        assertEquals(R.drawable.truckmoving1x, truck.icon.resourceId)
        assertEquals(R.drawable.busmoving1x, map!!.markers.first { it.title == "TN09GH3456" }.icon.resourceId)
        map!!.clickMarker(truck)
        assertEquals("d4000000-0000-4000-8000-000000000001", startedDetails().getStringExtra("uuid"))
    }

    @Test
    fun filterChoicesReloadTheListAndClearResetsThem() {
        open()
        val dialog = filterDialog()
        val indicator = activity.view<View>(R.id.filter_indicator)
        // Each choice narrows the rows already narrowed by the earlier ones and shows the filter
        // indicator.
        dialog.choose(R.id.spinner_device_type, "VTS 3")
        rowsShown("KA01AB1234", "TN09GH3456", "GJ05LM2468")
        assertEquals(View.VISIBLE, indicator.visibility)
        dialog.choose(R.id.spinner_gps_state, "Moving 2")
        rowsShown("KA01AB1234", "TN09GH3456")
        dialog.choose(R.id.spinner_vehicle_group, "North 3")
        rowsShown("KA01AB1234")
        dialog.choose(R.id.spinner_trip_state, "At Delivery 1")
        rowsShown()
        assertEquals("trip Type Selected:: At Delivery 1", latestToast())
        // One page request from open() plus one per spinner choice (four) gives five.
        assertEquals(5, pageRequests())

        // Text is typed first so the check below proves that clearing also empties the search box.
        dialog.findViewById<EditText>(R.id.et_search_vehicle).setText("KA")
        dialog.findViewById<View>(R.id.bt_clearFilter).performClick()
        // Clearing brings back all six rows in backend order, hides the indicator and puts every
        // spinner at position 0.
        rowsShown("KA01AB1234", "MH12CD5678", "DL03EF9012", "TN09GH3456", "RJ14JK7890", "GJ05LM2468")
        assertEquals(View.INVISIBLE, indicator.visibility)
        assertEquals("", dialog.findViewById<EditText>(R.id.et_search_vehicle).text.toString())
        assertEquals(listOf(0, 0, 0, 0), listOf(R.id.spinner_device_type, R.id.spinner_gps_state, R.id.spinner_vehicle_group,
            R.id.spinner_trip_state).map { dialog.findViewById<Spinner>(it).selectedItemPosition })
        dialog.findViewById<View>(R.id.imV_filterClose).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun namesWithSpacesFilterByTheWholeName() {
        // Group, device source and trip purpose get names with spaces. The spinner entries then
        // read "North Zone 3", "VTS Pro 2" and "To Empty Return 1", and each filter must match the
        // whole name. Group 0 holds KA01AB1234, DL03EF9012 and RJ14JK7890. Vehicles 0 and 2 have
        // source VTS Pro.
        server.data.groups[0].groupName = "North Zone"
        server.data.vehicles[2].addProperty("source", "VTS Pro")
        server.data.vehicles[0].run {
            addProperty("source", "VTS Pro")
            getAsJsonObject("itinerary").getAsJsonObject("currentTripPoint").addProperty("purpose", "Empty Return")
        }
        open()
        val dialog = filterDialog()
        dialog.choose(R.id.spinner_vehicle_group, "North Zone 3")
        rowsShown("KA01AB1234", "DL03EF9012", "RJ14JK7890")
        dialog.choose(R.id.spinner_device_type, "VTS Pro 2")
        rowsShown("KA01AB1234", "DL03EF9012")
        dialog.choose(R.id.spinner_trip_state, "To Empty Return 1")
        rowsShown("KA01AB1234")
    }

    @Test
    fun searchNarrowsTheLoadedListByRegistrationNumber() {
        open()
        val search = filterDialog().findViewById<EditText>(R.id.et_search_vehicle)
        // Lower-case input still matches MH12CD5678.
        search.setText("mh12")
        rowsShown("MH12CD5678")
        search.setText("")
        rowsShown("KA01AB1234", "MH12CD5678", "DL03EF9012", "TN09GH3456", "RJ14JK7890", "GJ05LM2468")
        // Searching filters the rows already loaded: there is no page request beyond the first.
        assertEquals(1, pageRequests())
    }

    @Test
    fun refreshReloadsTheListBehindTheProgressDialog() {
        open()
        // Vehicle 0 is removed under the server's lock, so the refreshed list has five rows.
        synchronized(server) { server.data.vehicles.removeAt(0) }
        activity.view<View>(R.id.imv_referesh).performClick()
        val progress = ShadowDialog.getLatestDialog()
        // The progress dialog must already be showing straight after the click. It is dismissed
        // once the reload has filled the list.
        assertTrue(progress is ProgressDialog && progress.isShowing)
        rowsShown("MH12CD5678", "DL03EF9012", "TN09GH3456", "RJ14JK7890", "GJ05LM2468")
        assertFalse(progress.isShowing)
    }

    @Test
    fun unreachableServerEndsTheRefreshSpinner() {
        open()
        val service = DashBoardRepository.service
        // Binds an ephemeral port and closes it again, giving an address where nothing listens
        // unless another process takes the port.
        val closed = ServerSocket(0).use { it.localPort }
        DashBoardRepository.service = Retrofit.Builder().baseUrl("http://127.0.0.1:$closed/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiHandler::class.java)
        try {
            activity.view<View>(R.id.imv_referesh).performClick()
            val progress = ShadowDialog.getLatestDialog()
            waitUntil { !progress.isShowing }
            // After the failed call, both the dialog and the dashboard progress view must be
            // hidden.
            assertEquals(View.INVISIBLE, activity.view<View>(R.id.pV_dashBoard).visibility)
        } finally {
            // Restored in finally so later tests reach the test backend again.
            DashBoardRepository.service = service
        }
    }

    @Test
    fun recreatedDashboardShowsOneListThatOpensDetails() {
        // recreate() returns the same controller holding a new activity. Storing it lets the list
        // getter and row() read the new screen.
        activity = open().recreate().get()
        waitUntil { list.childCount == 6 }
        // Exactly one list fragment must exist after fragment state is restored.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is DashboardListFragment })
        row("KA01AB1234").performClick()
        assertEquals("d4000000-0000-4000-8000-000000000001", startedDetails().getStringExtra("uuid"))
    }

    /**
     * Builds CropImageActivity and returns its fragment manager, through which the test reaches
     * the user_frame fragment.
     */
    private fun account() = Robolectric.buildActivity(CropImageActivity::class.java).setup().get().supportFragmentManager

    @Test
    fun accountOpensAndEditsBeforeTheUserIsStored() {
        signIn()
        val screens = account()
        // Clicking edit must replace the fragment in user_frame with EditUserDetails.
        screens.findFragmentById(R.id.user_frame)!!.view<View>(R.id.tv_edit_setting).performClick()
        assertTrue(screens.findFragmentById(R.id.user_frame) is EditUserDetails)
    }
}
