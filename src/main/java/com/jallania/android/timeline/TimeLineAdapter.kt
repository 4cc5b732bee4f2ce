/*
 * Shows a list of vehicle GPS states as a RecyclerView timeline with three row kinds: entries
 * whose state text contains "Moving" get a moved row, null entries get a loading row, and all
 * others get a stop row. getItemViewType picks a type code, onCreateViewHolder maps that code to a
 * holder, and onBindViewHolder passes each entry to the holder's bind through the
 * CustomeViewHolder interface. Every non-null bind writes into the single date TextView given to
 * the constructor, so that view shows the date of whichever row was bound last. addData appends a
 * page after dropping a trailing loading row, while addNewData, setNewData and setList replace the
 * whole list.
 */
package com.jallania.android.timeline

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallania.Model.VehicleGpsState
import com.jallania.android.R
import com.jallania.android.utils.TimeManager
import java.text.DecimalFormat

class TimeLineAdapter(val context: Context, var tv_timelineDate: TextView,
                      val clickListner: (VehicleGpsState, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Entries are nullable because a null entry marks the loading row; the list is reassigned by
     * setList.
     */
    var timelineList = mutableListOf<VehicleGpsState?>()
    /**
     * Prints at most two decimals and drops trailing zeros, e.g. 1.5 rather than 1.50.
     */
    var distanceFormat = DecimalFormat("#.##")

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return when (viewType) {
            // These codes must match the values returned by getItemViewType.
            1 -> MovedViewHolder(inflater.inflate(R.layout.timeline_moved_item, viewGroup, false))
            2 -> LoadingViewHolder(inflater.inflate(R.layout.recycler_loading_layout, viewGroup, false))
            else -> StopViewHolder(inflater.inflate(R.layout.timeline_list_item, viewGroup, false))
        }
    }

    override fun getItemCount(): Int {
        return timelineList.size
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry makes this text "null", which never contains "Moving", so nulls fall
        // through to the next check and get type 2.
        if (timelineList[position]?.state.toString().contains("Moving")) {
            return 1
        } else if (timelineList[position] == null) {
            // A null entry stands for the loading row
            return 2
        }
        return 0
    }

    /**
     * The cast holds because every holder built in onCreateViewHolder implements
     * CustomeViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CustomeViewHolder).bind(timelineList[position], tv_timelineDate, position, clickListner)
    }


    fun addData(listOfTimeline: List<VehicleGpsState?>) {
        if (!timelineList.isEmpty()) {
            Log.i("sizebeforadd", timelineList.size.toString())
            Log.i("lastIntex", timelineList.lastIndex.toString())
            Log.i("lastIntexValue", timelineList.last().toString())
            // Only one trailing null loading row is removed before the new page is appended; a
            // null anywhere else stays in the list.
            if (timelineList.last() == null) {
                timelineList.removeAt(timelineList.lastIndex)
                Log.i("sizAfterRemove", timelineList.size.toString())
            }
        }
        Log.i("afterRemoveLastIntedx", timelineList.lastIndex.toString())
        timelineList.addAll(listOfTimeline)
        notifyDataSetChanged()

    }

    /**
     * Sends a range-removed and then a range-inserted notification rather than a full refresh, so
     * the RecyclerView can animate the swap.
     */
    fun addNewData(listOfTimeline: List<VehicleGpsState?>) {
        val size = timelineList.size
        timelineList.clear()
        notifyItemRangeRemoved(0, size)
        timelineList.addAll(listOfTimeline)
        notifyItemRangeInserted(0, timelineList.size)
    }

    fun setNewData(listOfTimeline: List<VehicleGpsState?>) {
        val size = timelineList.size
        timelineList.clear()
        notifyItemRangeRemoved(0, size)
        timelineList.addAll(listOfTimeline)
        notifyDataSetChanged()
    }

    fun setList(listOfTimeline: List<VehicleGpsState?>) {

        // Swaps in a new mutable copy of the caller's list instead of changing the existing one.
        timelineList = listOfTimeline.toMutableList()
        notifyDataSetChanged()

    }

    class StopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CustomeViewHolder {
        var tv_timeline_address: TextView = itemView.findViewById(R.id.tv_timeline_address)
        var tv_timeline_timediff: TextView = itemView.findViewById(R.id.tv_timeline_timediff)
        var tv_timeline_time: TextView = itemView.findViewById(R.id.tv_timeline_time)

        override fun bind(timelineResponse: VehicleGpsState?, tv_timelineDate: TextView, position: Int,
                          clickListner: (VehicleGpsState, Int) -> Unit) {
            // A null entry leaves the views untouched and attaches no click listener.
            if (timelineResponse != null) {
                var timeLineStartDate = TimeManager.getFormatedDate("dd MMM HH:mm aa", timelineResponse.startTime)
                var timeLineEndDate = TimeManager.getFormatedDate("dd MMM HH:mm aa", timelineResponse.endTime)
                val diff = TimeManager.getTimeDifference(timelineResponse.startTime, timelineResponse.endTime)
                // The first space-separated token is the day of month, e.g. "05" from "05 Mar
                // 10:30 AM"; only that token is compared.
                var startDay = timeLineStartDate.split(" ")[0]
                var endDay = timeLineEndDate.split(" ")[0]
                if (startDay.equals(endDay)) {
                    // Same day: keep only the time part after "dd MMM "
                    timeLineStartDate = timeLineStartDate.substring(7)
                    // With a three-letter month, "05 Mar 10:30 AM" becomes "10:30 AM".
                    timeLineEndDate = timeLineEndDate.substring(7)
                }
                tv_timeline_time.text = timeLineStartDate + " - " + timeLineEndDate
                tv_timeline_timediff.text = diff
                // Falls back from the end address to the start address, and shows "N/A" when
                // neither exists.
                tv_timeline_address.text = timelineResponse.endLocation?.address
                        ?: timelineResponse.startLocation?.address
                        ?: "N/A"

                tv_timelineDate.text = TimeManager.getFormatedDate("MMM,dd,yyyy,EEEE ", timelineResponse.startTime)
                // The listener is set again on every bind so it captures the entry and position
                // this holder currently shows.
                itemView.setOnClickListener {
                    clickListner(timelineResponse, position)
                }
            }

        }

    }

    /**
     * Binding does nothing, so the row just shows its inflated layout.
     */
    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CustomeViewHolder {
        override fun bind(timelineResponse: VehicleGpsState?, tv_timelineDate: TextView, position: Int,
                          clickListner: (VehicleGpsState, Int) -> Unit) {

        }
    }


    interface CustomeViewHolder {
        fun bind(timelineResponse: VehicleGpsState?, tv_timelineDate: TextView, position: Int, clickListner: (VehicleGpsState, Int) -> Unit)
    }

    /**
     * Inner so it can use the adapter's distanceFormat.
     */
    inner class MovedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), CustomeViewHolder {

        var tv_timeline_speed: TextView = itemView.findViewById(R.id.tv_timeline_speed)
        var tv_timeline_moved_time: TextView = itemView.findViewById(R.id.tv_timeline_moved_time)

        override fun bind(timelineResponse: VehicleGpsState?, tv_timelineDate: TextView, position: Int,
                          clickListner: (VehicleGpsState, Int) -> Unit) {
            if (timelineResponse != null) {
                val diff = TimeManager.getTimeDifference(timelineResponse.startTime, timelineResponse.endTime)
                tv_timeline_moved_time.text = "($diff)"
                val totalDistance = timelineResponse.totalDistance
                // totalDistance is divided by 1000 before formatting, so 1500 becomes "1.5 km" and
                // 12340 becomes "12.34 km".
                tv_timeline_speed.text = "${distanceFormat.format(totalDistance / 1000.0)} km"
                // Moved rows take the date from endTime, whereas stop rows take it from startTime.
                tv_timelineDate.text = TimeManager.getFormatedDate("MMM,dd,yyyy,EEEE ", timelineResponse.endTime)

                itemView.setOnClickListener {
                    clickListner(timelineResponse, position)
                }
            }
        }
    }

}
