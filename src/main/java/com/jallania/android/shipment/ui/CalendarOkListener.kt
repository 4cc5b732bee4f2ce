package com.jallania.android.shipment.ui

import android.content.DialogInterface

class CalendarOkListener(private val  host: CalendarDialogClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Copies whatever fragment.time last held: the preset date or the last picked day.
        host.fragment.eddupto!!.setText(host.fragment.time)
        host.fragment.alertcancel!!.dismiss()
    }
}
