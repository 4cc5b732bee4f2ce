/*
 * Hosts the navigation drawer and fills its content area with a feature screen chosen from module
 * names stored in default shared preferences. onCreate reads the stored token, user JSON and
 * module set, and opens the first allowed screen. With a token it asks ProfileViewModel for
 * profile and organisation data, and LoginViewModel for a version check gated by a stored flag.
 * observer() reacts to both results: the version result picks a dialog, and the profile result
 * fills the drawer header and writes the user JSON back to preferences. The
 * isfirstTimeActivityLaunched flag ties that write to onStart, which later reloads the header
 * picture from preferences.
 */
package com.jallania.android

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jallania.android.auth.ui.viewmodel.LoginViewModel
import com.jallania.android.constant.Constant
import com.jallania.android.dashboard.model.Data
import com.jallania.android.dashboard.ui.DashboardFragment
import com.jallania.android.dashboard.viewmodel.ProfileViewModel
import com.jallania.android.device_installer.ui.ScannerFragment
import com.jallania.android.organisation.OrgSwitcherDialog
import com.jallania.android.reports.ui.DeviceEventFragment
import com.jallania.android.reports.ui.KmSummaryFragment
import com.jallania.android.shipment.ui.ShipmentFragment
import com.jallania.android.utils.JwtTokenDecoder
import com.jallania.lsm.LsmActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.app_bar_drawer.*

class DrawerActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    // Built only when a token is stored, so it can stay uninitialized for the whole activity.
    lateinit var orgSwitcherDialog: OrgSwitcherDialog
    lateinit var tv_user_email: TextView
    lateinit var tv_user_name: TextView
    // Kept for reuse: each version result sets a new title on it and builds a fresh dialog into
    // versionDialog.
    lateinit var versionDialogBuilder: android.support.v7.app.AlertDialog.Builder
    lateinit var versionDialog: android.support.v7.app.AlertDialog
    var sharePreference: SharedPreferences? = null
    // Set as soon as one module screen has been opened in onCreate, so later modules only reveal
    // their menu item.
    var isAnyModuleSelected: Boolean = false
    // Stays true until the first profile response arrives; onStart reloads the header image only
    // once it is false, and onDestroy sets it back to true.
    var isfirstTimeActivityLaunched = true
    var userData: Data? = null
    lateinit var viewModel: ProfileViewModel
    lateinit var loginviewModel: LoginViewModel
    lateinit var toggle: ActionBarDrawerToggle
    lateinit var imgV_user_profile: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("DrawerActivity::::::", "OnCreate")
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.app_bar_drawer)

        setSupportActionBar(toolbar)

        versionDialogBuilder = android.support.v7.app.AlertDialog.Builder(this)
        versionDialogBuilder.setCancelable(false)
        versionDialog = versionDialogBuilder.create()
        // These buttons are set on the builder. The dialogs shown by observer() are made by
        // versionDialogBuilder.create() there, so they carry both buttons.
        versionDialogBuilder.setPositiveButton("Skip", DialogInterface.OnClickListener { di, i ->
            if (sharePreference != null) {
                // Storing false under "version" stops onCreate from requesting the version check
                // on later launches.
                val edit = sharePreference?.edit()
                edit?.putBoolean("version", false)?.commit()
            }
            versionDialog.cancel()
        })
        versionDialogBuilder.setNegativeButton("Update", DialogInterface.OnClickListener { di, i ->
            try {
                // The market scheme throws ActivityNotFoundException when no app handles it, so
                // the catch retries with the web store page; savedInstanceState is passed as the
                // options bundle.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.jallania.android")), savedInstanceState)
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.jallania.android")), savedInstanceState)
            }
        })
        supportActionBar?.setDisplayShowTitleEnabled(false)

        sharePreference = PreferenceManager.getDefaultSharedPreferences(this@DrawerActivity)
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel::class.java)
        loginviewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        val token = sharePreference?.getString("token", null)

        // Defaults to an empty string, so user is null only when the preferences object itself is
        // null.
        val user = sharePreference?.getString(Constant.USER_OBJECT, "")

        if (user != null) {
            userData = Gson().fromJson<Data>(user, Data::class.java)
        }
        val moduleList = sharePreference?.getStringSet(Constant.MODULE_LIST, null)
        if (moduleList != null) {
            for (module in moduleList) {
                // Unlike the other two modules, Live Tracking does not check isAnyModuleSelected,
                // so it replaces any screen already opened. For a set of {"Shipment", "Live
                // Tracking"}, the dashboard ends up shown in either iteration order; without Live
                // Tracking, whichever of the other two comes first in the set's order wins.
                if (module.contains("Live Tracking")) {
                    nav_view.menu.getItem(0).isVisible = true
                    isAnyModuleSelected = true
                    // Runs the same handler as a drawer click, which commits the fragment at once
                    // and closes the drawer.
                    onNavigationItemSelected(nav_view.menu.getItem(0))
                    nav_view.menu.getItem(0).isChecked = true
                }
                if (module.contains("Shipment")) {
                    nav_view.menu.getItem(1).isVisible = true
                    if (!isAnyModuleSelected) {
                        isAnyModuleSelected = true
                        onNavigationItemSelected(nav_view.menu.getItem(1))
                        nav_view.menu.getItem(1).isChecked = true
                    }

                }
                if (module.contains("Yard Management")) {
                    nav_view.menu.getItem(2).isVisible = true
                    if (!isAnyModuleSelected) {
                        isAnyModuleSelected = true
                        onNavigationItemSelected(nav_view.menu.getItem(2))
                        nav_view.menu.getItem(2).isChecked = true
                    }

                }
            }
        }
        if (token != null) {
            orgSwitcherDialog = OrgSwitcherDialog(this@DrawerActivity, token)
            // The profile request needs the user id decoded from the token and is skipped when the
            // decoder returns null.
            val userId = JwtTokenDecoder.getUserId(token)
            if (userId != null) {
                viewModel.getProfileDetails(token, "uuid", userId)
            }
            if (sharePreference != null) {
                // A missing key counts as true, so the check runs until this block or the Skip
                // button stores false.
                val version1 = sharePreference?.getBoolean("version", true)
                if (version1!!) {
                    loginviewModel.validateVersion(525)
                    val edit = sharePreference?.edit()
                    edit?.putBoolean("version", false)?.commit()
                }
            }
            val orgId = JwtTokenDecoder.getOrgId(token)
            if (orgId != null) {
                viewModel.getCurrentOrg(token, "uuid", orgId)
            }
            viewModel.search(token, "10", "", 1)
        }

        // Observers are registered after the requests are sent; LiveData still delivers the latest
        // value once the activity is started.
        observer()

        toggle = object : ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            override fun onDrawerStateChanged(newState: Int) {
                super.onDrawerStateChanged(newState)

                // Swaps the custom indicator on each state change, because the default drawer
                // indicator is disabled below.
                if (!drawer_layout.isDrawerOpen(GravityCompat.START)) {// Drawer Closed

                    toggle.setHomeAsUpIndicator(R.drawable.ic_expand)
                } else
                //Drawer opened
                    toggle.setHomeAsUpIndicator(R.drawable.ic_collapse)

            }
        }
        // With the built-in indicator off, the toolbar icon does nothing until the click listener
        // below opens or closes the drawer.
        toggle.isDrawerIndicatorEnabled = false
        toggle.setHomeAsUpIndicator(R.drawable.ic_expand)

        toggle.setToolbarNavigationClickListener(View.OnClickListener {
            if (drawer_layout.isDrawerOpen(GravityCompat.START))
                drawer_layout.closeDrawer(GravityCompat.START)
            else
                drawer_layout.openDrawer(GravityCompat.START);
        })

        drawer_layout.addDrawerListener(toggle)

        nav_view.setNavigationItemSelectedListener(this)

        val headerView = nav_view.getHeaderView(0)
        val dropDownIcon = headerView.findViewById<ImageView>(R.id.imgV_drop_down)
        imgV_user_profile = headerView.findViewById(R.id.imgV_user_profile)
        tv_user_email = headerView.findViewById(R.id.tv_user_email)
        tv_user_name = headerView.findViewById(R.id.tv_user_name)


        // The switcher exists only when a token is stored.
        dropDownIcon.setOnClickListener {
            if (::orgSwitcherDialog.isInitialized) orgSwitcherDialog.show()
        }
    }

    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }


    // Always returns true, so the tapped item is shown as selected even for the entries that open
    // no fragment.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        var fragment: Fragment? = null
        when (item.itemId) {
            R.id.live_tracking -> {
                fragment = DashboardFragment()
            }

            R.id.nav_install_device -> {
                fragment = ScannerFragment()
            }
            R.id.nav_shipment -> {
                fragment = ShipmentFragment()
            }
            R.id.nav_km_report -> {
                fragment = KmSummaryFragment()
            }
            R.id.nav_webapp -> {
                // Opens an external tab with the stored token added as a query parameter, leaving
                // fragment null.
                WebApp.openTab(this,"https://alpha.example?_token=${
                PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("token",null) }")
            }
            R.id.nav_device_event_report -> {
                fragment = DeviceEventFragment()
            }
            R.id.nav_lsm -> {
                startActivity(Intent(this, LsmActivity::class.java))
            }

        }
        // A null fragment means either the web or LSM entry, which start something outside this
        // activity, or an unmatched id; the drawer is left open in that case.
        if (fragment == null) {
            Log.d("nav menu", "" + item.toString())
        } else {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.nav_fragment_layout, fragment)
                    .commitNow()

            drawer_layout.closeDrawer(GravityCompat.START)
        }

        return true
    }

    fun observer() {
        loginviewModel.getVersionResponse().observe(this, Observer {
            // "200" and "500" show nothing. "300" offers an optional update with Skip enabled. Any
            // other value, including null, shows a dialog whose Skip button is disabled; since the
            // dialog is not cancelable, only Update remains.
            when (it) {
                "200" -> {
                }
                "500" -> {
                }
                "300" -> {
                    versionDialogBuilder.setTitle("Update Available")
                    versionDialog = versionDialogBuilder.create()
                    versionDialog.show()
                    // Buttons exist only after show(), so the enabled state can only be set at
                    // this point.
                    val positiveButton = versionDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE)
                    positiveButton.isEnabled = true

                }
                else -> {
                    versionDialogBuilder.setTitle("App version in no longer supported Please Update")
                    versionDialog = versionDialogBuilder.create()
                    versionDialog.show()
                    val positiveButton = versionDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE)
                    positiveButton.isEnabled = false
                }
            }
        })

        viewModel.getResponse().observe(this, Observer {
            // Cleared on any response, including a failed one, so onStart will then read the
            // stored user JSON.
            isfirstTimeActivityLaunched = false

            if (it?.status == 200 && it?.data != null) {
                tv_user_name.text = it.data?.name
                tv_user_email.text = it.data?.email
                // Serialized before the prefix is stripped below, so the stored thumbnail keeps
                // its data URI prefix, and onStart strips it again.
                val data = Gson().toJson(it.data)
                sharePreference?.edit()?.putString(Constant.USER_OBJECT, data)?.commit()
                if (it.data!!.profileThumbnailString == null) {
                    imgV_user_profile.setImageResource(R.drawable.defaultprofile)
                } else {
                    // Removes a JPEG or PNG data URI prefix so that only Base64 text reaches the
                    // decoder; Glide loads the decoded bytes as a bitmap.
                    val base64Image = it.data!!.profileThumbnailString.toString().replace("data:image/jpeg;base64,", "").replace("data:image/png;base64,", "")
                    it.data!!.profileThumbnailString = base64Image
                    val decodedString = Base64.decode(base64Image, Base64.DEFAULT)
                    Glide.with(this).asBitmap().load(decodedString).into(imgV_user_profile)
                }

            } else {
                // Shown for any non-200 status or missing data; the stored user JSON is left
                // unchanged.
                tv_user_name.text = "N/A"
                tv_user_email.text = "N/A"
            }
        })
    }

    override fun onPause() {
        super.onPause()
        Log.i("DrawerActivity::::::", "onPause")
    }

    override fun onRestart() {
        super.onRestart()
        Log.i("DrawerActivity::::::", "onRestart")
    }

    override fun onStart() {
        super.onStart()

        // Skipped on the first start, because the profile response has not yet refreshed the
        // stored user data.
        if (isfirstTimeActivityLaunched.not()) {
            val data = sharePreference?.getString(Constant.USER_OBJECT, "")
            val dataObj = Gson().fromJson<Data>(data, Data::class.java)
            val navheaderView = nav_view.getHeaderView(0)
            // Looked up again from the header instead of using the field; the local name shadows
            // the field in this block.
            val imgV_user_profile: ImageView = navheaderView.findViewById(R.id.imgV_user_profile)
            val thumbnail = dataObj?.profileThumbnailString

            // The literal "null" is rejected along with null and empty values, so only a real
            // Base64 string is decoded.
            if (thumbnail != null && thumbnail != "null" && thumbnail.isNotEmpty()) {
                Log.i("Drawer image_String::", "image_String called")
                val base64Image = thumbnail.replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", "")
                val decodedString = Base64.decode(base64Image, Base64.DEFAULT)
                Glide.with(this).asBitmap().load(decodedString).into(imgV_user_profile)
            }


        }
        Log.i("DrawerActivity::::::", "onStart")

    }

    override fun onStop() {
        super.onStop()
        Log.i("DrawerActivity", "onStop Callll:::")

    }

    override fun onResume() {
        super.onResume()
        Log.i("DrawerActivity", "onResume Callll:::")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reset so that a new instance of this activity again waits for a profile response before
        // onStart reloads the image.
        isfirstTimeActivityLaunched = true
        // Dismissed here so the version dialog window does not outlive the activity.
        versionDialog.dismiss()
        Log.i("DrawerActivity", "onDestroy Callll:::")

    }
}
