/*
 * Launches MainActivity with no stored token and checks that the container shows LoginFragment. It
 * then runs the main looper until the replacement backend has logged the app's version-check GET,
 * or times out after ten seconds.
 */
package com.jallania.android

import com.jallania.android.auth.ui.LoginFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest : BackendTest() {
    @Test
    fun launchWithoutTokenShowsLoginAndChecksVersion() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is LoginFragment)
        waitUntil { server.requests.any { it.startsWith("GET /android-version-validator") } }
    }
}
