/*
 * Shows a grid of day cells for the current month under a header with today's month and year, and
 * reports a tapped day to a registered handler. The init block inflates the layout and attaches
 * the grid's click listener. updateCalendar then builds the dates and gives them to the inner
 * CalendarAdapter, which styles each cell. The grid has no adapter and shows nothing until
 * updateCalendar is called. setEventHandler may come before or after it, because the listener
 * reads the handler on every click.
 */
package com.jallania.android.customecalander

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallania.android.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashSet

class CalenderView : LinearLayout {
    private val DATE_FORMAT = "MMM yyyy"
    private lateinit var header: LinearLayout
    private lateinit var txtDate: TextView
    private lateinit var grid: GridView
    private var contex : Context? = null
    private var eventHandler: EventHandler? = null
    private var dateFormat: String? = null

    /**
     * Runs after the super call of either secondary constructor and before that constructor's
     * body, so the views already exist when the body runs.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.custom_calender_view, this)
        header = findViewById<LinearLayout>(R.id.calendar_header)
        txtDate = findViewById<TextView>(R.id.calendar_date_display)
        txtDate.setText(SimpleDateFormat(DATE_FORMAT).format(Date().time))
        grid = findViewById<GridView>(R.id.calendar_grid)
        grid.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.i("Grid","calaender onItemClick")
                if(eventHandler != null){
                    val date: Date = parent?.getItemAtPosition(position) as Date
                    eventHandler!!.onDayClick(date)
                }
            }
        }
    }

    constructor(context: Context) : super(context) {
        contex = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initControl(context, attrs)
    }

    private fun initControl(context: Context, attrs: AttributeSet) {
    }

    fun updateCalendar(events: HashSet<Date>){
        val cells: ArrayList<Date> = ArrayList()
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.DATE,1)
        // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday. If the 1st is a Wednesday (4), the
        // grid steps back 3 days to the preceding Sunday; a month that starts on a Sunday steps
        // back 0.
        val firstDayofMonth = calendar.get(Calendar.DAY_OF_WEEK)

        // Start the grid at the beginning of the week and fill six full weeks
        calendar.add(Calendar.DATE, -(firstDayofMonth-1))
        // Six rows of seven are enough for any month, since at most 6 leading days plus 31 days
        // make 37 cells.
        while (cells.size < 42){
            // Only the date fields change, so each cell's Date keeps the time of day at which
            // updateCalendar ran.
            cells.add(calendar.time)
            calendar.add(Calendar.DATE,1)
        }
        // A fresh adapter replaces any earlier one, so each call redraws the whole grid.
        grid.adapter = CalendarAdapter(context,cells,events)
    }


    interface EventHandler{
        fun onDayClick(date : Date)
    }
    fun setEventHandler(eventHandler: EventHandler){
        this.eventHandler = eventHandler
    }


    private inner class CalendarAdapter : ArrayAdapter<Date> {
        private var eventDay: HashSet<Date>? = null
        private val inflater : LayoutInflater
        constructor(context: Context, days: ArrayList<Date>,eventDays : HashSet<Date>) : super(context, R.layout.control_calendar_day, days)
        {
            eventDay = eventDays
            inflater = LayoutInflater.from(context)

        }

        /**
         * convertView may be a recycled cell, so the background, typeface and colour are all reset
         * before the styling for other months and for today is applied.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val date: Date? = getItem(position)
            val dayOfMonth = date?.date
            val month = date?.month
            val year = date?.year

            val today = Date()

            var view = convertView
            if (view == null)
                view = inflater.inflate(R.layout.control_calendar_day, parent, false)

            view?.setBackgroundResource(0)

            if (eventDay != null){
                for (eventDate in eventDay as HashSet<Date>){
                    if (eventDate.date == dayOfMonth && eventDate.month == month && eventDate.year == year ){

                        break
                    }
                }
            }

            val dayNumber = view as TextView
            dayNumber.setTypeface(null, Typeface.NORMAL)
            dayNumber.setTextColor(Color.BLACK)
            // Both sides use the deprecated Date getters (zero-based month, year minus 1900), so
            // the comparison is consistent. Days that spill over from the neighbouring months are
            // greyed out.
            if (month != today.month || year != today.year){
                dayNumber.setTextColor(resources.getColor(R.color.colorGray))
            }else{
                if (dayOfMonth == today.date)
                {
                    dayNumber.setTypeface(null, Typeface.BOLD)
                    dayNumber.setTextColor(resources.getColor(R.color.colorBlue))
                }

            }
            dayNumber.text = date!!.date.toString()

            return view
        }

    }


}
