/*
 * Robolectric tests open VehicleDetails for vehicles in the backend data, with the same extras a
 * dashboard row passes. They check the map marker, which trip panel fragment the itinerary selects
 * and its texts, the polling updates, the daily-km chart, restores after recreation and process
 * death, and the share-by-e-mail flow. withVehicle builds the intent before applying a change to
 * the backend data, so the extras keep the old values while the activity's own fetches see the new
 * ones. It always tears the activity down afterwards. The panels and texts lists are indexed by
 * vehicle number minus one and are shared by the first-render test and the restore test.
 */
package com.jallania.android.detail

import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.gms.maps.GoogleMap
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jallania.android.BackendTest
import com.jallania.android.R
import com.jallania.android.dashboard.ui.EmailLocation
import com.jallania.android.dashboard.ui.ShareLocation
import com.jallania.android.dashboard.ui.detailview.CurrentNextTripPoint
import com.jallania.android.dashboard.ui.detailview.GraphManager
import com.jallania.android.dashboard.ui.detailview.LastCurrentTripPoint
import com.jallania.android.dashboard.ui.detailview.LastTripPoint
import com.jallania.android.dashboard.ui.detailview.NoTripPoint
import com.jallania.android.dashboard.ui.detailview.VehicleDetails
import com.jallania.android.latestToast
import com.jallania.android.timeline.ui.TimeLineActivity
import com.jallania.android.view
import com.jallania.android.waitUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class VehicleDetailTest : BackendTest() {
    /**
     * Every test starts signed in.
     */
    @Before
    fun login() = signIn()

    /**
     * Vehicle numbers are 1-based: vehicle(1) is index 0 of the backend list.
     */
    private fun vehicle(n: Int) = server.data.vehicles[n - 1]
    /**
     * Returns the backend's own object, so adding properties to it changes what later fetches
     * return.
     */
    private fun live(n: Int) = vehicle(n).getAsJsonObject("gpsState")
    /**
     * The resource id the drawable was created from, as recorded by Robolectric.
     */
    private fun ImageView.res() = shadowOf(drawable).createdFromResId
    /**
     * Null until a panel fragment has been added to trip_frame_layout.
     */
    private fun VehicleDetails.panel() = supportFragmentManager.findFragmentById(R.id.trip_frame_layout)
    private fun VehicleDetails.text(id: Int) = panel()!!.view!!.findViewById<TextView>(id)
    private fun VehicleDetails.icon(id: Int) = panel()!!.view!!.findViewById<ImageView>(id).res()
    /**
     * Becomes true once the panel's ignition image has a drawable. The tests use this as the sign
     * that the panel has been filled.
     */
    private fun VehicleDetails.detailShown() = panel()?.view?.findViewById<ImageView>(R.id.imv_ignition)?.drawable != null

    /**
     * Opens the detail of vehicle [n] with the extras a dashboard row gives, after [change] to the
     * backend's live data; runs [check], then ends the activity (and its timers).
     */
    private fun withVehicle(n: Int, change: () -> Unit = {}, check: (VehicleDetails) -> Unit) {
        // Built before change() runs, so the extras describe the vehicle as a list row saw it.
        val intent = intentFor(n)
        change()
        val controller = Robolectric.buildActivity(VehicleDetails::class.java, intent).setup()
        try {
            check(controller.get())
        } finally {
            // Runs even when check fails, so one vehicle's activity and timers are gone before the
            // next one opens.
            controller.pause().stop().destroy()
        }
    }

    private fun intentFor(n: Int): Intent {
        val v = vehicle(n)
        val end = live(n).getAsJsonObject("endLocation")
        // lngLat is stored as [longitude, latitude]: index 1 is passed as lat and index 0 as long.
        // For vehicle 1, [78.6201, 12.6815] gives lat 12.6815.
        return Intent(RuntimeEnvironment.getApplication(), VehicleDetails::class.java)
            .putExtra("uuid", v["uuid"].asString).putExtra("vehicleNo", v["vehicleRegistrationNumber"].asString)
            .putExtra("vehicleType", v["vehicleType"].asString).putExtra("gpsState", live(n)["state"].asString)
            .putExtra("gpsEndLoaction", end["address"].asString).putExtra("course", end["course"].asDouble)
            .putExtra("lat", end["lngLat"].asJsonArray[1].asDouble).putExtra("long", end["lngLat"].asJsonArray[0].asDouble)
    }

    /**
     * Expected panel class for vehicles 1 to 5. Vehicles 1 and 5 both get CurrentNextTripPoint.
     */
    private val panels = listOf(CurrentNextTripPoint::class, LastTripPoint::class, NoTripPoint::class, LastCurrentTripPoint::class, CurrentNextTripPoint::class)
    /**
     * Expected text per view id for each vehicle's panel. The distances here have no space before
     * "Km", unlike the dashboard row's "112.4 Km remaining".
     */
    private val texts = listOf(
        mapOf(R.id.current_trip_point to "Oragadam Industrial Corridor", R.id.current_trip_state to "For Pickup",
            R.id.remaining_distance to "112.4Km remaining", R.id.next_trip_point to "Chennai Port Gate 3"),
        mapOf(R.id.last_trip_point to "Bhiwandi Logistics Park", R.id.detail_trip_state to "For Delivery",
            R.id.lattrip_date to "45 min,Departed 02/Jun/2025 06:05 AM"),
        mapOf(R.id.lasttrip_gps_location to "Connaught Place, New Delhi", R.id.lasttrip_gpsState to "Unknown"),
        mapOf(R.id.last_trip_point to "Guindy Depot", R.id.detail_trip_state to "For Pickup", R.id.current_trip_point to "Tindivanam Bus Stand",
            R.id.current_trip_state to "At Delivery", R.id.remaining_distance to "42Km remaining", R.id.lattrip_date to "45 min,Departed 02/Jun/2025 06:45 AM"),
        mapOf(R.id.current_trip_point to "Jaipur Grain Mandi", R.id.current_trip_state to "At Loading", R.id.remaining_distance to "0.0Km remaining"))

    @Test
    fun detailShowsMarkerAndTheTripPanelTheItineraryChooses() {
        // Expected marker drawable for vehicles 1 to 5, by vehicle type and state.
        val markers = listOf(R.drawable.truckmoving1x, R.drawable.opentruckstopped1x, R.drawable.cardisconnected1x, R.drawable.busmoving1x, R.drawable.tractordisconncted1x)
        // The live state has changed since the list row was read: the panel must follow the backend.
        for (n in 1..5) withVehicle(n, { live(n).addProperty("state", "Disconnected") }) { a ->
            waitUntil { a.detailShown() }
            // Exactly one marker is expected, and its rotation must equal the end location's
            // course.
            val marker = a.googleMap.markers.single()
            assertEquals(markers[n - 1], marker.icon.resourceId)
            assertEquals(live(n)["endLocation"].asJsonObject["course"].asFloat, marker.rotation)
            assertEquals(panels[n - 1], a.panel()!!::class)
            texts[n - 1].forEach { (id, text) -> assertEquals(text, a.text(id).text.toString()) }
            // Vehicle 5 has no next trip point, so that view is hidden.
            if (n == 5) assertEquals(View.GONE, a.text(R.id.next_trip_point).visibility)
            // The backend now says Disconnected while the intent still has the old state. The
            // disconnected icon and the hidden speed show that the backend value wins.
            assertEquals(R.drawable.ic_disconnected_red, a.icon(R.id.imgV_gpsState))
            assertEquals(View.GONE, a.text(R.id.tv_km).visibility)
        }
    }

    @Test
    fun pollMovesMarkerAndUpdatesPanel() = withVehicle(5) { a ->
        waitUntil { a.detailShown() && a.googleMap.markers.isNotEmpty() }
        assertEquals(R.drawable.ic_disconnected_red, a.icon(R.id.imgV_gpsState))
        assertEquals(R.drawable.networkno, a.icon(R.id.imv_signal))
        // Ignition, charging and signal are edited on the vehicle itself, while state and
        // endLocation sit inside gpsState.
        vehicle(5).apply { addProperty("ignition", "ON"); addProperty("charging", "ON"); addProperty("signal", "4") }
        live(5).addProperty("state", "Moving")
        live(5).add("endLocation", JsonObject().apply {
            addProperty("address", "Ajmer Road, Jaipur"); addProperty("speed", 40.7); addProperty("course", 135.0)
            add("lngLat", JsonArray().apply { add(75.80); add(26.95) })
        })
        val marker = a.googleMap.markers.single()
        // Gives the poll up to 30 s to move the marker to 26.95, 75.80 (latitude, longitude) and
        // turn it to 135 degrees. The tolerances absorb float rounding.
        waitUntil(30_000) {
            Math.abs(marker.position.latitude - 26.95) < 1e-6 && Math.abs(marker.position.longitude - 75.80) < 1e-6 && Math.abs(marker.rotation - 135f) < 0.01
        }
        assertEquals("Ajmer Road, Jaipur", a.text(R.id.currntlasttrip_gps_location).text.toString())
        // A speed of 40.7 is shown as "40 Km/h", so the fraction is dropped rather than rounded to
        // 41.
        assertEquals("40 Km/h", a.text(R.id.tv_km).text.toString())
        assertEquals(View.VISIBLE, a.text(R.id.tv_km).visibility)
        assertEquals(R.drawable.speedometer, a.icon(R.id.imgV_gpsState))
        assertEquals(R.drawable.iginitionon, a.icon(R.id.imv_ignition))
        assertEquals(R.drawable.batterycharging, a.icon(R.id.imv_battery))
        assertEquals(R.drawable.networkfull, a.icon(R.id.imv_signal))
        assertEquals(R.drawable.fuelnormal, a.icon(R.id.imv_fuel))
        // The satellite and map buttons switch the map type both ways. Back finishes the activity.
        a.view<View>(R.id.bt_satellite).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, a.googleMap.mapType)
        a.view<View>(R.id.bt_map).performClick()
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, a.googleMap.mapType)
        a.view<View>(R.id.back_from_map).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun panelsComeBackAfterTheProcessIsKilled() {
        // Vehicles 1 to 4 cover the four different panel classes.
        for (n in 1..4) {
            val saved = Bundle()
            val first = Robolectric.buildActivity(VehicleDetails::class.java, intentFor(n)).setup()
            waitUntil { first.get().detailShown() }
            // The state is saved into the bundle before the activity is torn down, as happens when
            // the process is killed in the background.
            first.saveInstanceState(saved).pause().stop().destroy()
            // The new process starts with every static field of the panels unset.
            panels.flatMap { it.java.declaredFields.toList() }.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
                .forEach { it.isAccessible = true; it.set(null, null) }
            // The new activity is set up from the saved bundle. Its first fragment is checked
            // straight after setup, without waiting.
            val restored = Robolectric.buildActivity(VehicleDetails::class.java, intentFor(n)).setup(saved)
            try {
                val panel = restored.get().supportFragmentManager.fragments.first()
                assertEquals(panels[n - 1], panel::class)
                texts[n - 1].forEach { (id, text) -> assertEquals(text, panel.view!!.findViewById<TextView>(id).text.toString()) }
            } finally {
                restored.pause().stop().destroy()
            }
        }
    }

    @Test
    fun turningTheScreenLeavesOnePanel() {
        val controller = Robolectric.buildActivity(VehicleDetails::class.java, intentFor(2)).setup()
        try {
            waitUntil { controller.get().detailShown() }
            // Recreating must not leave the old panel beside the new one: the manager must hold
            // exactly one LastTripPoint.
            controller.recreate()
            waitUntil { controller.get().detailShown() }
            assertEquals(listOf(LastTripPoint::class), controller.get().supportFragmentManager.fragments.map { it::class })
        } finally {
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun closingTheDetailEndsItsTimersAndLetsGoOfItsChart() {
        // Threads that existed before the test are ignored, so only timers started by this
        // activity are waited on.
        val before = Thread.getAllStackTraces().keys
        withVehicle(3) { a -> waitUntil { a.panel()?.view?.findViewById<BarChart>(R.id.barChart)?.data != null } }
        // Every thread named "Timer-..." that the activity started must end once it is destroyed.
        waitUntil { Thread.getAllStackTraces().keys.none { it.name.startsWith("Timer-") && it !in before } }
        // Calls System.gc() on each round until GraphManager.barChart reads null.
        waitUntil { System.gc(); GraphManager.barChart == null }
    }

    @Test
    fun eachPanelDrawsDailyKmAsDatedBars() {
        val dates = listOf("27 May 25", "28 May 25", "29 May 25", "30 May 25", "31 May 25", "01 Jun 25", "02 Jun 25")
        for (n in 1..4) withVehicle(n) { a ->
            waitUntil { a.panel()?.view?.findViewById<BarChart>(R.id.barChart)?.data != null }
            val chart = a.panel()!!.view!!.findViewById<BarChart>(R.id.barChart)
            val bars = chart.data.dataSet.values
            // Each bar's height is the second element of the matching dailyKm pair, in the same
            // order.
            assertEquals(vehicle(n).getAsJsonArray("dailyKm").map { it.asJsonArray[1].asFloat }, bars.map { it.y })
            // The x-axis formatter turns indexes 0 to 6 into the seven dates.
            assertEquals(dates, bars.indices.map { chart.xAxis.valueFormatter.getFormattedValue(it.toFloat()) })
            // Bar i is placed at i + 0.5, so bar 0 sits at 0.5.
            assertEquals(listOf(0.5f, 1.5f, 2.5f, 3.5f, 4.5f, 5.5f, 6.5f), bars.map { it.x })
        }
    }

    @Test
    fun directionsOpenGeoIntentAtVehicle() = withVehicle(4) { a ->
        waitUntil { a.detailShown() }
        a.text(R.id.tv_direction).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The URI repeats vehicle 4's latitude and longitude as both the position and the query,
        // with the label "Label+Name".
        assertEquals("geo:12.6921,79.9756?q=12.6921,79.9756(Label+Name)", intent.data.toString())
    }

    @Test
    fun timelineLinkOpensTimeLineOfVehicle() = withVehicle(2) { a ->
        waitUntil { a.detailShown() }
        a.text(R.id.tv_timeline).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(TimeLineActivity::class.java.name, intent.component!!.className)
        // The extras are read under the keys "vechileId" and "vehicleRg", spelled as the code
        // spells them.
        assertEquals("d4000000-0000-4000-8000-000000000002", intent.getStringExtra("vechileId"))
        assertEquals("MH12CD5678", intent.getStringExtra("vehicleRg"))
    }

    /**
     * A share key is Base64 text of a JSON object holding fields such as vid and expTime.
     */
    private fun decoded(key: String) = JSONObject(String(Base64.decode(key, Base64.DEFAULT)))

    @Test
    fun shareLocationSendsLinkByEmailAndClosesBoth() {
        var shareIntent: Intent? = null
        withVehicle(1) { a ->
            waitUntil { a.detailShown() }
            a.text(R.id.tv_share).performClick()
            // The intent is kept after the detail activity is destroyed, and ShareLocation is then
            // built from it.
            shareIntent = shadowOf(a).nextStartedActivity
        }
        val share = Robolectric.buildActivity(ShareLocation::class.java, shareIntent).setup().get()
        assertEquals("KA01AB1234", share.view<TextView>(R.id.tv_vechileId).text.toString())
        fun select(id: Int, position: Int) {
            share.view<Spinner>(id).setSelection(position)
            waitUntil { true }
        }
        fun next(): Intent {
            share.view<View>(R.id.bt_next).performClick()
            // Started for a result (a plain start has no request code), so the e-mail screen can close this one.
            return shadowOf(share).nextStartedActivityForResult.also { assertTrue(it.requestCode >= 0) }.intent
        }
        val hour = 3_600_000L
        // Taken before the click, so the expiry window allows 1 s below to 60 s above the chosen
        // span. For 5 hours that is 17,999,000 to 18,060,000 ms.
        var now = System.currentTimeMillis()
        select(R.id.spinner_duration, 2) // "5 Hours"
        var key = next().getStringExtra("key")!!
        assertTrue(decoded(key).getLong("expTime") - now in 5 * hour - 1000..5 * hour + 60_000)
        // Choosing "Other" shows the radio group, whose day option turns the custom spinner's
        // entries into days.
        select(R.id.spinner_duration, 5) // "Other"
        assertEquals(View.VISIBLE, share.view<View>(R.id.radio_group).visibility)
        share.view<RadioButton>(R.id.radio_days).performClick()
        now = System.currentTimeMillis()
        select(R.id.spinner_custome_duration, 3) // "3 Days"
        val emailIntent = next()
        key = emailIntent.getStringExtra("key")!!
        assertEquals("d4000000-0000-4000-8000-000000000001", decoded(key).getString("vid"))
        // Three days is 72 hours, which is 259,200,000 ms after now.
        assertTrue(decoded(key).getLong("expTime") - now in 72 * hour - 1000..72 * hour + 60_000)

        val email = Robolectric.buildActivity(EmailLocation::class.java, emailIntent).setup().get()
        // The link field's hint ends with the vehicleLocation URL carrying the same key.
        assertTrue(email.view<EditText>(R.id.et_link).hint.toString().endsWith("vehicleLocation?key=$key"))
        email.view<EditText>(R.id.et_email).setText("ops@jallania.example")
        email.view<View>(R.id.bt_share).performClick()
        waitUntil { email.isFinishing }
        assertEquals("email sent", latestToast())
        // The backend records each e-mail it is asked to send. Exactly one must arrive, and it
        // must carry the key and the link-expiry text from the intent.
        val mail = server.emails.single()
        assertEquals("ops@jallania.example", mail.to)
        assertEquals("Shared Location with You", mail.subject)
        assertTrue(mail.content.contains("key=$key") && mail.content.contains(emailIntent.getStringExtra("linkexp")!!))
        // Feeds the e-mail screen's result back to ShareLocation, which must then finish as well.
        shadowOf(share).receiveResult(emailIntent, shadowOf(email).resultCode, shadowOf(email).resultIntent)
        assertTrue(share.isFinishing)
    }

    @Test
    fun emptyEmailIsRefused() {
        // Only the extras the e-mail screen reads are supplied. No detail or share screen is
        // needed.
        val intent = Intent(RuntimeEnvironment.getApplication(), EmailLocation::class.java).putExtra("key", "k").putExtra("linkexp", "soon")
        val email = Robolectric.buildActivity(EmailLocation::class.java, intent).setup().get()
        email.view<View>(R.id.bt_share).performClick()
        waitUntil { true }
        assertEquals("Please Enter Email", latestToast())
        // A blank address must send no e-mail request and must leave the screen open.
        assertTrue(server.requests.none { it.contains("/notify/email") } && !email.isFinishing)
    }
}
