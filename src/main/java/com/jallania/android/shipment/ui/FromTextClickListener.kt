/*
 * Makes the start text the one the time picker edits, by setting calenderTimePicker to 0 for
 * TimeChangedListener, and colours it blue and the end black.
 */
package com.jallania.android.shipment.ui

import android.view.View

import com.jallania.android.R

class FromTextClickListener(private val host: TimeRangeClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        host.fragment.calenderTimePicker = 0
        host.fragment.totext.setTextColor(host.fragment.resources!!.getColor(R.color.colorBlack))
        host.fragment.fromtext.setTextColor(host.fragment.resources!!.getColor(R.color.colorBlue))

    }
}
