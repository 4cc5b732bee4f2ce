/*
 * Applies the range dialog's Set button. It joins the start and end texts into a summary shown in
 * shipmenttext, then parses each end into epoch milliseconds kept as a string. rangeDialog is
 * dismissed only when both parses succeed; otherwise a toast asks to try again.
 */
package com.jallania.android.shipment.ui

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.Toast

import java.text.SimpleDateFormat

class SetShipmentDateListener(private val host: TimeRangeClickListener, private val rangeDialog: AlertDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The summary is written before parsing, so it shows the typed range even when the parse
        // below fails.
        host.fragment.shipmentDate =
                host.fragment.fromtext.text.toString() + "~" + host.fragment.totext.text.toString()
        host.fragment.shipmenttext.setText(host.fragment.shipmentDate)
        try {
            // Text that does not match the pattern, or an empty field, throws into the catch. If
            // only the end fails, shipment_From is already updated.
            host.fragment.shipment_From = SimpleDateFormat("dd/MM/yy ~ HH:mm").parse(host.fragment.fromtext.text.toString()).time.toString()
            host.fragment.shipment_To = SimpleDateFormat("dd/MM/yy ~ HH:mm").parse(host.fragment.totext.text.toString()).time.toString()
            rangeDialog.dismiss()


        } catch (e: Exception) {
            Toast.makeText(host.fragment.context, "Try Again", Toast.LENGTH_SHORT).show()
        }
    }
}
