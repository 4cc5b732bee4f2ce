/*
 * Launch screen that decides whether a stored session can skip login. onCreate turns on crash
 * reporting, reads the stored token, builds the dialogs and the LoginViewModel, then starts the
 * token and version checks. The replies arrive through LiveData observers registered in
 * observerToken. The observers are registered after the requests start, and LiveData hands an
 * already-set value to an observer once it becomes active, so an early reply is still seen. With a
 * token, a blocking progress dialog stays up until the outcome opens DrawerActivity or puts
 * LoginFragment in the container; without one, login shows at once.
 */
package com.jallania.android

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.jallania.android.auth.model.ApiResponse
import com.jallania.android.auth.model.ModuleResponse
import com.jallania.android.auth.ui.LoginFragment
import com.jallania.android.auth.ui.VersionDialog
import com.jallania.android.auth.ui.viewmodel.LoginViewModel
import com.jallania.android.constant.Constant

import io.fabric.sdk.android.Fabric

class MainActivity : AppCompatActivity() {
    /**
     * Default preferences, holding the "token", "version" and Constant.MODULE_LIST keys used here.
     */
    lateinit var sharedPreference: SharedPreferences

    lateinit var versionDialog: VersionDialog

    lateinit var viewModel: LoginViewModel

    lateinit var progressDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.i("MainActivty","onCreate Callll:::")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        val core = CrashlyticsCore.Builder()
                .disabled(false)
                .build()
        Fabric.with(this, Crashlytics.Builder().core(core).build())

        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)

        // Gives "" when no token is stored; validate tests whether the key exists, not this value.
        val token = sharedPreference.getString("token", "")

        // Written as true on every create, before any version reply arrives.
        sharedPreference.edit().putBoolean("version", true).commit()

        versionDialog = VersionDialog(this, savedInstanceState)

        // Scoped to this activity, so the same instance is observed below and survives
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // Created for every launch but shown only by validate, when a token exists.
        progressDialog = ProgressDialog(this)

        // Runs before observerToken, so the token request may already be in flight when its
        // observer attaches.
        validate(token)

        // 525 is sent as the version; the reply code comes back through getVersionResponse.
        viewModel.validateVersion(525)

        // The token is handed on for the module list request made after a 200 token check.
        observerToken(viewModel, token!!)
    }

    private fun observerToken(viewModel: LoginViewModel, token: String) {
        // On 200 the cached module list decides the path: go straight to DrawerActivity, or fetch
        // the list first and let its observer navigate. Any other status drops the token, so the
        // next launch starts at login. No reply at all keeps the token and shows login.
        viewModel.getResponse().observe(this, Observer<ApiResponse> { response ->
            if (response != null) {
                if (response.status == 200) {
                    // A list cached by an earlier run skips the network fetch entirely.
                    if (sharedPreference.contains(Constant.MODULE_LIST)) {
                        progressDialog.dismiss()
                        val intent = Intent(this@MainActivity, DrawerActivity::class.java)
                        startActivity(intent)
                    } else
                        viewModel.getModuleList(token)

                } else {
                    progressDialog.dismiss()
                    Toast.makeText(this@MainActivity, response.error, Toast.LENGTH_SHORT).show()
                    // With the key gone, validate sends the next launch straight to login.
                    sharedPreference.edit().remove("token").commit()
                    supportFragmentManager.beginTransaction().replace(R.id.container, LoginFragment.newInstance()).commitNow()
                }
            } else {
                progressDialog.dismiss()
                supportFragmentManager.beginTransaction().replace(R.id.container, LoginFragment.newInstance()).commitNow()
            }
        })

        // The version reply is handled apart from the token flow, so the dialog can appear over
        // either DrawerActivity's launch or the login screen.
        viewModel.getVersionResponse().observe(this, Observer<String> { t ->
            when (t) {
                "200" -> Log.i("version:", "ok")
                "300" -> {
                    versionDialog.dialogBuilder.setTitle("Update Available")
                    versionDialog.show()
                    // For "300" the positive button stays usable; any code other than 200, 300 or
                    // 500 disables it below.
                    versionDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
                }
                "500" -> Log.i("vesion:", "network error")
                else -> {
                    versionDialog.dialogBuilder.setTitle("App version in no longer supported Please Update")
                    versionDialog.show()
                    versionDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
                }
            }
        })

        // The safe call means no module list observer is registered when the LiveData is null.
        viewModel.moduleListLiveData?.observe(this, Observer<ModuleResponse> {
            Log.i("modulelist:", "$it")
            if (it?.status == 200) {
                progressDialog.dismiss()
                // The set holds one element, the text form of data; for example, data printing as
                // "[a, b]" is stored as {"[a, b]"}.
                val set: MutableSet<String> = mutableSetOf("${it?.data}")
                sharedPreference.edit().putStringSet(Constant.MODULE_LIST, set).commit()
                val intent = Intent(this@MainActivity, DrawerActivity::class.java)
                startActivity(intent)
            } else {
                // A failed or refused list leaves the token in place and shows login.
                Log.i("modulelist:", "${it?.error}")
                progressDialog.dismiss()
                it?.error?.let { e -> Toast.makeText(this@MainActivity, e.toString(), Toast.LENGTH_SHORT).show() }
                supportFragmentManager.beginTransaction().replace(R.id.container, LoginFragment.newInstance()).commitNow()
            }
        })
    }

    /**
     * The progress dialog cannot be cancelled. It is dismissed once the token check or the module
     * list has an outcome, or at destroy.
     */
    fun validate(token: String) {
        // Key presence decides, so a stored empty string still goes to validateToken.
        if (sharedPreference.contains("token")) {
            viewModel.validateToken(token)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
        } else {
            Log.i("MainActivty", "token  not found")

            // commitNow applies the replacement synchronously, before validate returns.
            supportFragmentManager.beginTransaction().replace(R.id.container, LoginFragment.newInstance()).commitNow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("MainActivty","onDistroy Callll:::")
        // Dismissed here so the dialog windows do not outlive the activity.
        versionDialog.dialog.dismiss()
        progressDialog.dismiss()
    }

    /**
     * These lifecycle overrides only log and defer to the superclass.
     */
    override fun onPause() {
        super.onPause()
        Log.i("MainActivty","onPause Callll:::")
    }

    override fun onStart() {
        super.onStart()
        Log.i("MainActivty","onStart Callll:::")
    }

    override fun onStop() {
        super.onStop()
        Log.i("MainActivty","onStop Callll:::")
    }

    override fun onResume() {
        super.onResume()
        Log.i("MainActivty","onResume Callll:::")
    }

    override fun onRestart() {
        super.onRestart()
        Log.i("MainActivty","onRestart Callll:::")
    }
}
