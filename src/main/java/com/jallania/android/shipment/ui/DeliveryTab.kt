/*
 * Shows the delivery end of a shipment. onCreateView inflates the layout and binds two text views,
 * which must happen before onViewCreated reads them. onViewCreated then fills them from the last
 * entry in the shipment's stage list.
 */
package com.jallania.android.shipment.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jallania.Model.ShipmentObject
import com.jallania.android.R

import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("ValidFragment")
class DeliveryTab(var shipmentData: ShipmentObject) : Fragment() {
    // Lets the system recreate it, as PickUpTab.
    constructor() : this(ShipmentObject())
    private lateinit var destName: TextView
    private lateinit var state_Time: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = LayoutInflater.from(context).inflate(R.layout.deliverytab, null)
        destName = rootView.findViewById(R.id.destinationname)
        state_Time = rootView.findViewById(R.id.state)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // For an empty list, lastIndex is -1, so getOrNull returns null and "NA" shows. The same
        // happens for a null list, because the safe call skips the argument.
        destName.text = shipmentData.shipmentStages?.getOrNull(shipmentData.shipmentStages!!.lastIndex)?.hub?.name ?: "NA"
        // Otherwise the state view keeps its layout text.
        if (shipmentData.shipmentStages?.getOrNull(shipmentData.shipmentStages!!.lastIndex)?.status == "AT") {
            val time = shipmentData.shipmentStages?.getOrNull(shipmentData.shipmentStages!!.lastIndex)?.arrivalTime ?: 0L
            // Zero stands for a missing time, so nothing is shown.
            if (time != 0L) {
                val formatter = SimpleDateFormat("dd-MM-yyyy hh:mm a")
                // Date reads the value as epoch milliseconds.
                val date = Date(time)
                val formattedTime = formatter.format(date)
                state_Time.text = "Arrived At : $formattedTime"
            }
        }
    }
}
