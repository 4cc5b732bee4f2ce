/*
 * Shows the given dialog on click, then stretches its window to match the parent in width and
 * height.
 */
package com.jallania.android.shipment.ui

import android.support.v7.app.AlertDialog
import android.view.View
import android.view.WindowManager

class ShowAlertClickListener(private val alert: AlertDialog) : View.OnClickListener {
    override fun onClick(p0: View?) {
        alert.show()
        alert.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
}
