/*
 * Shows one shipment's alerts as RecyclerView rows, one row per entry in its alerts list. Each
 * bound row shows the alert's description and formatted creation time. Rows whose status is OPEN
 * also show a button that passes the alert and the shipment's uuid to the activity-scoped
 * ViewModelShipment's snoozealert.
 */
package com.jallania.android.shipment.ui

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.jallania.Model.ShipmentObject
import com.jallania.android.R
import com.jallania.android.shipment.viewmodel.ViewModelShipment

import java.text.SimpleDateFormat
import java.util.Date

class AlertRecyclerAdapter(context: Context, alertlist: ShipmentObject, private var shipmentno: Int) : RecyclerView.Adapter<AlertRecyclerAdapter.ViewHolder>()
{
    private var alertlist: ShipmentObject = ShipmentObject()
     var context: Context
    init
    {
        this.context=context
        // the initial placeholder object is emptied before the given one replaces it
        this.alertlist?.alerts=ArrayList()
        this.alertlist=alertlist
    }
    override fun getItemCount(): Int {
        // A null object or null alerts list gives zero rows.
        return alertlist?.alerts?.size?:0
    }

     var inflater: LayoutInflater = LayoutInflater.from(context)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view=inflater.inflate(R.layout.alertdialog_recyclerview,parent,false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text=alertlist.alerts[position].description.toString()
        // createdAt is read as epoch milliseconds and shown on a 12-hour clock with AM/PM and a
        // two-digit year, in the device's default time zone.
        val format= SimpleDateFormat("hh:mm a , dd/MM/yy")
          // The context must be a FragmentActivity or this cast throws; the provider returns the
          // activity's same ViewModel on each bind.
          val viewmodel=ViewModelProviders.of(context as FragmentActivity).get(ViewModelShipment::class.java)
        if(alertlist.alerts[position].createdAt!=null)
        {  var date= format.format(Date(alertlist.alerts[position].createdAt.toLong()))
        holder.issue_date.text=" ${date}"
        }
        else holder.issue_date.text=""
        // The match is exact and case-sensitive, so "open" leaves the button hidden.
        if(alertlist.alerts[position].status == "OPEN") {
            holder.button.visibility= View.VISIBLE
            holder.button.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View?) {

                    // The position is captured when the row is bound, not when it is clicked.
                    viewmodel.snoozealert(alertlist.alerts[position],alertlist.uuid,context)
                }

            })
        }
        else {
            // Recycled holders must be reset here, or a button from an earlier OPEN row would stay
            // visible; INVISIBLE keeps its layout space.
            holder.button.visibility= View.INVISIBLE
        }


    }
    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view)
    {
        val title: TextView
        val issue_date: TextView
        val button: Button
        init{
            title=view.findViewById(R.id.title)
            issue_date=view.findViewById(R.id.issue_time)
            button=view.findViewById(R.id.okay_button)
            button.visibility=View.INVISIBLE
        }
    }

}
