/*
 * Makes the end text the one the time picker edits, by setting calenderTimePicker to 1 for
 * TimeChangedListener, and colours it blue and the start black.
 */
package com.jallania.android.shipment.ui

import android.view.View

import com.jallania.android.R

class ToTextClickListener(private val host: TimeRangeClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        host.fragment.calenderTimePicker = 1
        host.fragment.totext.setTextColor(host.fragment.resources!!.getColor(R.color.colorBlue))
        host.fragment.fromtext.setTextColor(host.fragment.resources!!.getColor(R.color.colorBlack))

    }
}
