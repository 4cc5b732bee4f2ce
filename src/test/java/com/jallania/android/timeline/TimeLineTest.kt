/*
 * Robolectric tests drive the timeline screen against the server that BackendTest provides: each
 * test signs in, starts the activity with a vehicle id and registration as extras, waits for its
 * first load, then acts through views and checks rows, map shapes and the requests the server
 * recorded. server.data.timelines holds each vehicle's states oldest first, so reversed() gives
 * the newest-first order the list shows. addNewerStop appends to that list, so a later refresh
 * finds a state that was not there at launch. The JSON and map helpers let assertions compare what
 * is shown with the stored states, and waitUntil lets each load finish before anything is
 * asserted.
 */
package com.jallania.android.timeline

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.gson.JsonObject
import com.jallania.android.BackendTest
import com.jallania.android.R
import com.jallania.android.timeline.data.api.ApiHandler
import com.jallania.android.timeline.data.repository.TimelineRepository
import com.jallania.android.timeline.ui.TimeLineActivity
import com.jallania.android.utils.TimeManager
import com.jallania.android.view
import com.jallania.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.text.DecimalFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TimeLineTest : BackendTest() {
    /**
     * Both ids are keys into the server's timelines: v1 has more than one 50-state page, and v2
     * has fewer (24 states, as its tests assume).
     */
    private val v1 = "d4000000-0000-4000-8000-000000000001"
    private val v2 = "d4000000-0000-4000-8000-000000000002"

    /**
     * The !! fails the test at once if the server has no timeline for the id.
     */
    private fun states(v: String) = server.data.timelines[v]!!
    private fun JsonObject.time() = this["startTime"].asLong
    /**
     * end names the JSON object to read, startLocation or endLocation, and its latitude and
     * longitude become a LatLng.
     */
    private fun JsonObject.at(end: String) = getAsJsonObject(end).let { LatLng(it["latitude"].asDouble, it["longitude"].asDouble) }
    private fun JsonObject.address() = getAsJsonObject("endLocation")["address"].asString
    /**
     * Compares exactly, with no tolerance, because map points and markers are expected to carry
     * the same doubles that were parsed from the states.
     */
    private fun LatLng.same(o: LatLng) = latitude == o.latitude && longitude == o.longitude
    private val TimeLineActivity.map get() = googleMap!!
    /**
     * A holder exists only for a row that has been laid out, so asking for a row off screen fails
     * on the !!.
     */
    private fun TimeLineActivity.row(i: Int) = view<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(i)!!.itemView
    private fun TimeLineActivity.text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()
    /** The drawn track of a moving state: on the map, running from its start to its end location. */
    private fun TimeLineActivity.track(s: JsonObject) = movingPolylineHm[s.getAsJsonObject("timeAwarePolyline")["polyline"].asString]!!.also {
        // A track that is kept in the polyline map but removed from the GoogleMap, or drawn with
        // its ends swapped, fails here.
        assertTrue(it in map.polylines && it.points.first().same(s.at("startLocation")) && it.points.last().same(s.at("endLocation")))
    }
    /**
     * A null entry is the loading row at the tail, so a list that is still loading shows null as
     * its last time.
     */
    private fun TimeLineActivity.shown() = adapter.timelineList.map { it?.startTime }

    /** Opens the timeline with the extras a trip panel's tv_timeline gives. */
    private fun launch(v: String, rg: String): TimeLineActivity {
        signIn()
        val intent = Intent(RuntimeEnvironment.getApplication(), TimeLineActivity::class.java).putExtra("vechileId", v).putExtra("vehicleRg", rg)
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its first requests have started before this returns.
        return Robolectric.buildActivity(TimeLineActivity::class.java, intent).setup().get()
    }

    /** Also waits for the first page and the start-up newer request. */
    private fun open(v: String) = launch(v, "KA01AB1234").also { a ->
        waitUntil { a.adapter.itemCount > 0 && a.viewModel.getNewResponse().value != null && a.googleMap != null }
    }

    /** A stop after the vehicle's newest state, stored on the server, as a refresh would find it. */
    private fun addNewerStop(v: String) = states(v).run {
        // deepCopy keeps the edits below off the stored stop it copies, which is the newest stop
        // found from the end.
        val s = last { it["state"].asString == "Stopped" }.deepCopy()
        // The copy starts one minute after the newest state ends and lasts nine minutes: if that
        // end is T, it runs from T + 60000 to T + 600000 ms, so it sorts first in the newest-first
        // list.
        s.addProperty("startTime", last()["endTime"].asLong + 60_000)
        s.addProperty("endTime", last()["endTime"].asLong + 600_000)
        // A distinct address tells its row and marker apart from those of the stop it was copied
        // from.
        s.getAsJsonObject("endLocation").addProperty("address", "Depot Gate 2")
        // It is added only after last() has been read above, so both of its times come from the
        // state that was newest before it.
        add(s)
        s
    }

    private fun refresh(a: TimeLineActivity) {
        val swipe = a.view<SwipeRefreshLayout>(R.id.recycler_swipe)
        // Refresh must be enabled, because a disabled layout takes no swipe; the listener is then
        // read from the private mListener field and called directly, doing what a swipe would
        // without touch events.
        assertTrue(swipe.isEnabled)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun openShowsNewestPageAsRowsAndOnTheMap() {
        val a = open(v1)
        // The first page the screen asks for: the 50 newest states, newest first.
        val page = states(v1).reversed().take(50)
        // The first load asks for states older than a start time, with limit 50; the time itself
        // is only matched as digits.
        assertTrue(server.requests.any { it.matches(Regex("GET /reports/timeline/older\\?vehicleId=$v1&startTime=\\d+&limit=50")) })
        assertEquals(page.map { it.time() }, a.shown())
        // The row checks below rely on page[0] being a moving state and page[1] a stop.
        val moved = page[0]
        assertEquals("(${TimeManager.getTimeDifference(moved.time(), moved["endTime"].asLong)})", a.text(0, R.id.tv_timeline_moved_time))
        // The distance is metres divided by 1000 with up to two decimals, for example 12340 m
        // gives 12.34 km.
        assertEquals(DecimalFormat("#.##").format(moved["totalDistance"].asDouble / 1000) + " km", a.text(0, R.id.tv_timeline_speed))
        assertEquals(page[1].address(), a.text(1, R.id.tv_timeline_address))
        // A stop row shows its span as start - end; only the separator is checked.
        assertTrue(a.text(1, R.id.tv_timeline_time).contains(" - "))
        assertEquals(TimeManager.getTimeDifference(page[1].time(), page[1]["endTime"].asLong), a.text(1, R.id.tv_timeline_timediff))
        val stops = page.filter { it["state"].asString == "Stopped" }
        // Lines are only counted here; a.track then checks that the newest moving state's line is
        // on the map with the right ends.
        assertEquals(25, a.map.polylines.size)
        a.track(moved)
        // Markers are grouped by icon resource: blue stop pins, one red pin and one green pin.
        val icons = a.map.markers.groupBy { it.icon.resourceId }
        // Latitudes are compared after reversing, so stop pins are expected on the map oldest stop
        // first.
        assertEquals(stops.map { it.at("endLocation").latitude }, icons[R.drawable.stopbluemap]!!.map { it.position.latitude }.reversed())
        // The red pin marks the newest state's end, and the green pin marks the end of the page's
        // oldest state.
        assertTrue(icons[R.drawable.redlocation]!!.single().position.same(page[0].at("endLocation")))
        assertTrue(icons[R.drawable.greenlocationpin]!!.single().position.same(page.last().at("endLocation")))
    }

    @Test
    fun tapOnRowHighlightsTrackOrOpensStop() {
        val a = open(v1)
        val page = states(v1).reversed()
        // Clicking a moving row turns its track blue and centres the camera on the track's middle
        // point at zoom 11.5; with 7 points that is points[3].
        a.row(0).performClick()
        val first = a.track(page[0])
        assertEquals(Color.BLUE, first.color)
        assertTrue(a.map.cameraPosition.target.same(first.points[first.points.size / 2]))
        assertEquals(11.5f, a.map.cameraPosition.zoom)
        // Selecting another moving row turns the previous track back to gray, so only one track is
        // blue.
        a.row(2).performClick()
        assertEquals(Color.GRAY, first.color)
        assertEquals(Color.BLUE, a.track(page[2]).color)
        // Row 1 is a stop, and clicking it opens the info window of the marker at its end, titled
        // with its address; single fails if no window or several are open.
        a.row(1).performClick()
        val open = a.map.markers.single { it.isInfoWindowShown }
        assertTrue(open.position.same(page[1].at("endLocation")))
        assertEquals(page[1].address(), open.title)
    }

    @Test
    fun mapAndSatelliteSwitchTypeAndBackCloses() {
        val a = open(v1)
        a.view<Button>(R.id.bt_satellite).performClick()
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, a.map.mapType)
        a.view<Button>(R.id.bt_map).performClick()
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, a.map.mapType)
        // Back finishes the activity itself rather than only leaving the map.
        a.view<Button>(R.id.back_from_map).performClick()
        assertTrue(a.isFinishing)
    }

    private fun jump(a: TimeLineActivity, month: Int, day: Int) {
        a.view<TextView>(R.id.tv_jumptodate).performClick()
        // The latest dialog is the date picker that the jump text opens; the year is fixed at
        // 2025, and months are Calendar's zero-based constants.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(2025, month, day)
        // The jump starts only when the positive button is pressed; updateDate alone just changes
        // the picker.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Also: a day before the history empties the list (and disables refresh); the next jump's rows are shown. */
    @Test
    fun jumpToDateShowsThatDaysStates() {
        val a = open(v1)
        // April 1 lies before every state, so this jump empties the list and switches refresh off.
        jump(a, Calendar.APRIL, 1)
        waitUntil { a.adapter.itemCount == 0 }
        assertFalse(a.view<SwipeRefreshLayout>(R.id.recycler_swipe).isEnabled)
        jump(a, Calendar.MAY, 30)
        // end is 23:59:59.000 local time on May 30, the last second of the day, and the older
        // request must carry it as startTime.
        val end = Calendar.getInstance().apply { set(2025, Calendar.MAY, 30, 23, 59, 59); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // The day's page: the 50 newest states that start before end, newest first.
        val day = states(v1).filter { it.time() < end }.reversed().take(50)
        // The new rows' first layout asks for newer states at once (dy == 0 counts as a scroll up), which join the head.
        val newer = states(v1).filter { it.time() > day[0].time() }.take(10).reversed()
        // The screen keeps 50 rows, with up to 10 newer states on top and only the first 40 of the
        // day's page below; with 10 newer, rows 0-9 are newer states and rows 10-49 are day[0] to
        // day[39].
        val held = newer + day.take(40)
        waitUntil { a.shown() == held.map { it.time() } }
        assertTrue(server.requests.contains("GET /reports/timeline/older?vehicleId=$v1&startTime=$end&limit=50"))
        // The first held stop is found by index, because its position depends on how many newer
        // states came first.
        val stop = held.indexOfFirst { it["state"].asString == "Stopped" }
        assertEquals(held[stop].address(), a.text(stop, R.id.tv_timeline_address))
        // The map mirrors the held rows, with one polyline for each moving state among them.
        assertEquals(held.count { it["state"].asString == "Moving" }, a.map.polylines.size)
        a.track(day.first { it["state"].asString == "Moving" })
    }

    @Test
    fun refreshLoadsNewerAndScrollingDownLoadsOlder() {
        val a = open(v1)
        // The stop is stored before the refresh, so the newer request finds it.
        val s = addNewerStop(v1)
        refresh(a)
        waitUntil { a.shown().first() == s.time() }
        // The refresh asks for at most 10 states newer than a start time taken from the server's
        // list.
        assertTrue(server.requests.contains("GET /reports/timeline/newer?vehicleId=$v1&startTime=${states(v1)[75].time()}&limit=10"))
        assertEquals("Depot Gate 2", a.text(0, R.id.tv_timeline_address))
        assertTrue(a.map.markers.any { it.position.same(s.at("endLocation")) })
        // The oldest held state is read before scrolling, because older states are requested from
        // its start time.
        val oldest = a.adapter.timelineList.last()!!
        val list = a.view<RecyclerView>(R.id.recycler_view)
        // Each try scrolls far down, until a null (the loading row) appears at the tail.
        waitUntil { list.scrollBy(0, 100_000); a.adapter.timelineList.last() == null }
        // The 10 states just before it, newest first, should fill the tail once they load.
        val older = states(v1).filter { it.time() < oldest.startTime }.reversed().take(10)
        waitUntil { a.shown().takeLast(10) == older.map { it.time() } }
        assertTrue(server.requests.contains("GET /reports/timeline/older?vehicleId=$v1&startTime=${oldest.startTime}&limit=10"))
        a.track(older.first { it["state"].asString == "Moving" })
    }

    /** A first page of other than 50 states (here 24) and a refresh with fewer than 40 held used to crash in subList. */
    @Test
    fun shorterHistoryOpensAndRefreshes() {
        // All 24 of v2's states fit in the first page, so the whole history shows, newest first.
        val a = open(v2)
        assertEquals(states(v2).reversed().map { it.time() }, a.shown())
        val s = addNewerStop(v2)
        refresh(a)
        waitUntil { a.shown().first() == s.time() }
        // All 24 earlier rows stay and the new stop is added: 24 + 1 = 25.
        assertEquals(25, a.adapter.itemCount)
    }

    /** Older pages past the end of a 24-state history used to drop 10 held states each, then crash in subList. */
    @Test
    fun olderPagesPastTheEndKeepTheMap() {
        val a = open(v2)
        val list = a.view<RecyclerView>(R.id.recycler_view)
        // Each round scrolls up a little and then far down, so the list sees a fresh downward
        // scroll; it waits for the loading row to appear and then to go.
        repeat(3) {
            waitUntil { list.scrollBy(0, -300); list.scrollBy(0, 100_000); a.adapter.timelineList.last() == null }
            waitUntil { a.adapter.timelineList.last() != null }
        }
        // However many older requests came back empty, the map's list must match the rows one for
        // one by start time.
        assertEquals(a.shown(), a.timelineForMapList.map { it.startTime })
    }

    /** Offline, a request gives up after three tries: the loading row goes, and a failed jump keeps the rows, so refresh still works. */
    @Test
    fun offlineRequestsGiveUpAndKeepTheList() {
        val a = open(v1)
        // The rows held before going offline; every failing action below must leave them as they
        // are.
        val held = a.shown()
        // Points the repository's service at port 1 on the local host, so the requests made after
        // this fail to connect.
        TimelineRepository.service = Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiHandler::class.java)
        val list = a.view<RecyclerView>(R.id.recycler_view)
        waitUntil { list.scrollBy(0, 100_000); a.adapter.timelineList.last() == null }
        // The loading row must go once the older request gives up.
        waitUntil { a.adapter.timelineList.last() != null }
        assertEquals(held, a.shown())
        jump(a, Calendar.MAY, 30)
        // A failed jump ends with the progress bar INVISIBLE, while an empty history leaves it
        // GONE, as the last test checks.
        waitUntil { a.view<ProgressBar>(R.id.recycler_progress_bar).visibility == View.INVISIBLE }
        refresh(a)
        // The refresh spinner must stop even though the newer request fails.
        waitUntil { !a.view<SwipeRefreshLayout>(R.id.recycler_swipe).isRefreshing }
        assertEquals(held, a.shown())
    }

    /** A vehicle with no history used to crash placing the end pins; it opens on an empty list and map, with refresh off. */
    @Test
    fun noHistoryOpensEmpty() {
        val a = launch("d4000000-0000-4000-8000-000000000003", "DL03EF9012")
        // Waits for the progress bar to turn GONE, because with no history the item count never
        // grows and open's wait would never finish.
        waitUntil { a.view<ProgressBar>(R.id.recycler_progress_bar).visibility == View.GONE }
        assertEquals(0, a.adapter.itemCount)
        // No start or end pins are placed when there is no state to take them from.
        assertTrue(a.map.markers.isEmpty() && a.map.polylines.isEmpty())
        assertFalse(a.view<SwipeRefreshLayout>(R.id.recycler_swipe).isEnabled)
    }
}
