package com.jallania.android.shipment.ui

import android.content.DialogInterface

import java.text.SimpleDateFormat

class CalendarOkListener(private val  host: CalendarDialogClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Copies whatever fragment.time last held: the preset date or the last picked day. The
        // epoch is set to that day, so the filter uses the day shown.
        host.fragment.eddupto.setText(host.fragment.time)
        host.fragment.epoch = SimpleDateFormat("d/M/yyyy").parse(host.fragment.time).time
        host.fragment.edd_From = "0"
        host.fragment.eddDialog.dismiss()
    }
}
