/*
 * Handles the EDD dialog's Cancel button: puts back the eddupto hint and dismisses eddDialog,
 * leaving epoch and time as they are.
 */
package com.jallania.android.shipment.ui

import android.content.DialogInterface

class CalendarCancelListener(private val host: CalendarDialogClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        host.fragment.eddupto.hint = ("Edd Upto")
        host.fragment.eddDialog.dismiss()
    }
}
