/*
 * Runs Robolectric tests that drive DrawerActivity and the screens it opens against the
 * BackendTest server, checking views, started intents, shared preferences and the requests that
 * `server` records. Each test signs in through `drawer()` or `signIn`, builds the activity, then
 * clicks menu items, the header drop-down and dialog buttons. The helpers build on each other:
 * `switcher()` opens the organisation dialog through `dropDown()`, `account()` goes from that
 * dialog to CropImageActivity, and `changePassword` works on that screen. Tests that follow the
 * app across activities pop each started intent with `started()` and build the next activity from
 * it.
 */
package com.jallania.android.drawer

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.support.customtabs.CustomTabsIntent
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.bumptech.glide.Glide
import com.bumptech.glide.request.SingleRequest
import com.google.gson.Gson
import com.jallania.android.*
import com.jallania.android.auth.ui.LoginFragment
import com.jallania.android.dashboard.data.apis.ApiHandler
import com.jallania.android.dashboard.data.repository.ProfileRepository
import com.jallania.android.dashboard.model.Data
import com.jallania.android.dashboard.ui.*
import com.jallania.android.device_installer.ui.ScannerFragment
import com.jallania.android.organisation.SearchOrgAdapter
import com.jallania.android.reports.ui.DeviceEventFragment
import com.jallania.android.reports.ui.KmSummaryFragment
import com.jallania.android.shipment.ui.ShipmentFragment
import com.jallania.android.utils.JwtTokenDecoder
import com.jallania.backend.Org
import com.jallania.lsm.LsmActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/**
 * Each test uses BackendTest's `server`, `prefs`, `signIn` and the user and organisation
 * constants.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerJobsTest : BackendTest() {
    /** Glide is a singleton bound to the application of the test that first used it. */
    @Before
    fun freshGlide() = Glide.tearDown()

    /**
     * Signs in with the given user, organisation and module list, then builds and sets up
     * DrawerActivity. It returns the ActivityController rather than the activity so that a test
     * can pause, stop and restart it. The condition on `tv_user_name` makes sure the header
     * profile has been filled in before any assertion runs.
     */
    private fun drawer(modules: String = "[Shipment, Yard Management]", user: String = ASHA, org: String = JAL001) =
        signIn(user, org, modules).let { Robolectric.buildActivity(DrawerActivity::class.java).setup() }
            .also { c -> waitUntil { c.get().tv_user_name.text.isNotEmpty() } }

    /** Robolectric does not draw: animation frames run through computeScroll. */
    private fun frames(view: View) = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); view.computeScroll() }

    /** The image bytes that the code gave Glide for [img] (Glide decodes off the main thread). */
    private fun glided(img: ImageView) = (img.tag as? SingleRequest<*>)?.let { r ->
        SingleRequest::class.java.getDeclaredField("model").apply { isAccessible = true }.get(r) as? ByteArray
    }

    /**
     * Takes the seeded user's thumbnail, drops everything up to and including the first comma, and
     * Base64-decodes the rest with flags 0. This is compared byte for byte with `glided()`. It
     * throws if that user has no thumbnail.
     */
    private fun picture() = Base64.decode(server.data.users.first { it.uuid == ASHA }.profileThumbnailString!!.substringAfter(","), 0)

    /**
     * Items 0 to 2 of this menu are the module entries whose visibility the tests check.
     */
    private fun DrawerActivity.menu() = view<NavigationView>(R.id.nav_view).menu

    /**
     * The drop-down arrow sits in header view 0 of the NavigationView.
     */
    private fun DrawerActivity.dropDown() = view<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.imgV_drop_down).performClick()

    /**
     * Opens the organisation switcher dialog and returns it once its list has an adapter.
     */
    private fun DrawerActivity.switcher(): Dialog {
        dropDown()
        // The adapter is set later than the dialog appears, so the test waits on it before any row
        // is read.
        return ShadowDialog.getLatestDialog().also { d -> waitUntil { d.findViewById<RecyclerView>(R.id.org_list).adapter != null } }
    }

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads names from the adapter's `searchResult` rather than from bound views, so rows that are
     * not on screen still count.
     */
    private fun Dialog.rows() = (findViewById<RecyclerView>(R.id.org_list).adapter as SearchOrgAdapter).searchResult.map { it.organisationName }

    /**
     * Smooth-scrolls to the last item and then runs `frames` so that the scroll actually advances
     * and can trigger the next page. An empty list would scroll to position -1.
     */
    private fun Dialog.scrollToBottom() = findViewById<RecyclerView>(R.id.org_list).let { it.smoothScrollToPosition(it.adapter!!.itemCount - 1); frames(it) }

    /**
     * Adds 12 organisations numbered 00 to 11. With the two seeded organisations that makes 14,
     * which is more than one page of 10.
     */
    private fun addFleets() = repeat(12) { server.data.orgs += Org("b2000000-0000-4000-8000-1000000000%02d".format(it), "FLT%02d".format(it), "Fleet %02d".format(it)) }

    /**
     * Pops the next started intent, so each call consumes it, and the result is null when no
     * activity was started.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity

    /**
     * This is a separate preferences file into which the app copies the token. The switch, logout
     * and Yard Management tests check it.
     */
    private fun Activity.handOver() = getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE)

    /**
     * Clicks "manage account" in the switcher, asserts that the started intent targets the app's
     * CropImageActivity, and builds that activity from the intent.
     */
    private fun account(a: DrawerActivity): CropImageActivity {
        a.switcher().findViewById<View>(R.id.tv_magnage_account).performClick()
        val intent = a.started()
        assertEquals(CropImageActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(CropImageActivity::class.java, intent).setup().get()
    }

    /**
     * Opens the change-password dialog from the fragment in `user_frame`, fills in both fields and
     * confirms. It returns the dialog so the caller can check whether it closed.
     */
    private fun CropImageActivity.changePassword(password: String, confirm: String): Dialog {
        supportFragmentManager.findFragmentById(R.id.user_frame)!!.view<View>(R.id.et_change_password).performClick()
        return ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.password).setText(password)
            findViewById<EditText>(R.id.cnf_password).setText(confirm)
            findViewById<Button>(R.id.bt_Confirm).performClick()
        }
    }

    /**
     * The default modules "[Shipment, Yard Management]" should hide item 0, show items 1 and 2,
     * and open ShipmentFragment as the first screen.
     */
    @Test
    fun drawerShowsStoredModulesOpensFirstAndShowsProfile() {
        val a = drawer().get()
        assertEquals(listOf(false, true, true), (0..2).map { a.menu().getItem(it).isVisible })
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.nav_fragment_layout) is ShipmentFragment)
        assertEquals("Asha Verma", a.tv_user_name.text.toString())
        assertEquals("asha.verma@jallania.example", a.tv_user_email.text.toString())
        // The signed-in profile is also stored as JSON under "user_object", and its uuid should
        // match the user who signed in.
        assertEquals(ASHA, Gson().fromJson(prefs.getString("user_object", ""), Data::class.java).uuid)
        assertArrayEquals(picture(), glided(a.imgV_user_profile))
        // For the second user the header should show the `defaultprofile` resource instead of an
        // image loaded through Glide.
        val ravi = drawer(user = "a1000000-0000-4000-8000-000000000002", org = NRT002).get()
        assertEquals("Ravi Kumar", ravi.tv_user_name.text.toString())
        assertEquals(R.drawable.defaultprofile, shadowOf(ravi.imgV_user_profile.drawable).createdFromResId)
    }

    @Test
    fun toolbarIconOpensAndClosesTheDrawer() {
        val a = drawer().get()
        val toolbar = a.view<Toolbar>(R.id.toolbar)
        val layout = a.view<DrawerLayout>(R.id.drawer_layout)
        // The drawer toggle is the first ImageButton child of the toolbar.
        val button = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }
        assertEquals(R.drawable.ic_expand, shadowOf(toolbar.navigationIcon).createdFromResId)
        // The first pass opens the drawer and switches to the collapse icon, and the second pass
        // closes it and restores the expand icon. Without `frames` the drawer slide would not
        // settle.
        for ((open, icon) in listOf(true to R.drawable.ic_collapse, false to R.drawable.ic_expand)) {
            button.performClick()
            frames(layout)
            assertEquals(open, layout.isDrawerOpen(GravityCompat.START))
            assertEquals(icon, shadowOf(toolbar.navigationIcon).createdFromResId)
        }
    }

    @Test
    fun eachMenuItemOpensItsScreen() {
        // With "Live Tracking" first in the list, DashboardFragment opens first.
        val a = drawer("[Live Tracking, Shipment, Yard Management]").get()
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.nav_fragment_layout) is DashboardFragment)
        // `mapOf` keeps insertion order, so `live_tracking` comes last and the loop ends by
        // switching back to the dashboard.
        mapOf(R.id.nav_shipment to ShipmentFragment::class.java, R.id.nav_install_device to ScannerFragment::class.java,
            R.id.nav_km_report to KmSummaryFragment::class.java, R.id.nav_device_event_report to DeviceEventFragment::class.java,
            R.id.live_tracking to DashboardFragment::class.java).forEach { (id, screen) ->
            a.menu().performIdentifierAction(id, 0)
            assertEquals(screen, a.supportFragmentManager.findFragmentById(R.id.nav_fragment_layout)!!.javaClass)
        }
    }

    @Test
    fun switcherShowsUserAndOrganisationAndPagesTheList() {
        addFleets()
        // The switcher header shows the user at once, while the organisation name arrives later
        // and has to be waited on.
        val d = drawer().get().switcher()
        assertEquals("Asha Verma", d.text(R.id.tv_alert_user_name2))
        assertEquals("asha.verma@jallania.example", d.text(R.id.tv__alert_user_email2))
        waitUntil { d.text(R.id.tv__alert_org_name) == "Jallania Logistics" }
        assertEquals("JAL001", d.text(R.id.tv_alert_org_id))
        assertEquals(48, (d.findViewById<ImageView>(R.id.imgV_alert_list_org_profile).drawable as BitmapDrawable).bitmap.width)
        // The first page holds 10 rows: the two seeded organisations and then Fleet 00 to 07.
        assertEquals(listOf("Jallania Logistics", "Northline Transport") + (0..7).map { "Fleet %02d".format(it) }, d.rows())
        waitUntil { server.requests.containsAll(listOf(JAL001, NRT002).map { "GET /organisations/v1/logo/$it" }) }
        d.scrollToBottom()
        // Scrolling to the end asks for page 2, which brings in Fleet 08 to 11 for 14 rows in all.
        waitUntil { d.rows().size == 14 }
        assertTrue(server.requests.contains("GET /organisations/v1/typeahead/paging?size=10&search=&page=2&excludeImage=true"))
        d.findViewById<View>(R.id.imV_Close).performClick()
        assertFalse(d.isShowing)
    }

    @Test
    fun searchAsTypedStartsPagingAfresh() {
        addFleets()
        val d = drawer().get().switcher()
        d.scrollToBottom()
        waitUntil { d.rows().size == 14 }
        "Fleet".indices.forEach { d.findViewById<EditText>(R.id.search_org).setText("Fleet".take(it + 1)) } // typed quickly
        // The old 14 rows are replaced, not appended to, by the first 10 matches.
        waitUntil { d.rows() == (0..9).map { "Fleet %02d".format(it) } }
        d.scrollToBottom()
        // Page 2 of the search adds the remaining two fleets.
        waitUntil { d.rows().size == 12 }
        assertTrue(server.requests.contains("GET /organisations/v1/typeahead/paging?size=10&search=Fleet&page=2&excludeImage=true"))
    }

    @Test
    fun unansweredSearchHidesItsProgress() {
        val d = drawer().get().switcher()
        // `use` closes the socket before the URL is used, so nothing listens on that port and the
        // search request fails.
        ProfileRepository.service = ServerSocket(0).use { Retrofit.Builder().baseUrl("http://127.0.0.1:${it.localPort}/") }
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiHandler::class.java)
        d.findViewById<EditText>(R.id.search_org).setText("Fleet")
        // Even when the request fails, the progress view has to return to INVISIBLE.
        waitUntil { d.findViewById<View>(R.id.search_progress_view).visibility == View.INVISIBLE }
    }

    @Test
    fun dropDownWithoutTokenOrStoredProfileDoesNotCrash() {
        // With no token stored, the drop-down should open no dialog.
        Robolectric.buildActivity(DrawerActivity::class.java).setup().get().dropDown()
        assertNull(ShadowDialog.getLatestDialog())
        // A token for a user the backend does not know should leave "N/A" in the header and still
        // let the switcher open.
        prefs.edit().putString("token", server.tokenFor("a1000000-0000-4000-8000-0000000000ff", JAL001)).commit() // unknown user
        val a = Robolectric.buildActivity(DrawerActivity::class.java).setup().get()
        waitUntil { a.tv_user_name.text.toString() == "N/A" }
        a.dropDown()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun tappingAnOrganisationSwitchesAndRestartsIntoItsDrawer() {
        val a = drawer().get()
        // Adapter position 1 is the second organisation listed, Northline Transport.
        val list = a.switcher().findViewById<RecyclerView>(R.id.org_list)
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Switching should finish the drawer, store a token for NRT002, copy that token into the
        // handover preferences and clear "moduleList".
        waitUntil { a.isFinishing }
        val token = prefs.getString("token", null)!!
        assertEquals(NRT002, JwtTokenDecoder.getOrgId(token))
        assertEquals(token, a.handOver().getString("token", null))
        assertFalse(prefs.contains("moduleList"))
        // Follows the restart through MainActivity into a new DrawerActivity, where only the first
        // menu item should be visible and NRT002's details are requested.
        val main = Robolectric.buildActivity(MainActivity::class.java, a.started()).setup().get()
        waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        val next = Robolectric.buildActivity(DrawerActivity::class.java, main.started()).setup().get()
        assertEquals(listOf(true, false, false), (0..2).map { next.menu().getItem(it).isVisible })
        waitUntil { server.requests.contains("GET /organisations/v1/organisation?key=uuid&value=$NRT002&expandAll=true") }
    }

    @Test
    fun logoutForgetsTheSessionAndReturnsToLogin() {
        // Logout should finish the activity, remove the token and module list from both preference
        // files, and bring MainActivity up on LoginFragment.
        val a = drawer().get()
        a.switcher().findViewById<View>(R.id.tv_logout).performClick()
        assertTrue(a.isFinishing)
        assertFalse(prefs.contains("token") || prefs.contains("moduleList") || a.handOver().contains("token"))
        val main = Robolectric.buildActivity(MainActivity::class.java, a.started()).setup().get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.container) is LoginFragment)
    }

    @Test
    fun accountShowsProfileAndChangesPassword() {
        // The account screen should show the seeded user's name, email, number and picture.
        val acc = account(drawer().get())
        val f = acc.supportFragmentManager.findFragmentById(R.id.user_frame) as UserSetting
        assertEquals("Asha Verma", f.view<TextView>(R.id.tv_user_setting_name).text.toString())
        assertEquals("asha.verma@jallania.example", f.view<TextView>(R.id.tv_setting_email).text.toString())
        assertEquals("9876543210", f.view<TextView>(R.id.tv_setting_contactNo).text.toString())
        assertArrayEquals(picture(), glided(f.view(R.id.imV_setting_user_profile_image)))
        val d = acc.changePassword("new@123", "new@123")
        // A successful change should update the server's stored password and close the dialog.
        waitUntil { latestToast() == "password updated successfully" }
        assertEquals("new@123", server.data.users.first { it.uuid == ASHA }.password)
        assertFalse(d.isShowing)
    }

    @Test
    fun passwordsThatDifferAreRefused() {
        // Mismatched entries should be rejected with a toast and no password request sent.
        account(drawer().get()).changePassword("new@123", "new@124")
        assertEquals("password must be same", latestToast())
        assertFalse(server.requests.any { it.startsWith("POST /users/v1/user/password") })
    }

    @Test
    fun editCropsAPictureUpdatesTheProfileAndTheDrawerShowsIt() {
        // The controller is kept so the drawer can be stopped while the account screen is in front
        // and restarted later to show the new picture.
        val c = drawer()
        val acc = account(c.get())
        c.pause().stop()
        acc.supportFragmentManager.findFragmentById(R.id.user_frame)!!.view<View>(R.id.tv_edit_setting).performClick()
        val f = acc.supportFragmentManager.findFragmentById(R.id.user_frame) as EditUserDetails
        f.view<EditText>(R.id.et_member_name).setText("Asha V")
        f.view<View>(R.id.imV_setting_profile_image).performClick()
        // Tapping the picture asks for any image through ACTION_GET_CONTENT.
        val pick = shadowOf(acc).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", pick.action to pick.type)
        val image = File(acc.cacheDir, "picked.png")
        // Writes a 40 by 30 solid blue PNG to the cache directory and returns it as the picked
        // image.
        image.outputStream().use { Bitmap.createBitmap(IntArray(40 * 30) { Color.BLUE }, 40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(acc).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        val crop = shadowOf(acc).nextStartedActivityForResult.intent
        // This is the library's cropper activity, a different class from the app's
        // CropImageActivity. It is only created, and whatever result it has set is passed back to
        // the account screen.
        val cropper = Robolectric.buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity::class.java, crop).create().get()
        shadowOf(acc).receiveResult(crop, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // Keeps the cropped bytes that were handed to Glide for the preview.
        val preview = glided(f.view(R.id.imV_setting_profile_image))!!
        f.view<Button>(R.id.bt_update).performClick()
        waitUntil { latestToast() == " Updated successfully" }
        val me = server.data.users.first { it.uuid == ASHA }
        assertEquals("Asha V", me.name)
        // The server should now hold the cropped bytes as a JPEG data URI, with the new name in
        // both the server and "user_object".
        assertTrue(me.profileThumbnailString!!.startsWith("data:image/jpeg;base64,"))
        assertArrayEquals(preview, picture())
        assertEquals("Asha V", Gson().fromJson(prefs.getString("user_object", ""), Data::class.java).name)
        // Restarting the drawer should reload the header picture from the updated profile.
        c.restart().resume()
        assertArrayEquals(preview, glided(c.get().imgV_user_profile))
    }

    @Test
    fun webAppOpensACustomTabWithTheToken() {
        // The web app entry should open a custom tab on a URL that carries the stored token, with
        // a session extra.
        val a = drawer().get()
        a.menu().performIdentifierAction(R.id.nav_webapp, 0)
        val tab = a.started()
        assertEquals("https://alpha.example?_token=" + prefs.getString("token", null), tab.dataString)
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test
    fun yardManagementOpensTheModuleWithTheToken() {
        val a = drawer().get()
        // The token is written into the handover preferences, as sign-in would have left it,
        // because LsmActivity reads it from there.
        a.handOver().edit().putString("token", prefs.getString("token", null)).commit() // as login leaves it
        a.menu().performIdentifierAction(R.id.nav_lsm, 0)
        val intent = a.started()
        assertEquals(LsmActivity::class.java.name, intent.component!!.className)
        val lsm = Robolectric.buildActivity(LsmActivity::class.java, intent).setup().get()
        assertTrue((lsm.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.contains("Token handed over."))
    }
}
