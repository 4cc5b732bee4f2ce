/*
 * Rewrites the start or end text whenever the time picker changes, choosing the field by
 * calenderTimePicker (0 start, 1 end). The start's date comes from the Ref cells shared with
 * TimeRangeDateChangeListener, and the end's date from fragment fields.
 */
package com.jallania.android.shipment.ui

import android.annotation.SuppressLint
import android.widget.TimePicker

import kotlin.jvm.internal.Ref

class TimeChangedListener(private val host: TimeRangeClickListener,
                          private val calender_dayof_month: Ref.IntRef,
                          private val calender_month: Ref.IntRef,
                          private val calender_year: Ref.IntRef) : TimePicker.OnTimeChangedListener {
    @SuppressLint("SetTextI18n")
    override fun onTimeChanged(view: TimePicker?, hourOfDay: Int, minute: Int) {

        // Any other calenderTimePicker value changes no text.
        if (host.fragment.calenderTimePicker == 0) {
            // calender_month already holds the 1-based month
            host.fragment.fromtext.setText(calender_dayof_month.element.toString() + "/" +
                    calender_month.element.toString() + "/" + calender_year.element.toString() + " ~ " + hourOfDay.toString() + ":" + minute.toString())

        } else if (host.fragment.calenderTimePicker == 1) {

            // tocalendermonth is stored 0-based, so inc() is needed; a stored 2 prints as 3. Hour
            // and minute are not zero-padded, so five past nine shows as 9:5.
            host.fragment.totext.setText(host.fragment.todayofmonth.toString() + "/" +
                    host.fragment.tocalendermonth.inc().toString() + "/" + host.fragment.tocalenderyear.toString() + " ~ " + hourOfDay.toString() + ":" + minute.toString())
        }
    }
}
