package com.jallania.android.auth.ui

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import com.jallania.android.MainActivity

/**
 * The app-version dialog of the launch screen, with the same buttons as DrawerActivity's: Skip
 * stores version=false, Update opens the store listing. The caller sets the title on dialogBuilder
 * before show().
 */
class VersionDialog(val activity: MainActivity, val savedInstanceState: Bundle?) {
    val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(activity)
    lateinit var dialog: AlertDialog

    init {
        dialogBuilder.setCancelable(false)
        dialogBuilder.setPositiveButton("Skip", DialogInterface.OnClickListener { di, i ->
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("version", false).commit()
            dialog.cancel()
        })
        dialogBuilder.setNegativeButton("Update", DialogInterface.OnClickListener { di, i ->
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.jallania.android")), savedInstanceState)
            } catch (anfe: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.jallania.android")), savedInstanceState)
            }
        })
        dialog = dialogBuilder.create()
    }

    /**
     * Rebuilds the dialog from the builder, so the title set last is shown.
     */
    fun show() {
        dialog = dialogBuilder.create()
        dialog.show()
    }
}
