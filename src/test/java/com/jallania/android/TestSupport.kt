package com.jallania.android

import android.os.Looper
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import com.jallania.backend.BackendServer
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the job tests: the replacement backend runs in-process (started before any app class
 * reads its base URL) and is reloaded from its seed before each test.
 */
abstract class BackendTest {
    val server: BackendServer = BackendServer.shared()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** Another sandbox (e.g. another graphics mode) has its own server: point the app at this one. */
    @Before
    fun resetBackend() {
        System.setProperty("jallania.backend", server.url)
        server.reset()
    }

    /** Stores a token of the seeded user (Asha, of JAL001 unless another org is given). */
    fun signIn(user: String = ASHA, org: String? = JAL001, modules: String? = null) {
        prefs.edit().putString("token", server.tokenFor(user, org)).commit()
        if (modules != null) prefs.edit().putStringSet("moduleList", mutableSetOf(modules)).commit()
    }

    companion object {
        const val ASHA = "a1000000-0000-4000-8000-000000000001"
        const val JAL001 = "b2000000-0000-4000-8000-000000000001"
        const val NRT002 = "b2000000-0000-4000-8000-000000000002"
    }
}

/** Runs the main looper until [condition] holds: Retrofit delivers its replies there. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(10)
    }
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

fun <T : View> FragmentActivity.view(id: Int): T = findViewById(id)

fun <T : View> Fragment.view(id: Int): T = view!!.findViewById(id)
