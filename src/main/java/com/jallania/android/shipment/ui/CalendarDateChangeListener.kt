/*
 * Records a day picked in the EDD calendar. It stores that day's epoch milliseconds at local
 * midnight and a day-first text in the fragment, for the OK button to apply.
 */
package com.jallania.android.shipment.ui

import android.annotation.SuppressLint
import android.widget.CalendarView

import java.text.SimpleDateFormat

class CalendarDateChangeListener(private val host : CalendarDialogClickListener) : CalendarView.OnDateChangeListener {
    @SuppressLint("SimpleDateFormat")
    override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {

        // CalendarView months are 0-based, so inc() gives the calendar month. For example, month
        // 2, day 7 becomes "3/7/..." and is parsed month-first to match the pattern.
        var dateSelected = SimpleDateFormat("MM/dd/yyyy").parse(month.inc().toString() + "/" + dayOfMonth.toString() + "/" + year.toString())
        host.fragment.epoch = dateSelected.time
        host.fragment.edd_From = "0"

        host.fragment.time =(dayOfMonth.toString() + "/" + month.inc().toString() + "/" + year.toString())
    }
}
