/*
 * Opens the EDD date dialog when its view is clicked. It inflates a calendar layout into fragment
 * fields, presets fragment.time from the calendar's date, and wires the OK, date-change and Cancel
 * listeners. Each of those listeners reaches the fragment back through this object.
 */
package com.jallania.android.shipment.ui

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.RelativeLayout

import com.jallania.android.R

import java.text.SimpleDateFormat
import java.sql.Date

public class CalendarDialogClickListener
    (val fragment: ShipmentFragment,
     val layoutInflater: LayoutInflater,
     val container: ViewGroup?) : View.OnClickListener
{


    override fun onClick(v: View?) {


        // Casting fragment.context throws if the fragment has no context, so a click must come
        // while it is attached.
        var builder: AlertDialog.Builder = AlertDialog.Builder(fragment.context as Context)

        builder.setTitle("Edd Upto")
        fragment.relative_layout =
                layoutInflater.inflate(R.layout.calenderview, container, false) as RelativeLayout

        // The layout must have the CalendarView as child 0, or this cast throws
        // ClassCastException.
        fragment.calender_view = fragment.relative_layout.getChildAt(0) as CalendarView

        builder.setView(fragment.relative_layout)

        fragment.eddDialog = builder.create()

        // container is asserted non-null here, so building this listener with a null container
        // makes every click throw.
        container!!.removeView(fragment.relative_layout)



        val dateFormat: SimpleDateFormat = SimpleDateFormat("d/M/yyyy")

        // Preset to the calendar's current date, day first as a pick writes it, so OK without a
        // pick still fills the field.
        var dateString: String = dateFormat.format(Date(fragment.calender_view.getDate()))

        fragment.time = dateString

        builder.setPositiveButton("OK",CalendarOkListener(this))
        fragment.calender_view.setOnDateChangeListener(CalendarDateChangeListener(this))
        // The listeners are attached before show(), so the first pick and both buttons already act
        // on this dialog.
        builder.setNegativeButton("Cancel", CalendarCancelListener(this)).show()


    }
}
