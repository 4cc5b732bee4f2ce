/*
 * Builds and shows the shipment range dialog on click. It inflates a scroll view holding a
 * calendar, a time picker and start/end texts, stores these views on the fragment and attaches one
 * listener to each. The date and time listeners share three Ref.IntRef cells holding the picked
 * start day, so a time change can rebuild the start text. Set turns both texts into epochs; Cancel
 * clears the whole range.
 */
package com.jallania.android.shipment.ui

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TimePicker

import com.jallania.android.R

import kotlin.jvm.internal.Ref

class TimeRangeClickListener(val fragment: ShipmentFragment, private val container: ViewGroup?) :
    View.OnClickListener {
    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(fragment.context as Context)
        val rangeDialog = builder.create()
        val layout = LayoutInflater.from(fragment.context).inflate(R.layout.shipmentcalender, container, false)
        val scrollView = layout as ScrollView
        // The layout must be a ScrollView whose first child is a RelativeLayout, with the
        // CalendarView at index 0 and the TimePicker at index 1; any other order makes these casts
        // throw.
        val child = scrollView.getChildAt(0)
        val relative = child as RelativeLayout
        val calendar = relative.getChildAt(0)
        fragment.calendershipment = calendar as CalendarView
        val timepicker = relative.getChildAt(1)
        fragment.shipmenttimepicker = timepicker as TimePicker
        // fromtext and totext are looked up by id, so unlike the calendar and picker they may sit
        // anywhere in the RelativeLayout.
        fragment.fromtext = relative.findViewById(R.id.fromtext)
        fragment.totext = relative.findViewById(R.id.totext)
        builder.setView(scrollView)

        // The selected start date is shared between the date and time listeners
        val calender_year = Ref.IntRef()
        val calender_month = Ref.IntRef()
        val calender_dayof_month = Ref.IntRef()

        fragment.calendershipment.setOnDateChangeListener(TimeRangeDateChangeListener(this, calender_year, calender_month, calender_dayof_month))
        fragment.fromtext.setOnClickListener(FromTextClickListener(this))


        fragment.totext.setOnClickListener(ToTextClickListener(this))

        // The Refs are passed in day, month, year order here but year, month, day order to the
        // date listener; each constructor names them to match.
        fragment.shipmenttimepicker.setOnTimeChangedListener(TimeChangedListener(this,calender_dayof_month,calender_month,calender_year))

        // Cancel clears the range, including the filter's shipmentDate, instead of only closing
        // the dialog.
        builder.setNegativeButton("Cancel", ClearShipmentListener(this, rangeDialog))

        builder.setPositiveButton("Set", SetShipmentDateListener(this, rangeDialog))
        builder.show()
    }

}
