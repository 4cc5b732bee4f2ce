/*
 * Turns millisecond values into short readable durations and dates, and computes timestamps offset
 * from now or pinned to a day's end. The duration functions split a span into days, hours, minutes
 * and seconds with integer division and remainders, then report the largest nonzero unit.
 * Formatting and offsets use the default time zone through SimpleDateFormat and Calendar.
 */
package com.jallania.android.utils

import android.util.Log

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class TimeManager {

    companion object {
        /**
         * The span is now minus endTime; e.g. 90,061,000 ms gives 1 day, 1 hr, 1 min, 1 sec, shown
         * as "1 days 1 hr".
         */
        fun getTimeDifference(endTime: Long):String{

            val diff = System.currentTimeMillis() - endTime
            val diffDays =diff / (24 * 60 * 60 * 1000)
            val diffHr = diff / (60 * 60 * 1000) % 24
            val diffMin = diff / (60 * 1000) % 60
            val diffSec = (diff / (1000)) % 60
            Log.i("time::", "$diffSec $diffMin")

            // Only the top two units are kept; a span under one second yields N/A, and a future
            // endTime gives negative parts because % keeps the dividend's sign.
            return if (diffDays!=0L)  "${diffDays}${" days "}${diffHr}${" hr"}"
            else if(diffDays==0L && diffHr!=0L)"${diffHr}${" hr "}${diffMin}${" min"}"
            else if(diffMin!=0L)"${diffMin}${" min"}"
            else if(diffSec!=0L)"${diffSec}${" sec"}"
            else
                "N/A"
        }

        /**
         * endTime is read as a span in ms, not a timestamp; unlike the one-argument
         * getTimeDifference, a zero span yields "0 sec", and N/A appears only for negative
         * seconds.
         */
        fun getTimeDisconnected(endTime: Long):String{

            val diffDays = endTime / (24 * 60 * 60 * 1000)
            val diffHr = endTime / (60 * 60 * 1000) % 24
            val diffMin = endTime / (60 * 1000) % 60
            val diffSec = (endTime / (1000)) % 60

            return if (diffDays!=0L)  "${diffDays}${" days "}${diffHr}${" hr"}"
            else if(diffDays==0L && diffHr!=0L)"${diffHr}${" hr "}${diffMin}${" min"}"
            else if(diffMin!=0L)"${diffMin}${" min"}"
            else if(diffSec>=0) "${diffSec}${" sec"}"
            else
                "N/A"
        }

        /**
         * Same breakdown and branches as getTimeDisconnected, applied to endTime minus startTime.
         */
        fun getTimeDifference(startTime: Long, endTime: Long):String{

            val diff = endTime - startTime
            val diffDays = diff / (24 * 60 * 60 * 1000)
            val diffHr = diff / (60 * 60 * 1000) % 24
            val diffMin = diff / (60 * 1000) % 60
            val diffSec = (diff / (1000)) % 60


            return if (diffDays!=0L)  "${diffDays}${" days "}${diffHr}${" hr"}"
            else if(diffDays==0L && diffHr!=0L)"${diffHr}${" hr "}${diffMin}${" min"}"
            else if(diffMin!=0L)"${diffMin}${" min"}"
            else if(diffSec>=0) "${diffSec}${" sec"}"
            else
                "N/A"
        }

        fun getFormatedDate(time:Long):String{
            // Built on each call with the default locale and zone; hh is the 12-hour clock and aa
            // the AM/PM marker.
            val formatter = SimpleDateFormat("dd/MMM/yyyy hh:mm aa")
            return  formatter.format(Date(time))
        }

        fun getFormatedDate(format:String,time:Long):String{
            val formatter = SimpleDateFormat(format)
            return  formatter.format(Date(time))
        }

        fun addTime(increase:Int):Long{
            val calendar=Calendar.getInstance()
            Log.i("current Time::", calendar.time.toString())
            // Adding hours past midnight carries into the date; a negative increase moves back.
            calendar.add(Calendar.HOUR, increase)
            Log.i("after inc Time::", calendar.time.toString())
            Log.i("after Time in mili::", calendar.timeInMillis.toString())
            return calendar.timeInMillis
        }
        fun getTimeforTimeLine(selectedTime: Date):Long{
            val calendar=Calendar.getInstance()
            calendar.time=selectedTime
            Log.i("current Time::", calendar.time.toString())
            // The end of the selected day, 23:59:59, whatever time of day selectedTime holds.
            calendar.set(Calendar.HOUR_OF_DAY,23)
            calendar.set(Calendar.MINUTE,59)
            calendar.set(Calendar.SECOND,59)
            calendar.set(Calendar.MILLISECOND,0)
            Log.i("after inc Time::", calendar.time.toString())
            Log.i("after Time in mili::", calendar.timeInMillis.toString())
            return calendar.timeInMillis
        }
        fun addTimeInDays(increase:Int):Long{
            val calendar=Calendar.getInstance()
            Log.i("current Time::", calendar.time.toString())
            // Keeps the current time of day and shifts only the date.
            calendar.add(Calendar.DATE, increase)
            Log.i("after inc Time::", calendar.time.toString())
            Log.i("after Time in mili::", calendar.timeInMillis.toString())
            return calendar.timeInMillis
        }
    }
}
