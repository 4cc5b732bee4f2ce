/*
 * Cancels the given alert dialog when the view it is attached to is clicked.
 */
package com.jallania.android.shipment.ui

import android.app.AlertDialog
import android.view.View

class NoAlertFirstCancelListener(private val dialog : AlertDialog ):View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.cancel()
    }
}
