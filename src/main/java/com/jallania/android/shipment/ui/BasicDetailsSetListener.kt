/*
 * Opens a contact dialog for one shipment when its row is clicked, choosing between two layouts.
 * If the shipment has no driver number or name and neither the fleet owner nor the forwarding
 * agent has contacts, a no-contacts layout is shown with only a close button. Otherwise the call
 * layout is inflated, and its driver, forwarding-agent and owner sections are each either filled
 * in with a dial button or hidden. Each dial button opens the phone dialer with that number
 * through the application context of the adapter's view group.
 */
package com.jallania.android.shipment.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.jallania.Model.ShipmentObject
import com.jallania.android.R

class BasicDetailsSetListener(private val adapter: ShipmentListAdapter, private val shipment: ShipmentObject):View.OnClickListener{
    override fun onClick(v: View?) {
        // All four checks must hold for the no-contacts dialog. For example, a driver with a name
        // but no number, plus empty owner and agent contact lists, fails the name check and goes
        // to the call dialog, where every section is then hidden.
        if(shipment.fleetInfo.driver?.mobileNumber== null && shipment.fleetInfo.driver?.name == null
                && (shipment.fleetInfo.fleetOwner?.contacts.isNullOrEmpty())&& (shipment.fleetInfo.forwardingAgent?.contacts.isNullOrEmpty())){
            val builder = AlertDialog.Builder(adapter.context)
            val inflater = LayoutInflater.from(adapter.context)
            // Passing the adapter's view group with attachToRoot false lets the layout take its
            // parameters from that parent without being added to it; the dialog hosts it instead.
            val noContactsView = inflater.inflate(R.layout.nocontacts_calllayout,adapter.viewgroup,false)
            val cancelButton = noContactsView.findViewById<ImageButton>(R.id.closecall_button)


            builder.setView(noContactsView)
            val dialog = builder.create()
            dialog.show()
            // Registered after show(); the listener captures dialog so the close button cancels
            // this dialog.
            cancelButton.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    dialog.cancel()
                }

            })
        } else {
            //call ------------------------------------------------------------------------------------------------------------------
            val builder = AlertDialog.Builder(adapter.context)
            val inflater = LayoutInflater.from(adapter.context)
            val view = inflater.inflate(R.layout.call_layout,adapter.viewgroup,false)
            //for driver----
            val driverName = view.findViewById<TextView>(R.id.driver_name)
            val driverPhoneNo = view.findViewById<TextView>(R.id.driver_phoneno)
            val driverCall = view.findViewById<ImageButton>(R.id.driver_callbutton)
            val driverTV = view.findViewById<TextView>(R.id.driver_textview)
            //-----------------------------------------------------------------------------------------------------------------------
            //for forwarding agent
            val nameFA = view.findViewById<TextView>(R.id.forwardingagent_name)
            val phoneFA = view.findViewById<TextView>(R.id.forwardingagent_phoneno)
            val callFA = view.findViewById<ImageButton>(R.id.forwardingagent_callbutton)
            val callFATV = view.findViewById<TextView>(R.id.forwardingagent_textview)
            //----------------------------------------------------------------------------------------------------------------------
            //For owner
            val nameOW = view.findViewById<TextView>(R.id.owner_name)
            val phoneOW = view.findViewById<TextView>(R.id.owner_phoneno)
            val callOW = view.findViewById<ImageButton>(R.id.owner_callbutton)
            val callOWTV = view.findViewById<TextView>(R.id.owner_textview)
            //-----------------------------------------------------------------------------------------------------------------------
            //close button
            val closeButton = view.findViewById<ImageButton>(R.id.close_button)
            // The dialog is created before its content view is set so the close listener can
            // capture it; setView is called at the end, before show.
            val dialog = builder.create()
            closeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.cancel()
                }
            })
            //-----------------------------------------------------------------------------------------------------------------------
            //driver
            if(shipment.fleetInfo?.driver?.mobileNumber != null){
                // Only the number decides whether the driver section shows; a missing name is
                // displayed as NA.
                driverName.text = shipment.fleetInfo?.driver?.name ?: "NA"
                driverPhoneNo.text = shipment.fleetInfo?.driver?.mobileNumber.toString()
                driverCall.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The number is read again from the shipment when the button is tapped
                        // rather than taken from the text view.
                        val number = shipment.fleetInfo?.driver?.mobileNumber.toString()
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + number)
                        // The activity is started from the application context, which is not an
                        // activity, so Android requires the new-task flag here.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        adapter.viewgroup.context.applicationContext.startActivity(intent)
                    }
                })
            } else {
                // Like the sections below, a driver without a number is hidden.
                driverName.visibility = View.GONE
                driverPhoneNo.visibility = View.GONE
                driverCall.visibility = View.GONE
                driverTV.visibility = View.GONE
            }
            //forwarding agent
            if(!shipment.fleetInfo?.forwardingAgent?.contacts.isNullOrEmpty()){
                nameFA.text = shipment.fleetInfo?.forwardingAgent?.name?: "NA"
                phoneFA.text = shipment.fleetInfo.forwardingAgent?.contacts?.get(0)?.mobileNumber.toString()
                callFA.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val number = shipment.fleetInfo?.forwardingAgent?.contacts?.get(0)?.mobileNumber.toString()
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + number)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        adapter.viewgroup.context.applicationContext.startActivity(intent)
                    }

                })
            } else {
                // Hiding the label as well as the name, number and button removes the whole agent
                // block from the layout.
                nameFA.visibility = View.GONE
                phoneFA.visibility = View.GONE
                callFA.visibility = View.GONE
                callFATV.visibility = View.GONE

            }

            //forwarding agent
            //owner
            if(!shipment.fleetInfo?.fleetOwner?.contacts.isNullOrEmpty()){
                nameOW.text = shipment.fleetInfo.fleetOwner?.name?: "NA"
                phoneOW.text = shipment.fleetInfo.fleetOwner.contacts?.get(0)?.mobileNumber?.toString()
                callOW.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        val number = shipment.fleetInfo?.fleetOwner?.contacts?.get(0)?.mobileNumber.toString()
                        val intent = Intent(Intent.ACTION_DIAL)
                        intent.data = Uri.parse("tel:" + number)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        adapter.viewgroup.context.applicationContext.startActivity(intent)
                    }

                })
            }else {
                nameOW.visibility = View.GONE
                callOW.visibility = View.GONE
                phoneOW.visibility = View.GONE
                callOWTV.visibility = View.GONE
            }

            //owner
            //setting view
            dialog.setView(view)
            // Showing after setView makes the filled-in call layout the dialog's content.
            dialog.show()
        }
    }
}
