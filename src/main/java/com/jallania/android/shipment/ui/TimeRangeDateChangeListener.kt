/*
 * Turns calendar picks into a start/end pair for the range dialog, alternating on
 * fragment.timeChanger. A start pick fills the shared Ref cells and fromtext. An end pick is kept
 * only if it is not before the start; otherwise it becomes the new start. Each text includes the
 * time picker's current hour and minute.
 */
package com.jallania.android.shipment.ui

import android.annotation.SuppressLint
import android.os.Build
import android.widget.CalendarView

import kotlin.jvm.internal.Ref

class TimeRangeDateChangeListener(private val host: TimeRangeClickListener, private val calender_year: Ref.IntRef, private val calender_month: Ref.IntRef, private val calender_dayof_month: Ref.IntRef) : CalendarView.OnDateChangeListener {
    @SuppressLint("SetTextI18n")
    override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        var hour: Int = 0
        var minute: Int = 0

        // getCurrentHour and getCurrentMinute serve devices below API 23; the hour and minute
        // properties exist from API 23.
        if (Build.VERSION.SDK_INT < 23)
        {
            hour=host.fragment.shipmenttimepicker.getCurrentHour()
            minute = host.fragment.shipmenttimepicker.getCurrentMinute()
        }
        else
        {
            hour=host.fragment.shipmenttimepicker.hour
            minute=host.fragment.shipmenttimepicker.minute
        }

        // timeChanger 0: the next pick is the start date, 1: the next pick is the end date
        if(host.fragment.timeChanger == 0)
        {

            calender_year.element = year
            // Stored 1-based, so TimeChangedListener can print it without adding one.
            calender_month.element = month.inc()
            calender_dayof_month.element = dayOfMonth
            host.fragment.fromtext.setText(dayOfMonth.toString() + "/" +
                    month.inc().toString() + "/" + year.toString() + " ~ "+ hour + ":" +minute)
            // Clearing the end and switching to 1 makes the next pick the end of a fresh range.
            host.fragment.totext.setText("")
            host.fragment.timeChanger = 1

        }
        else if(host.fragment.timeChanger == 1){
            // Packs each date as year, month, day digits so integer order matches date order. In
            // the same year Y, day 5 of month 3 gives Y*10000+305 and day 28 of month 2 gives
            // Y*10000+228, so that second pick restarts the range. Equal dates pass and form a
            // one-day range.
            val fromKey = calender_year.element * 10000 + calender_month.element * 100 + calender_dayof_month.element
            val toKey = year * 10000 + month.inc() * 100 + dayOfMonth
            if (fromKey <= toKey){

                host.fragment.todayofmonth = dayOfMonth
                // Kept 0-based, unlike calender_month; TimeChangedListener adds one when it prints
                // the end.
                host.fragment.tocalendermonth = month
                host.fragment.tocalenderyear = year

                host.fragment.totext.setText(dayOfMonth.toString() + "/" +
                        month.inc().toString() + "/" + year.toString() + " ~ " + hour + ":" + minute)
                host.fragment.timeChanger = 0
            }
            else
            {
                // An end before the start becomes the new start. timeChanger stays 1, so the
                // next pick is again read as an end.
                calender_year.element = year
                calender_month.element = month.inc()
                calender_dayof_month.element = dayOfMonth
                // The start text is replaced on the next line, so clearing it first changes
                // nothing shown.
                host.fragment.fromtext.setText("")
                host.fragment.fromtext.setText(dayOfMonth.toString() + "/" +
                        month.inc().toString() + "/" + year.toString() + " ~ " + hour + ":" + minute)
            }


        }
    }
}
