package com.jallania.android

import android.content.Context
import android.net.Uri
import android.support.customtabs.CustomTabsIntent

/**
 * Opens the web app in a Custom Tab.
 */
class WebApp {
    companion object {
        fun openTab(context: Context, url: String) {
            CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
        }
    }
}
