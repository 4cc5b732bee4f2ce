/*
 * Reacts to a click by putting a fresh alert list adapter, built from alertList and the shared
 * shipment number, into the recycler view and showing the alert dialog. The new adapter is written
 * into the shared reference, so code holding the same Ref sees it. Each click also rebinds the
 * dialog's three buttons: got and close cancel the dialog, while view swaps in an adapter built
 * from shipment.
 */
package com.jallania.android.shipment.ui

import android.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import com.jallania.Model.ShipmentObject
import kotlin.jvm.internal.Ref

class AlertDialogSetListener(
    private val adapter: ShipmentListAdapter,
    private val alertAdapter: Ref.ObjectRef<AlertRecyclerAdapter>,
    private val alertList: ShipmentObject,
    private val shipmentNoArray: Ref.IntRef,
    private val recyclerView: RecyclerView,
    private val dismissAlert: AlertDialog,
    private val gotButton: Button,
    private val viewButton: Button,
    private val shipment: ShipmentObject,
    private val closeButton: ImageButton
): View.OnClickListener {
    override fun onClick(v: View?) {
        alertAdapter.element = (AlertRecyclerAdapter(
            adapter.context,
            alertList,
            shipmentNoArray.element
        ))
        recyclerView.adapter = alertAdapter.element
        dismissAlert.show()

        gotButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAlert.cancel()


            }

        })
        viewButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                alertAdapter.element = (AlertRecyclerAdapter(
                    adapter.context,
                    shipment,
                    shipmentNoArray.element
                ))
                recyclerView.adapter = alertAdapter.element
                // The dialog stays open here; the list adapter, not the alert adapter, is told to
                // refresh.
                adapter.notifyDataSetChanged()

            }

        })
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissAlert.cancel()
            }

        })
    }
}
