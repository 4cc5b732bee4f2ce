/*
 * Displays the pickup stage of a shipment, taken as the first entry of shipmentStages: the origin
 * hub name, the arrival time, the loading end time and the departure time. onCreateView inflates
 * the layout and stores its views in lateinit fields, and onViewCreated reads those fields, so
 * onCreateView must run first. A missing time appears as an accent-coloured prompt that opens a
 * dialog with a calendar and a time picker. The chosen value changes only the label's text and is
 * never written back into shipmentData. Departure can be entered only after an arrival time
 * exists; otherwise it reads "N/A".
 */
package com.jallania.android.shipment.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import com.jallania.Model.ShipmentObject
import com.jallania.android.R

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Lint objects to fragments that take constructor arguments, and this one receives its shipment
 * through the constructor. The no-argument constructor lets the system recreate it, with an empty
 * shipment, until UpdateDialog replaces it on the next tab pick.
 */
@SuppressLint("ValidFragment")
class PickUpTab(var shipmentData : ShipmentObject) : Fragment() {
    constructor() : this(ShipmentObject())

    private lateinit var origin_Name : TextView
    private lateinit var  state_Time : TextView
    private lateinit var loadingImage : ImageView
    private lateinit var loadingTime : TextView
    private lateinit var departureTime : TextView
    /**
     * The layout is inflated with no parent, so its root layout params are not resolved against
     * the container. The views stored here are the ones onViewCreated fills in.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.pickuptab , null)
        origin_Name = view.findViewById(R.id.pickup_Text)
        state_Time = view.findViewById(R.id.state_Text)
        loadingImage = view.findViewById(R.id.loading_image)
        loadingTime = view.findViewById(R.id.loading_Text)
        departureTime = view.findViewById(R.id.departed_Text)
        return view

    }

    /**
     * Each row falls back to a placeholder or an input prompt when the first stage, or its field,
     * is absent. An empty stage list behaves the same as a stage with no values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Origin HUb Name
        origin_Name.text = shipmentData.shipmentStages?.getOrNull(0)?.hub?.name?.toString() ?: "NA"

        //State time updation
        val stateTime : Long = shipmentData.shipmentStages?.getOrNull(0)?.arrivalTime ?: 0

        // A missing stage and an arrivalTime of 0 both become 0 through the elvis operator, so
        // both count as not arrived. That same stateTime later decides whether departure can be
        // set.
        if (stateTime != 0L){
                // The pattern uses a 12-hour clock with an AM/PM marker, in the device's default
                // locale and time zone. A value of 0 never reaches this line.
                val reachedTime  = SimpleDateFormat("dd-MM-yyyy hh:mm a").format(Date(stateTime))
                    state_Time.text = reachedTime

        }
            else{
                state_Time.text = "SET ETA | MARK ARRIVED"
                state_Time.setTextColor(resources.getColor(R.color.colorAccent))

                // This first click only builds the dialog and registers a new listener that shows
                // it. The dialog itself opens on a later click.
                state_Time.setOnClickListener {
                        var date = ""
                        val alertDialogue = AlertDialog.Builder(context).create()
                        //INFLATE THE VIEW
                        val iflater  = LayoutInflater.from(context)
                        val view = iflater.inflate(R.layout.loadingcalender, null)

                        //Getting ids from XML
                        val timePicker = view.findViewById<TimePicker>(R.id.loadingtimepicker)
                        val calendarView = view.findViewById<CalendarView>(R.id.loadingcalender)
                        val cancelButton = view.findViewById<Button>(R.id.loading_cancel_button)
                        val setButton =  view.findViewById<Button>(R.id.loading_set_button)

                        alertDialogue.setView(view)
                        state_Time.setOnClickListener {
                            alertDialogue.show()
                        }

                        cancelButton.setOnClickListener {
                            alertDialogue.dismiss()
                        }

                        // CalendarView reports months from zero, hence the +1. Year Y, month 2,
                        // day 5 gives "5/3/Y". If no day is tapped, date stays empty and only the
                        // time is shown.
                        calendarView.setOnDateChangeListener { view, year, month, dayOfMonth -> date = "$dayOfMonth/${month + 1}/$year"

                        }
                        setButton.setOnClickListener {
                            // TimePicker.hour and minute need API 23. On older devices the Set
                            // button closes the dialog without changing the label.
                            if (Build.VERSION.SDK_INT >= 23) {
                                // The hour is on the 24-hour scale and neither field is
                                // zero-padded. For example, hour 9 and minute 5 display as "9:5".
                                state_Time.text ="${date}  " + "${timePicker.hour}:"+"${timePicker.minute}"
                            }
                            alertDialogue.dismiss()
                        }
                    }
            }

        // Loading Time Updation
        val actualTimeEnd =  shipmentData.shipmentStages.getOrNull(0)?.actualActivityEndTime
        // A null actualActivityEndTime makes the loading row editable. Any non-null value,
        // including 0, is formatted as a timestamp in the else branch.
        if (actualTimeEnd ==null){
            loadingTime.text = "SET ELT"
            loadingTime.setTextColor(resources.getColor(R.color.colorAccent))
            // Each row has its own date variable, dialog and inflated view. Picks made in one
            // dialog therefore never affect another row.
            var date = ""
            val alertDialogue = AlertDialog.Builder(context).create()
            //INFLATE THE VIEW
            val iflater  = LayoutInflater.from(context)
            val view = iflater.inflate(R.layout.loadingcalender, null)

            //Getting ids from XML
            val timePicker = view.findViewById<TimePicker>(R.id.loadingtimepicker)
            val calendarView = view.findViewById<CalendarView>(R.id.loadingcalender)
            val cancelButton = view.findViewById<Button>(R.id.loading_cancel_button)
            val setButton =  view.findViewById<Button>(R.id.loading_set_button)

            alertDialogue.setView(view)
            loadingTime.setOnClickListener {
                alertDialogue.show()
            }

            cancelButton.setOnClickListener {
                alertDialogue.dismiss()
            }

            calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
                date = "$dayOfMonth/${month + 1}/$year"

            }
            setButton.setOnClickListener {
                if (Build.VERSION.SDK_INT >= 23) {
                    loadingTime.text ="${date}  " + "${timePicker.hour}:"+"${timePicker.minute}"
                }
                alertDialogue.dismiss()

            }
        }
        else{
            // The field is read again here, but the else branch already guarantees it is non-null,
            // so the let block always runs.
            val finalTime = shipmentData.shipmentStages.getOrNull(0)?.actualActivityEndTime
            val reachedTime  = SimpleDateFormat("dd-MM-yyyy hh:mm a")
            finalTime?.let { loadingTime.text = reachedTime.format(Date(it)) }

        }


        //Departure Time Updation
        val departTime : Long? = shipmentData.shipmentStages?.getOrNull(0)?.departureTime

        // Only null counts as missing for departure. A departureTime of 0 would be formatted as
        // the epoch rather than prompting for input.
        if (departTime != null){
            val finalTime = shipmentData.shipmentStages.getOrNull(0)?.departureTime
            val reachedTime  = SimpleDateFormat("dd-MM-yyyy hh:mm a")
            finalTime?.let { departureTime.text = reachedTime.format(Date(it)) }
        }
        else{
            // This uses the arrival value computed above. Without an arrival there is nothing to
            // depart from, so the row is plain black "N/A" text with no click handling.
            if (stateTime == 0L){
                departureTime.text = "N/A"
                departureTime.setTextColor(Color.BLACK)
            }
            else{
                departureTime.text = "SET"
                departureTime.setTextColor(resources.getColor(R.color.colorAccent))

                // The dialog is created once while the view is being set up, and later clicks
                // reuse it. Whatever was last picked in the calendar or time picker stays there
                // between openings.
                val alertDialogue = AlertDialog.Builder(context).create()
                //INFLATE THE VIEW
                val iflater  = LayoutInflater.from(context)
                val view = iflater.inflate(R.layout.loadingcalender, null)

                //Getting ids from XML
                val timePicker = view.findViewById<TimePicker>(R.id.loadingtimepicker)
                val calendarView = view.findViewById<CalendarView>(R.id.loadingcalender)
                val cancelButton = view.findViewById<Button>(R.id.loading_cancel_button)
                val setButton =  view.findViewById<Button>(R.id.loading_set_button)

                alertDialogue.setView(view)
                var date = ""
                departureTime.setOnClickListener {
                    alertDialogue.show()
                }

                cancelButton.setOnClickListener {
                    alertDialogue.dismiss()
                }

                calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
                    date = "$dayOfMonth/${month + 1}/$year"

                }
                setButton.setOnClickListener {
                    if (Build.VERSION.SDK_INT >= 23) {
                        departureTime.text ="${date}  " + "${timePicker.hour}:"+"${timePicker.minute}"
                    }
                    alertDialogue.dismiss()

                }

                // This registers the same show action as before. The listener set here replaces
                // the one registered earlier, so a click still opens the dialog once.
                departureTime.setOnClickListener {
                    alertDialogue.show()
                }
            }
        }


        }
}
