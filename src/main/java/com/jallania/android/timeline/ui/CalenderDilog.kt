/*
 * Shows a calendar in a dialog and turns a tap on a day into a jump request on the shared view
 * model, which later posts the result to its jump LiveData.
 */
package com.jallania.android.timeline.ui

import android.content.Context
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.jallania.android.R
import com.jallania.android.customecalander.CalenderView
import com.jallania.android.timeline.viewmodel.TimeLineViewModel
import com.jallania.android.utils.TimeManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet

/**
 * Wraps the calendar layout in an AlertDialog. A tap on a day asks viewModel for the
 * timeline at that date.
 */
class CalenderDilog(context: Context, viewModel: TimeLineViewModel, vehicleId: String, token: String) {
    var dialogBuilder: AlertDialog.Builder
    var calenderView:View
    lateinit var dialog:AlertDialog
    lateinit var context:Context
    lateinit var viewModel:TimeLineViewModel



    init {
       this.context =  context
        this.viewModel = viewModel
        calenderView = LayoutInflater.from(this.context).inflate(R.layout.alert_calender_view,null)
        dialogBuilder = AlertDialog.Builder(this.context)
        dialogBuilder.setView(calenderView)
        dialog = dialogBuilder.create()

        // The event set holds only the current moment, captured once when the dialog is built.
        val events: HashSet<Date> = HashSet()
        events.add(Date())
        val cal = calenderView.findViewById<CalenderView>(R.id.calendar_view)
        cal.updateCalendar(events)
        cal.setEventHandler(object :CalenderView.EventHandler{
            override fun onDayClick(date: Date) {
                // Default-locale date-only format, used just for the toast text.
                val dateFormat = SimpleDateFormat.getDateInstance()
                Log.i("timefromJumop:",date.time.toString())

                Toast.makeText(this@CalenderDilog.context, dateFormat.format(date), Toast.LENGTH_SHORT).show()
                // TimeManager converts the tapped date, and up to 50 entries are requested through
                // the older-timeline endpoint; the token and vehicle id come from the constructor.
                this@CalenderDilog.viewModel.getTimeLineWithJumpDate(token,vehicleId, TimeManager.getTimeforTimeLine(date),50)
            }

        })
    }

    fun show(){
        dialog.show()

        // Stretches the window to full width while the height follows the content; this runs after
        // show() so it applies to the created window.
        dialog.window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
    }
}
