package com.jallania.android.shipment.ui

import android.content.DialogInterface
import android.support.v7.app.AlertDialog

class ClearShipmentListener(private val host: TimeRangeClickListener, private val alertdismis: AlertDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Clears only the summary text. fromtext, totext, shipment_From and shipment_To keep their
        // values.
        host.fragment.shipmenttext!!.setText("")
        alertdismis.dismiss()
    }
}
