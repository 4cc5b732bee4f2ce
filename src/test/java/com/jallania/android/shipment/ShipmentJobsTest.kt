/*
 * Runs Robolectric tests for ShipmentFragment's list and filter layout, and for the UpdateDialog
 * activity, against the seeded shipment JSON in `server.data`. `open()` signs in with only the
 * Shipment module, builds DrawerActivity and waits for a page of rows. Tests often edit seeded
 * JSON before calling it, because the backend serves those same objects. Outcomes are read through
 * `held` (the adapter's shipment numbers) and `lastFilters()` (the filter JSON sent in the last
 * list request). Where Robolectric never fires a listener, such as calendar taps or the end of a
 * refresh, the tests fetch the private listener with ReflectionHelpers and call it directly.
 */
package com.jallania.android.shipment

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CalendarView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.jallania.android.BackendTest
import com.jallania.android.DrawerActivity
import com.jallania.android.R
import com.jallania.android.latestToast
import com.jallania.android.shipment.ui.BasicDetailsSetListener
import com.jallania.android.shipment.ui.ShipmentFragment
import com.jallania.android.shipment.ui.ShipmentListAdapter
import com.jallania.android.shipment.ui.UpdateDialog
import com.jallania.android.view
import com.jallania.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ShipmentJobsTest : BackendTest() {
    /**
     * Set by each `open()`, so the getters below always refer to the most recently opened list.
     */
    private lateinit var shipment: ShipmentFragment
    private val recycler get() = shipment.fragmentMain.view<RecyclerView>(R.id.recycler)
    private val adapter get() = recycler.adapter as ShipmentListAdapter
    /**
     * Gives an empty list while the adapter has no data.
     */
    private val held get() = adapter.list.orEmpty().map { it.shipmentNumber }
    private val f get() = shipment.filterlayout

    /**
     * `rows` is the number of shipments expected on the first page, 10 by default. When it is 0
     * the test only waits for the empty list, since there are no children to lay out.
     */
    private fun open(rows: Int = 10) {
        signIn(modules = "[Shipment]")
        val activity = Robolectric.buildActivity(DrawerActivity::class.java).setup().get()
        shipment = activity.supportFragmentManager.findFragmentById(R.id.nav_fragment_layout) as ShipmentFragment
        waitUntil { adapter.list?.size == rows && (rows == 0 || recycler.childCount > 0) }
    }

    /**
     * Returns the live JSON object the backend serves, so editing it changes later answers. It
     * throws if no shipment has that number.
     */
    private fun seeded(number: String) = server.data.shipments.first { it.get("shipmentNumber").asString == number }

    /**
     * Scrolls the row into view and waits for its ViewHolder, since only bound rows have views. An
     * unheld number gives index -1.
     */
    private fun row(number: String): View {
        val i = held.indexOf(number)
        recycler.scrollToPosition(i)
        waitUntil { recycler.findViewHolderForAdapterPosition(i) != null }
        return recycler.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun listRequests() = server.requests.filter { it.startsWith("GET /shipment-view/shipments/v1?filters=") }

    /**
     * Takes the text between "filters=" and "&sortBy=" in the last list request. It throws if no
     * list request has been made yet.
     */
    private fun lastFilters() = listRequests().last().substringAfter("filters=").substringBefore("&sortBy=")

    /**
     * Collects every TextView's text depth-first. EditTexts and Buttons count too, because they
     * are TextViews.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Sends a down event, moves to half and then the full `dy` twice, and an up event, 300 ms
     * apart at the horizontal centre. A positive `dy` pulls down to refresh, and a negative one
     * flings the list toward its end.
     */
    private fun drag(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dy / 2, MotionEvent.ACTION_MOVE to dy,
            MotionEvent.ACTION_MOVE to dy, MotionEvent.ACTION_UP to dy).forEachIndexed { i, (action, d) ->
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 300L, action, v.width / 2f, 10f + d, 0))
        }
    }

    /** A tap on a day: the CalendarView's own listener, which its month view calls. */
    private fun pickDay(cal: CalendarView, year: Int, month: Int, day: Int) =
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(ReflectionHelpers.getField(cal, "mDelegate"),
            "mOnDateChangeListener").onSelectedDayChange(cal, year, month, day)

    /** Robolectric filters the held adapter at once, so this waits for the backend's answer to the text: a new adapter. */
    private fun pick(id: Int, text: String, vararg items: String) {
        val box = f.findViewById<AutoCompleteTextView>(id)
        val before = box.adapter
        box.setText(text)
        waitUntil { box.adapter.let { a -> a != null && a !== before && (0 until a.count).map { a.getItem(it) } == items.toList() } }
        // Picks item 0 by calling the listener with null parent and view.
        box.onItemClickListener.onItemClick(null, null, 0, 0)
    }

    /**
     * The latest dialog has to be a support AlertDialog, and the looper is idled so that what the
     * button starts finishes before the next assertion.
     */
    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun listShowsFirstPageAndCountWithEachRowInItsLayout() {
        // SHP-1001 loses its second stage and its `syncUpDueTime`, and SHP-1006's second stage
        // loses its place, to exercise the row fallbacks asserted below.
        seeded("SHP-1001").apply { getAsJsonArray("shipmentStages").remove(1); remove("syncUpDueTime") }
        seeded("SHP-1006").getAsJsonArray("shipmentStages")[1].asJsonObject.remove("place")
        open()
        assertTrue(listRequests().last().contains("sortBy=earliestDate"))
        assertEquals((1001..1010).map { "SHP-$it" }, held)
        // `shipmentoutof` shows the loaded count at once, while the total of 13 arrives
        // separately.
        assertEquals("10", shipment.fragmentMain.view<TextView>(R.id.shipmentoutof).text.toString())
        waitUntil { shipment.fragmentMain.view<TextView>(R.id.totalshipment).text.toString() == "13" }
        waitUntil { shipment.view<View>(R.id.progressBar).visibility == View.GONE }
        row("SHP-1006").apply {
            assertEquals(listOf("SHP-1006", "TN09GH3456", "Near Kanchipuram Hub", "Kanchipuram Hub", "162 Km to Go", "Moving  55 Min", "2"),
                listOf(R.id.shipmentno, R.id.vehicle_regis_number, R.id.originame, R.id.destinationname, R.id.origindistance,
                    R.id.vehiclestatus, R.id.badgenumber).map { text(it) })
            // EDD is printed in the device's zone, so the expected text uses the same formatter.
            assertEquals("EDD:- " + SimpleDateFormat("dd MMM").format(Date(1748628000000)), text(R.id.destinationeta))
            assertTrue(text(R.id.lastupdatetime).startsWith("Update OverDue : "))
            assertEquals(View.VISIBLE, findViewById<View>(R.id.badgenumber).visibility)
        }
        row("SHP-1008").apply {
            assertEquals(listOf("Shipment Completed", "Pod Recieved"), listOf(R.id.originame, R.id.origindistance).map { text(it) })
            // A completed shipment uses a layout without a destination view.
            assertNull(findViewById(R.id.destinationname))
        }
        row("SHP-1001").apply {
            assertEquals(listOf("Peenya Warehouse", "35 Km to Go"), listOf(R.id.originame, R.id.origindistance).map { text(it) })
            // Without `syncUpDueTime` the row shows "Last Updated" rather than "Update OverDue".
            assertTrue(text(R.id.lastupdatetime).startsWith("Last Updated : "))
        }
    }

    @Test
    fun searchReloadsWithEachKeystroke() {
        open()
        val search = shipment.view<EditText>(R.id.searchview)
        search.append("K")
        waitUntil { held == listOf("SHP-1001", "SHP-1005", "SHP-1009", "SHP-1010", "SHP-1013") }
        "A01".forEach { search.append(it.toString()) }
        waitUntil { held == listOf("SHP-1001", "SHP-1005", "SHP-1009", "SHP-1013") }
        assertTrue(listRequests().last().endsWith("search=KA01"))
        waitUntil { shipment.fragmentMain.view<TextView>(R.id.totalshipment).text.toString() == "4" }
    }

    @Test
    fun eachSortLabelReloadsSortedByItsKey() {
        open()
        val spinner = shipment.fragmentMain.view<Spinner>(R.id.Shipmentfilter)
        val sorts = listOf("earliestDate" to "shipmentDate", "lastSyncUpTime" to "lastSyncUpTime",
            "syncUpDueTime" to "syncUpDueTime", "edd" to "edd", "latestDate" to "shipmentDate")
        // Runs from 4 down so that each `setSelection` is a real change. Position 0 is selected
        // already, and selecting it again would fire nothing.
        for (i in 4 downTo 0) {
            spinner.setSelection(i)
            val (key, field) = sorts[i]
            // The expected order is the ascending sort of JAL001's shipments by the mapped field.
            // "latestDate" is the same field reversed, and only the first page of 10 is compared.
            val sorted = server.data.shipments.filter { it.get("orgUuid").asString == JAL001 }.sortedBy { it.get(field).asLong }
            val expected = (if (key == "latestDate") sorted.reversed() else sorted).take(10).map { it.get("shipmentNumber").asString }
            waitUntil { held == expected }
            assertTrue(listRequests().last().contains("sortBy=$key&"))
        }
    }

    @Test
    fun pullToRefreshReloadsAndScrollingToTheEndLoadsTheNextPage() {
        open()
        // Removing SHP-1001 from the backend makes the refreshed list start at SHP-1002 with a
        // total of 12.
        server.data.shipments.remove(seeded("SHP-1001"))
        val refresh = shipment.fragmentMain.view<SwipeRefreshLayout>(R.id.refreshlayout)
        drag(refresh, 600f)
        assertTrue(refresh.isRefreshing)
        // The pull starts the spinner; its end animation, which calls the listener, needs drawing that Robolectric skips.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
        waitUntil { held.first() == "SHP-1002" && shipment.fragmentMain.view<TextView>(R.id.totalshipment).text.toString() == "12" }
        assertFalse(refresh.isRefreshing)
        // Flinging to the end loads the next page, for 12 rows ending at SHP-1013, with a request
        // that carries the exact `from` cursor below.
        drag(recycler, -8000f)
        waitUntil { held.size == 12 }
        assertEquals("SHP-1013", held.last())
        assertTrue(server.requests.any { it.endsWith("from=[1748587200000,\"e5000000-0000-4000-8000-000000001011\"]") })
    }

    @Test
    fun bellShowsOpenAlertsSnoozeSendsItAndThenNoAlerts() {
        open()
        row("SHP-1002").findViewById<View>(R.id.bellimg).performClick()
        val alerts = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler)
        // SHP-1002 has one open alert. Snoozing it should replace the adapter's item with a new
        // object whose first alert is SNOOZED, both locally and on the server.
        waitUntil { alerts.childCount == 1 }
        assertTrue(texts(alerts).contains("EDD passed for SHP-1002"))
        val before = adapter.list!![1]
        alerts.getChildAt(0).findViewById<View>(R.id.okay_button).performClick()
        waitUntil { adapter.list!![1].let { it !== before && it.alerts[0].status == "SNOOZED" } }
        assertEquals("Alert snoozed", latestToast())
        assertTrue(server.requests.contains("PUT /shipment/v1/shipment/e5000000-0000-4000-8000-000000001002/alert/snooze"))
        assertEquals("SNOOZED", seeded("SHP-1002").getAsJsonArray("alerts")[0].asJsonObject.get("status").asString)
        row("SHP-1002").findViewById<View>(R.id.bellimg).performClick()
        // After the snooze the bell should show "No Alerts".
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("No Alerts"))
    }

    @Test
    fun callDialsTheRowNumberOrToastsWithoutOne() {
        // Without `lastTripPoint`, SHP-1002 has no number to dial and should show a toast instead.
        seeded("SHP-1002").remove("lastTripPoint")
        open()
        row("SHP-1001").findViewById<View>(R.id.callbutton).performClick()
        // The dial intent is started from the application context, so it is read from the
        // application's shadow.
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:9845012000", dial.data.toString())
        row("SHP-1002").findViewById<View>(R.id.callbutton).performClick()
        assertEquals("UPDATE LBS NUMBER", latestToast())
    }

    @Test
    fun filterAppliesSavesAsDefaultAndTheNextOpeningRestoresIt() {
        open()
        shipment.view<View>(R.id.filterbutton).performClick()
        idle()
        assertTrue(f.isAttachedToWindow)
        // "ben" narrows sales offices to Bengaluru, and "deliv" offers two tracking statuses of
        // which the first is picked.
        pick(R.id.consignmentspinner, "ben", "Bengaluru")
        pick(R.id.tracking_status, "deliv", "At Delivery Point", "Enroute For Delivery")
        f.findViewById<Spinner>(R.id.shipmentcompletedspinner).setSelection(2)
        f.findViewById<CheckBox>(R.id.checkBoxcritical).performClick()
        f.findViewById<CheckBox>(R.id.checkBoxedd).performClick()
        f.findViewById<View>(R.id.eddupto).performClick()
        // Calendar months are 0-based, so 5 is June. The field shows day/month/year without zero
        // padding.
        pickDay(shipment.calender_view, 2025, 5, 10)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("10/6/2025", f.text(R.id.eddupto))
        f.findViewById<View>(R.id.shipmentdate).performClick()
        // The time set before the first day pick becomes the start time of 12:30. Selecting the
        // end text and setting the hour to 13 makes the end 13:30, since the minute stays at 30.
        shipment.shipmenttimepicker.hour = 12
        shipment.shipmenttimepicker.minute = 30
        pickDay(shipment.calendershipment, 2025, 4, 20)
        pickDay(shipment.calendershipment, 2025, 4, 29)
        shipment.totext.performClick()
        shipment.shipmenttimepicker.hour = 13
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        f.findViewById<View>(R.id.apply).performClick()
        waitUntil { held == listOf("SHP-1009") }
        val at = SimpleDateFormat("dd/MM/yyyy HH:mm")
        // Compared as an exact string, so key order and quoting matter: the EDD "till" is a
        // number, while the other bounds are strings. The EDD limit is midnight local time on the
        // picked day.
        val json = """{"alertType":["shipment.edd.passed.notification"],"edd":{"till":${at.parse("10/06/2025 00:00").time},"from":"0"},""" +
            """"priority":["CRITICAL"],"salesOffice":["Bengaluru"],"shipmentDate":{"from":"${at.parse("20/05/2025 12:30").time}",""" +
            """"till":"${at.parse("29/05/2025 13:30").time}"},"shipmentStatus":["Completed"],"shipmentTrackingStatus":["At Delivery Point"]}"""
        assertEquals(json, lastFilters())
        shipment.view<View>(R.id.filterbutton).performClick()
        // Saves the current filter as the default. The next `open` applies it at once, leaving
        // only SHP-1009, hence `rows = 1`.
        f.findViewById<View>(R.id.savedefault).performClick()
        f.findViewById<View>(R.id.closebutton).performClick()
        idle()
        assertFalse(f.isAttachedToWindow)
        open(rows = 1)
        shipment.view<View>(R.id.filterbutton).performClick()
        // The restored fields use zero-padded dates, and applying again should send identical
        // JSON.
        assertEquals(listOf("Bengaluru", "At Delivery Point", "20/05/2025 ~ 12:30~29/05/2025 ~ 13:30", "10/06/2025"),
            listOf(texts(f.findViewById(R.id.chipgroup))[0], texts(f.findViewById(R.id.chipGroupTrackingStatus))[0], f.text(R.id.shipmentdate),
                f.text(R.id.eddupto)))
        val lists = listRequests().size
        f.findViewById<View>(R.id.apply).performClick()
        waitUntil { listRequests().size > lists }
        assertEquals(json, lastFilters())
    }

    @Test
    fun rangeCancelAndResetClearTheirPartsOfARestoredFilter() {
        // A stored default filter whose date range matches nothing, so the list opens empty.
        prefs.edit().putString("jsoncodedFilter", """{"salesOffice":["Pune"],"shipmentTrackingStatus":["Enroute For Delivery"],""" +
            """"shipmentDate":{"from":"1747700000000","till":"1748500000000"}}""").commit()
        open(rows = 0)
        shipment.view<View>(R.id.filterbutton).performClick()
        f.findViewById<View>(R.id.shipmentdate).performClick()
        pickDay(shipment.calendershipment, 2025, 4, 20)
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // A range with only its start picked is refused with a toast.
        assertEquals("Try Again", latestToast())
        f.findViewById<View>(R.id.shipmentdate).performClick()
        // Cancel clears the date range, so SHP-1011 matches and the filter keeps only its other
        // two parts.
        dialogButton(DialogInterface.BUTTON_NEGATIVE)
        f.findViewById<View>(R.id.apply).performClick()
        waitUntil { held == listOf("SHP-1011") }
        assertEquals("""{"salesOffice":["Pune"],"shipmentTrackingStatus":["Enroute For Delivery"]}""", lastFilters())
        shipment.view<View>(R.id.filterbutton).performClick()
        // Reset clears all parts, leaving just the newly picked tracking status.
        f.findViewById<View>(R.id.resetbutton).performClick()
        pick(R.id.tracking_status, "at pick", "At Pickup Point")
        f.findViewById<View>(R.id.apply).performClick()
        waitUntil { held == listOf("SHP-1004") }
        assertEquals("""{"shipmentTrackingStatus":["At Pickup Point"]}""", lastFilters())
    }

    @Test
    fun eddOkWithoutAPickAndARangeEndBeforeItsStartKeepWhatTheyShow() {
        open()
        shipment.view<View>(R.id.filterbutton).performClick()
        val at = SimpleDateFormat("dd/MM/yyyy HH:mm")
        // Fixes the clock so that OK with no pick takes this day as the EDD limit.
        SystemClock.setCurrentTimeMillis(at.parse("10/06/2025 12:00").time)
        f.findViewById<View>(R.id.eddupto).performClick()
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("10/6/2025", f.text(R.id.eddupto))
        f.findViewById<View>(R.id.shipmentdate).performClick()
        // After picks of 20, 10 and 15, the start is 10 and the end is 15.
        listOf(20, 10, 15).forEach { pickDay(shipment.calendershipment, 2025, 4, it) }
        assertEquals(listOf("10/5/2025", "15/5/2025"), listOf(shipment.fromtext, shipment.totext).map { it.text.split(" ~")[0] })
        val lists = listRequests().size
        f.findViewById<View>(R.id.apply).performClick()
        waitUntil { listRequests().size > lists }
        assertTrue(lastFilters().contains(""""edd":{"till":${at.parse("10/06/2025 00:00").time},"from":"0"}"""))
    }

    @Test
    fun contactsHideADriverWithoutANumber() {
        seeded("SHP-1001").getAsJsonObject("fleetInfo").remove("driver")
        open()
        // Calls the contacts listener directly with a null view on the first row.
        BasicDetailsSetListener(adapter, adapter.list!![0]).onClick(null)
        val contacts = ShadowDialog.getLatestDialog()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.driver_callbutton, R.id.owner_callbutton).map { contacts.findViewById<View>(it).visibility })
    }

    @Test
    fun eachListStopsItsOwnRefreshSpinner() {
        open()
        // Opening a second list must leave the first list's listener working on its own layout, so
        // its spinner stops.
        val first = shipment.fragmentMain.view<SwipeRefreshLayout>(R.id.refreshlayout)
        open()
        first.isRefreshing = true
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(first, "mListener").onRefresh()
        waitUntil { !first.isRefreshing }
    }

    @Test
    fun updateScreenTabsSurviveAReturnAndRotationsAndShowPickedMonths() {
        signIn()
        // The first stage loses `actualActivityEndTime` for the update screen.
        seeded("SHP-1007").getAsJsonArray("shipmentStages")[0].asJsonObject.remove("actualActivityEndTime")
        val screen = Robolectric.buildActivity(UpdateDialog::class.java, Intent().putExtra("uuid", seeded("SHP-1007").get("uuid").asString)).setup()
        // Waits for the card and then re-reads `tabLayout` from the current activity, which
        // changes after each recreate.
        val tabs = { waitUntil { screen.get().findViewById<View>(R.id.card) != null }; screen.get().tabLayout }
        assertEquals("Mumbai Hub", tabs().getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.tabtitle).text.toString())
        val radios = screen.get().radioGroup.childCount
        // A stop and restart must not add radio buttons a second time.
        screen.pause().stop().restart().start().resume()
        assertEquals(radios, screen.get().radioGroup.childCount)
        tabs().getTabAt(2)!!.select()
        idle()
        // Recreating with tab 2 selected, then selecting tabs 2 and 0, must keep the screen
        // working.
        screen.recreate()
        listOf(2, 0).forEach { tabs().getTabAt(it)!!.select() }
        idle()
        screen.get().findViewById<View>(R.id.loading_Text).performClick()
        // June 10 picked in the loading calendar should appear as "10/6/2025" followed by two
        // spaces and the time.
        pickDay(ShadowDialog.getLatestDialog().findViewById(R.id.loadingcalender), 2025, 5, 10)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.loading_set_button).performClick()
        assertTrue(screen.get().findViewById<TextView>(R.id.loading_Text).text.startsWith("10/6/2025  "))
        screen.recreate()
        // A final recreate, after which the tabs must appear again.
        tabs()
    }
}
