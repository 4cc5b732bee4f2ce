/*
 * Drives MainActivity and DrawerActivity under Robolectric against the in-process backend, which
 * is reseeded before each test. The tests cover sign-in by stored token, OTP, password and Google
 * account, as well as sign-up, organisation creation and the version dialog. Helpers type into
 * fields, click views and then wait on toasts, the container's fragment or the next started
 * activity. To simulate a server that does not answer, tests point LoginRepository or
 * OrganisationRepository at clients built by offline(). They restore the real client in finally
 * blocks, so later tests still reach the backend.
 */
package com.jallania.android.auth

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.jallania.android.BackendTest
import com.jallania.android.DrawerActivity
import com.jallania.android.MainActivity
import com.jallania.android.R
import com.jallania.android.SignUpFragment
import com.jallania.android.auth.data.apis.ApiHelper
import com.jallania.android.auth.data.datasource.LoginRepository
import com.jallania.android.auth.ui.LoginFragment
import com.jallania.android.latestToast
import com.jallania.android.organisation.data.apis.ApiHandler
import com.jallania.android.organisation.data.repository.OrganisationRepository
import com.jallania.android.organisation.ui.OrganisationFragment
import com.jallania.android.utils.JwtTokenDecoder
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
import org.robolectric.shadows.ShadowToast
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInTest : BackendTest() {
    /**
     * Mobile number used by the seeded sign-ins in the OTP and password tests.
     */
    private val asha = "9876543210"
    private val store = "details?id=com.jallania.android"

    /**
     * setup() takes the activity through create, start and resume. Each call returns a new
     * instance.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The fragment currently in the container, used to tell the login, sign-up and organisation
     * screens apart.
     */
    private val MainActivity.screen get() = supportFragmentManager.findFragmentById(R.id.container)
    private fun MainActivity.type(id: Int, text: String) = view<EditText>(id).setText(text)
    private fun MainActivity.click(id: Int) = view<View>(id).performClick()

    /**
     * Peeks at the next started intent without consuming it and waits until its component is
     * DrawerActivity.
     */
    private fun MainActivity.opensDrawer() =
        waitUntil { shadowOf(this).peekNextStartedActivity()?.component?.className == DrawerActivity::class.java.name }

    /** The token, checked to be stored in both preference files. */
    private fun MainActivity.storedToken(): String {
        val token = prefs.getString("token", null)!!
        // The same token must also be stored in the player preference file (mode 0 is
        // MODE_PRIVATE).
        assertEquals(token, getSharedPreferences("wit_player_shared_preferences", 0).getString("token", null))
        return token
    }

    /**
     * Launches the app, types the number, presses Send and waits for the toast whose text ends
     * with that number.
     */
    private fun sendOtp(mobile: String) = launch().apply {
        type(R.id.etMobileNo, mobile)
        click(R.id.btSendOtp)
        waitUntil { latestToast() == "Otp Send To MobileNo $mobile" }
    }

    /**
     * Presses the Google button, then answers the activity it started for a result with RESULT_OK
     * and email and displayName extras, standing in for the account picker.
     */
    private fun googleSignIn(email: String) = launch().apply {
        click(R.id.google_sign_in_button)
        val request = shadowOf(this).nextStartedActivityForResult
        // Only the low 16 bits are compared, because FragmentActivity packs the fragment's index
        // into the upper bits when a fragment starts an activity for a result.
        assertEquals(101, request.requestCode and 0xffff)
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("email", email).putExtra("displayName", "G User"))
    }

    /**
     * The dialog is re-read through the lambda after the wait, because VersionDialog.show()
     * replaces its dialog field with a newly built dialog.
     */
    private fun shown(dialog: () -> AlertDialog): AlertDialog {
        waitUntil { dialog().isShowing }
        return dialog()
    }

    /** Presses a dialog button: AlertDialog runs the button's listener through the main looper. */
    private fun AlertDialog.press(which: Int) {
        // Idling the looper makes the button's listener run before the caller asserts on its
        // effects.
        getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the appcompat title view. The `!!` fails the test if the dialog has no title view.
     */
    private val AlertDialog.title get() = findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text.toString()

    /** A local address where nothing listens: every request to it fails. */
    private fun nowhere() = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" }

    /**
     * reified T supplies the interface class. Every call made through the returned client fails to
     * connect.
     */
    private inline fun <reified T> offline(): T =
        Retrofit.Builder().baseUrl(nowhere()).addConverterFactory(GsonConverterFactory.create()).build().create(T::class.java)

    @Test
    fun storedTokenFetchesModuleListAndOpensDrawer() {
        signIn()
        launch().opensDrawer()
        // The set holds a single entry with the list's printed form, not one entry per module.
        assertEquals(setOf("[Live Tracking, Shipment, Yard Management]"), prefs.getStringSet("moduleList", null))
    }

    @Test
    fun rejectedTokenIsToastedAndRemovedAndLoginShows() {
        // A string that is not a token, which the backend rejects.
        prefs.edit().putString("token", "not.a.token").commit()
        val activity = launch()
        waitUntil { activity.screen is LoginFragment }
        assertEquals("invalid or expired token", latestToast())
        assertFalse(prefs.contains("token"))
    }

    @Test
    fun refusedModuleListOrNoReplyToTheTokenCheckShowsLogin() {
        signIn("a1000000-0000-4000-8000-000000000003", null) // Neha: no organisation, so no modules
        val refused = launch()
        waitUntil { refused.screen is LoginFragment }
        // The progress dialog must be closed once the module list is refused.
        assertFalse(refused.progressDialog.isShowing)
        assertEquals("no organisation selected", latestToast())
        val base = LoginRepository.baseUrl
        LoginRepository.baseUrl = nowhere()
        // The base URL is swapped only for this launch and restored in finally, even if launch()
        // throws.
        val offline = try { launch() } finally { LoginRepository.baseUrl = base }
        waitUntil { offline.screen is LoginFragment }
        assertFalse(offline.progressDialog.isShowing)
        // When the check gets no reply the stored token is kept, unlike the rejected-token case.
        assertTrue(prefs.contains("token"))
    }

    @Test
    fun newerVersionOffersUpdateThatCanBeSkipped() {
        // Only current is raised, so the check gives the skippable "Update Available" dialog.
        server.data.versions.current = 600
        val activity = launch()
        val dialog = shown { activity.versionDialog.dialog }
        assertEquals("Update Available", dialog.title)
        assertTrue(dialog.getButton(BUTTON_POSITIVE).isEnabled)
        dialog.press(BUTTON_POSITIVE)
        // The read uses a default of true, so this assertion passes only if Skip actually wrote
        // false.
        assertFalse(prefs.getBoolean("version", true))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun unsupportedVersionBlocksAndUpdateOpensStore() {
        server.data.versions.current = 700
        // Raising minSupported as well makes the dialog blocking, with Skip disabled.
        server.data.versions.minSupported = 600
        val activity = launch()
        val dialog = shown { activity.versionDialog.dialog }
        assertEquals("App version in no longer supported Please Update", dialog.title)
        assertFalse(dialog.getButton(BUTTON_POSITIVE).isEnabled)
        dialog.press(BUTTON_NEGATIVE)
        assertEquals("market://$store", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun drawerChecksVersionToo() {
        server.data.versions.current = 600
        signIn()
        val drawer = Robolectric.buildActivity(DrawerActivity::class.java).setup().get()
        val dialog = shown { drawer.versionDialog }
        assertEquals("Update Available", dialog.title)
        assertTrue(dialog.getButton(BUTTON_POSITIVE).isEnabled)
        // No app takes market:// here, so Update falls back to the https listing.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$store"))
        // With activity checks on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only the https intent is registered here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(drawer.packageManager).addResolveInfoForIntent(web, ResolveInfo())
        dialog.press(BUTTON_NEGATIVE)
        assertEquals(web.data, shadowOf(drawer).nextStartedActivity.data)
    }

    @Test
    fun drawerBlocksUnsupportedVersion() {
        server.data.versions.current = 700
        server.data.versions.minSupported = 600
        signIn()
        val drawer = Robolectric.buildActivity(DrawerActivity::class.java).setup().get()
        val dialog = shown { drawer.versionDialog }
        assertEquals("App version in no longer supported Please Update", dialog.title)
        assertFalse(dialog.getButton(BUTTON_POSITIVE).isEnabled)
    }

    @Test
    fun otpLoginWithResendOpensDrawer() {
        val activity = sendOtp(asha)
        val send = activity.view<TextView>(R.id.btSendOtp)
        // Send is disabled right after an OTP is sent.
        assertFalse(send.isEnabled)
        // Advancing the looper's clock by just over two minutes re-enables Send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertTrue(send.isEnabled)
        // The resend toast has the same text, so earlier toasts are cleared and the wait below
        // must see a new one.
        ShadowToast.reset()
        send.performClick()
        waitUntil { latestToast() == "Otp Send To MobileNo $asha" }
        assertTrue(server.requests.contains("GET /users/v1/user/otp?mobileNumber=$asha&otpType=login&isDebugMode=false"))
        // otpFor returns the code the backend issued for this number.
        activity.type(R.id.editEnterOtp, server.otpFor(asha)!!)
        activity.click(R.id.btLogin)
        activity.opensDrawer()
        activity.storedToken()
        // MainActivity finishes itself once it has opened the drawer.
        assertTrue(activity.isFinishing)
        assertEquals(setOf("[Live Tracking, Shipment, Yard Management]"), prefs.getStringSet("moduleList", null))
    }

    @Test
    fun wrongOtpIsRefused() {
        val activity = sendOtp(asha)
        // Picks whichever of the two codes differs from the issued one.
        activity.type(R.id.editEnterOtp, if (server.otpFor(asha) == "111111") "222222" else "111111")
        activity.click(R.id.btLogin)
        waitUntil { latestToast() == "invalid otp" }
        assertFalse(prefs.contains("token"))
    }

    @Test
    fun unknownNumberGoesToSignUp() {
        val activity = launch()
        // The backend does not know this number, so sending an OTP leads to sign-up instead.
        activity.type(R.id.etMobileNo, "9000000001")
        activity.click(R.id.btSendOtp)
        waitUntil { activity.screen is SignUpFragment }
    }

    @Test
    fun passwordLoginOpensDrawerAndWrongPasswordIsRefused() {
        LoginRepository.getInstane().validateVersion(525) // must leave later logins on the login host
        val activity = launch()
        // passwordCard switches the form to password mode, and editEnterOtp then takes the
        // password.
        activity.click(R.id.passwordCard)
        activity.type(R.id.etMobileNo, asha)
        activity.type(R.id.editEnterOtp, "wrong")
        activity.click(R.id.btLogin)
        // The wrong password is tried first, then the correct one in the same form.
        waitUntil { latestToast() == "invalid mobileNumber or password" }
        activity.type(R.id.editEnterOtp, "asha@123")
        activity.click(R.id.btLogin)
        activity.opensDrawer()
        activity.storedToken()
        assertEquals(asha, prefs.getString("mobileNo", null))
    }

    @Test
    fun refusedOrUnansweredModuleListAfterLoginClosesTheProgressDialog() {
        val activity = launch()
        val login = activity.screen as LoginFragment
        activity.click(R.id.passwordCard)
        activity.type(R.id.etMobileNo, "9988776655") // Neha: no organisation, so no modules
        activity.type(R.id.editEnterOtp, "neha@123")
        activity.click(R.id.btLogin)
        waitUntil { latestToast() == "no organisation selected" }
        assertFalse(login.progressDialog.isShowing)
        activity.type(R.id.etMobileNo, asha)
        activity.type(R.id.editEnterOtp, "asha@123")
        activity.click(R.id.btLogin)
        val online = LoginRepository.service
        // The service is swapped only after the click, so the login request reaches the backend
        // while the module-list request that follows it gets no reply.
        LoginRepository.service = offline<ApiHelper>()
        try { waitUntil { !login.progressDialog.isShowing } } finally { LoginRepository.service = online }
        // Neither the refused nor the unanswered module list leaves a moduleList preference
        // behind.
        assertFalse(prefs.contains("moduleList"))
    }

    @Test
    fun googleAccountWithOrganisationOpensDrawer() {
        val activity = googleSignIn("asha.verma@jallania.example")
        activity.opensDrawer()
        // The token's organisation id is JAL001, the organisation of this account.
        assertEquals(JAL001, JwtTokenDecoder.getOrgId(activity.storedToken()))
    }

    @Test
    fun googleAccountWithoutOrganisationGoesToOrganisationCreation() {
        val activity = googleSignIn("neha.singh@example.com")
        waitUntil { activity.screen is OrganisationFragment }
    }

    @Test
    fun newGoogleAccountGoesToSignUp() {
        val activity = googleSignIn("new.user@example.com")
        waitUntil { activity.screen is SignUpFragment }
        assertEquals("SignUp First", latestToast())
    }

    /**
     * Fills in the sign-up form, requests an OTP, waits until the backend has issued one, then
     * types it and submits. It returns without waiting for the outcome.
     */
    private fun signUp(mobile: String): MainActivity {
        val activity = launch()
        activity.click(R.id.tvSignUp)
        activity.type(R.id.etName, "Kiran Rao")
        activity.type(R.id.etEmail, "kiran.rao@example.com")
        activity.type(R.id.etSMobileNo, mobile)
        activity.click(R.id.tvSendOtp)
        waitUntil { server.otpFor(mobile) != null }
        activity.type(R.id.etSEnterOtp, server.otpFor(mobile)!!)
        activity.click(R.id.btSignUp)
        return activity
    }

    @Test
    fun signUpWithoutOrganisationGoesToOrganisationCreation() {
        val activity = signUp("9000000001")
        waitUntil { activity.screen is OrganisationFragment }
        // No organisation id is in the token, and the backend now holds the new user.
        assertNull(JwtTokenDecoder.getOrgId(activity.storedToken()))
        assertTrue(server.data.users.any { it.email == "kiran.rao@example.com" })
    }

    @Test
    fun signUpInvitedByAnOrganisationOpensDrawer() {
        // This number leads to the drawer and a JAL001 token, as the assertion below requires.
        val activity = signUp("9000000002")
        activity.opensDrawer()
        assertEquals(JAL001, JwtTokenDecoder.getOrgId(activity.storedToken()))
    }

    @Test
    fun invalidEmailIsRefusedAndLoginLinkGoesBack() {
        val activity = launch()
        activity.click(R.id.tvSignUp)
        activity.type(R.id.etName, "Kiran Rao")
        // An address without "@" is refused locally, so the toast is already there without
        // waiting.
        activity.type(R.id.etEmail, "kiran.rao.example.com")
        activity.type(R.id.etSMobileNo, "9000000001")
        activity.type(R.id.etSEnterOtp, "123456")
        activity.click(R.id.btSignUp)
        assertEquals("Email Id not valid", latestToast())
        activity.click(R.id.tvLogin)
        assertTrue(activity.screen is LoginFragment)
    }

    @Test
    fun createdOrganisationIsSwitchedIntoAndDrawerOpens() {
        val activity = googleSignIn("neha.singh@example.com")
        waitUntil { activity.screen is OrganisationFragment }
        // Selects the second type entry. The wait below ensures the selection listener has set
        // FLEET_OWNER.
        activity.view<Spinner>(R.id.org_spinner).setSelection(1, false)
        waitUntil { (activity.screen as OrganisationFragment).orgDetail.type == "FLEET_OWNER" }
        activity.type(R.id.etOrgName, "Singh Carriers")
        activity.type(R.id.etOrgId, "SNG003")
        activity.click(R.id.bt_add)
        activity.opensDrawer()
        // single() fails unless exactly one organisation has this id.
        val org = server.data.orgs.single { it.orgId == "SNG003" }
        assertEquals(org.uuid, JwtTokenDecoder.getOrgId(activity.storedToken()))
    }

    @Test
    fun refusedOrUnansweredCreationOrSwitchClosesTheProgressDialog() {
        val activity = googleSignIn("neha.singh@example.com")
        waitUntil { activity.screen is OrganisationFragment }
        val form = activity.screen as OrganisationFragment
        activity.view<Spinner>(R.id.org_spinner).setSelection(1, false)
        waitUntil { form.orgDetail.type != null }
        activity.type(R.id.etOrgName, "Singh Carriers")
        val online = OrganisationRepository.service
        val offline = offline<ApiHandler>()
        // Three cases: JAL001 already exists so creation is refused; SNG003 gets no reply to
        // creation; SNG004 is created, but the switch into it gets no reply. The switch client is
        // installed only after the click, so creation uses the first client.
        for ((orgId, create, switch) in listOf(Triple("JAL001", online, online), Triple("SNG003", offline, offline), Triple("SNG004", online, offline))) {
            OrganisationRepository.service = create
            activity.type(R.id.etOrgId, orgId)
            activity.click(R.id.bt_add)
            // The dialog is asserted while the reply is still pending, right after the click.
            assertTrue(form.progressDialog.isShowing)
            OrganisationRepository.service = switch
            waitUntil { !form.progressDialog.isShowing }
        }
        // Only SNG004 reached the backend. SNG003's request never arrived, and JAL001 was refused.
        assertEquals(listOf("SNG004"), server.data.orgs.map { it.orgId }.filter { it.startsWith("SNG") })
        // No switch succeeded, so the organisation form stays on screen.
        assertTrue(activity.screen is OrganisationFragment)
    }

    @Test
    fun cancelOrganisationCreationGoesBackToLogin() {
        val activity = googleSignIn("neha.singh@example.com")
        waitUntil { activity.screen is OrganisationFragment }
        // Cancel replaces the organisation form with the login screen without waiting.
        activity.click(R.id.btCancel)
        assertTrue(activity.screen is LoginFragment)
    }
}
