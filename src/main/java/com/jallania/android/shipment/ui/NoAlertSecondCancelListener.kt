/*
 * Closes the dialog it was built with by cancelling it on any click.
 */
package com.jallania.android.shipment.ui

import android.app.AlertDialog
import android.view.View

class NoAlertSecondCancelListener(private val dialog : AlertDialog): View.OnClickListener{
    override fun onClick(v: View?) {
        dialog.cancel()
    }

}
