/*
 * Runs Robolectric tests for the two report screens reached from the drawer and for
 * DeviceEventViewModel's failure path. `report()` signs in, selects a drawer item, waits for the
 * screen's ListView to get an adapter, checks that the device-event request was made and returns
 * each row's text.
 */
package com.jallania.android.reports

import android.support.design.widget.NavigationView
import android.widget.ListView
import com.jallania.android.BackendTest
import com.jallania.android.DrawerActivity
import com.jallania.android.R
import com.jallania.android.organisation.model.OrgDetail
import com.jallania.android.reports.data.apis.ApiHandler
import com.jallania.android.reports.data.repository.DeviceEventRepository
import com.jallania.android.reports.model.DeviceEventResponse
import com.jallania.android.reports.viewmodel.DeviceEventViewModel
import com.jallania.android.view
import com.jallania.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ReportsTest : BackendTest() {
    /** Opens the drawer item [item] and returns the rows its list shows once the device events arrive. */
    private fun report(item: Int): List<String> {
        signIn()
        val activity = Robolectric.buildActivity(DrawerActivity::class.java).setup().get()
        // Calls `onNavigationItemSelected` directly with the menu item, without going through the
        // drawer UI.
        activity.onNavigationItemSelected(activity.view<NavigationView>(R.id.nav_view).menu.findItem(item))
        // The fragment's root view is expected to be the ListView itself.
        val list = activity.supportFragmentManager.findFragmentById(R.id.nav_fragment_layout)!!.view as ListView
        waitUntil { list.adapter != null }
        assertTrue(server.requests.contains("GET /shipment-view/deviceevent/events?byImei=&filters="))
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    @Test
    fun deviceEventReportListsTheOrgsEvents() {
        val rows = report(R.id.nav_device_event_report)
        assertEquals(3, rows.size)
        val overspeed = rows.single { "NH 48 near Ambur" in it }
        assertTrue(overspeed, overspeed.startsWith("KA01AB1234  IMEI 864502030012345\n"))
        // The date and time are matched by pattern, while the month, year, speed and odometer are
        // fixed.
        assertTrue(overspeed, Regex("\\d\\d/Jun/2025 \\d\\d:\\d\\d [AP]M  82 Km/h  152398.2 Km\n").containsMatchIn(overspeed))
    }

    @Test
    fun kmSummaryShowsEachVehiclesHighestOdometer() {
        // The km summary gives one row per vehicle.
        assertEquals(listOf("KA01AB1234  152398.2 Km", "RJ14JK7890  80211.0 Km"), report(R.id.nav_km_report))
    }

    @Test
    fun unreachableBackendEndsTheRetriesWithNull() {
        // `getInstane` is called first so that `service` is set before it is saved for restoring.
        DeviceEventRepository.getInstane()
        val service = DeviceEventRepository.service
        // Nothing listens on port 1, so each attempt fails at once.
        DeviceEventRepository.service = Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiHandler::class.java)
        try {
            val viewModel = DeviceEventViewModel()
            val seen = mutableListOf<List<DeviceEventResponse>?>()
            // `observeForever` records every emitted value, null included.
            viewModel.mutableLiveData.observeForever { seen += it }
            viewModel.getDeviceReport("token", OrgDetail())
            waitUntil { seen.isNotEmpty() }
            // After the retries the view model posts exactly one null and nothing else.
            assertEquals(listOf(null), seen)
        } finally {
            // Restores the saved service so that later tests reach the test backend again.
            DeviceEventRepository.service = service
        }
    }
}
