/*
 * Robolectric tests cover the device-installer flow. The drawer's install-device item puts a
 * ScannerFragment in nav_fragment_layout. A scanned or typed IMEI starts DeviceDetailActivity
 * carrying that IMEI, and the detail screen shows and keeps polling the device's session. The
 * drawer controller is lazy: the first access signs in and builds it, so tests that grant the
 * camera permission do so before calling scanner(). Tests that build their own
 * DeviceDetailActivity destroy it at the end.
 */
package com.jallania.android.device_installer

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.jallania.android.BackendTest
import com.jallania.android.DrawerActivity
import com.jallania.android.R
import com.jallania.android.device_installer.ui.DeviceDetailActivity
import com.jallania.android.device_installer.ui.ScannerFragment
import com.jallania.android.latestToast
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

@RunWith(RobolectricTestRunner::class)
class DeviceInstallerTest : BackendTest() {
    private val imei = "864502030012345"
    /**
     * Lazy, so signIn runs before setup, and only in tests that touch the drawer. JUnit creates a
     * new test instance for each test, so every test gets a fresh drawer.
     */
    private val controller by lazy { signIn(); Robolectric.buildActivity(DrawerActivity::class.java).setup() }
    private val drawer get() = controller.get()

    private fun scanner(): ScannerFragment {
        // Calls the navigation handler directly with the menu item, as a tap in the drawer would.
        drawer.onNavigationItemSelected(drawer.view<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_install_device))
        return drawer.supportFragmentManager.findFragmentById(R.id.nav_fragment_layout) as ScannerFragment
    }

    private fun assertOpenedDetail() {
        val started = shadowOf(drawer).nextStartedActivity
        assertEquals(DeviceDetailActivity::class.java.name, started.component!!.className)
        assertEquals(imei, started.getStringExtra("imei"))
    }

    @Test
    fun scanOpensDeviceDetailOnceCameraIsAllowed() {
        val scanner = scanner()
        val code = Result(imei, null, null, BarcodeFormat.CODE_128)
        // Before the camera is allowed, decoding is refused and the CAMERA permission is
        // requested.
        assertFalse(scanner.codeScanner.decode(code))
        val asked = shadowOf(drawer).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Answers that request with a grant, under the same request code. After this, the same
        // scan is accepted and opens the detail screen.
        drawer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(scanner.codeScanner.decode(code))
        assertOpenedDetail()
    }

    @Test
    fun scannerReleasesTheCameraWhilePausedAndReopensItOnResume() {
        // Granted before the drawer is built, so the scanner's preview starts on its first resume.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = scanner()
        assertTrue(scanner.codeScanner.isPreviewActive)
        // Pausing the drawer must stop the preview, and resuming must start it again.
        controller.pause()
        assertFalse(scanner.codeScanner.isPreviewActive)
        controller.resume()
        assertTrue(scanner.codeScanner.isPreviewActive)
    }

    @Test
    fun typedImeiOpensDeviceDetail() {
        val scanner = scanner()
        scanner.view<EditText>(R.id.et_imei).setText(imei)
        scanner.view<View>(R.id.imv_imeiSubmit).performClick()
        assertOpenedDetail()
    }

    @Test
    fun emptyImeiAsksForAValidOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Submitting with an empty IMEI field must only show a toast and must start no activity.
        scanner().view<View>(R.id.imv_imeiSubmit).performClick()
        assertEquals("Enter Valid imei", latestToast())
        assertNull(shadowOf(drawer).nextStartedActivity)
    }

    @Test
    fun deviceStatusShowsTheSessionPollsAndRefreshes() {
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity::class.java).putExtra("imei", imei)
        val controller = Robolectric.buildActivity(DeviceDetailActivity::class.java, intent).setup()
        val a = controller.get()
        fun text(id: Int) = a.view<TextView>(id).text.toString()
        waitUntil { text(R.id.tv_imei) == imei }
        // The message argument is the text found, so a failure shows it.
        assertTrue(text(R.id.tv_timeAgo), Regex("\\d+ days \\d+ hr ago").matches(text(R.id.tv_timeAgo)))
        // Battery level and status, signal, ACC, ignition and satellite count, read from the
        // session's attributes.
        assertEquals(listOf("4.1", "ON", "4", "ON", "ON", "9"),
                listOf(R.id.tv_battery_level, R.id.tv_battery_status, R.id.tv_signal, R.id.tv_acc, R.id.tv_ignitian, R.id.tv_satalite).map { text(it) })
        // Counts only exact session GETs for this IMEI.
        fun fetches() = server.requests.count { it == "GET /device-manager/admin/session/$imei" }
        // A second fetch arriving without any click shows that the screen polls.
        waitUntil { fetches() == 2 }
        // The battery change in backend data must reach the screen through the refresh that
        // follows.
        server.data.devices[imei]!!.getAsJsonObject("attributes").addProperty("battery", "3.8")
        a.view<View>(R.id.bt_referesh).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        waitUntil { text(R.id.tv_battery_level) == "3.8" && !dialog.isShowing }
        // Two fetches before the refresh plus the refresh's own make three.
        assertEquals(3, fetches())
        // Destroying the activity ends its polling before the next test.
        controller.pause().stop().destroy()
    }

    @Test
    fun refreshDialogClosesOnAReplyWithoutDataAndOnAFailure() {
        // Builds a detail screen for the IMEI, taps refresh and waits until the progress dialog is
        // dismissed.
        fun refreshClosesTheDialog(imei: String) {
            val intent = Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity::class.java).putExtra("imei", imei)
            val controller = Robolectric.buildActivity(DeviceDetailActivity::class.java, intent).setup()
            controller.get().view<View>(R.id.bt_referesh).performClick()
            val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
            waitUntil { !dialog.isShowing }
            controller.pause().stop().destroy()
        }
        // An IMEI with no session in the backend checks the reply that carries no data.
        refreshClosesTheDialog("000000000000000") // the backend has no session for it
        // Port 1 on the loopback address makes the request fail.
        System.setProperty("jallania.backend", "http://127.0.0.1:1/") // nothing listens there
        refreshClosesTheDialog(imei)
        System.setProperty("jallania.backend", server.url)
    }
}
