package com.jallania.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallania.backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (not part of the test run): starts the replacement backend on a free
 * port, points the app at it, launches MainActivity under Robolectric and prints what it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = BackendServer.shared()
        println("Replacement backend: ${server.url}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { activity.viewModel.getVersionResponse().value != null }
        println("Version check answered: ${activity.viewModel.getVersionResponse().value}")
        println("The screen shows:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && (view.text.isNotEmpty() || view.hint != null))
            println("  ${view.javaClass.simpleName}: ${view.text.ifEmpty { "[" + view.hint + "]" }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
