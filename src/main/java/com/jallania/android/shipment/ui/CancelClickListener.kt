/*
 * Cancels the given dialog on click, which runs any cancel listener it has.
 */
package com.jallania.android.shipment.ui

import android.support.v7.app.AlertDialog
import android.view.View

class CancelClickListener(private val alert: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        alert.cancel()
    }
}
