package com.jallania.android.shipment.ui

import android.content.DialogInterface
import android.support.v7.app.AlertDialog

class ClearShipmentListener(private val host: TimeRangeClickListener, private val rangeDialog: AlertDialog) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Clears the range: the summary text, the picked ends and the range in the filter.
        host.fragment.shipmenttext.setText("")
        host.fragment.shipment_From = null
        host.fragment.shipment_To = null
        host.fragment.filter.shipmentDate = null
        rangeDialog.dismiss()
    }
}
