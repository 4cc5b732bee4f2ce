/*
 * Shows a list of Dashboard items in a RecyclerView, picking one of three row layouts per item
 * from its trip point status. getItemViewType maps each item to 0, 1 or 2, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder hands the item and the click
 * callback to that holder's bind. Each holder fills the registration number, trip text and end
 * address, then passes GPS rendering to the shared setGpsState. The list in dashboardList is read
 * by every adapter method, and setData replaces it and triggers a full redraw.
 */
package com.jallania.android.dashboard.ui.listview

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jallania.android.R
import com.jallania.android.dashboard.model.Dashboard
import com.jallania.android.utils.TimeManager

import java.text.DecimalFormat

/**
 * clickListner is passed into every bind call and invoked with that row's Dashboard when the row
 * view is tapped.
 */
class DashboardListAdapter(val clickListner: (Dashboard) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning this directly skips the notifyDataSetChanged that setData issues, so visible rows
     * would not be redrawn.
     */
    var dashboardList: List<Dashboard> = listOf()
    /**
     * The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 3.5 prints as
     * "3.5" and 3.456 as "3.46".
     */
    var distanceFormat = DecimalFormat("#.##")

    /**
     * Only the reference is stored. notifyDataSetChanged then asks the RecyclerView to rebind
     * every row and recompute every view type.
     */
    fun setData(dashboardList: List<Dashboard>) {
        this.dashboardList = dashboardList
        notifyDataSetChanged()
    }

    /**
     * viewType is the value getItemViewType returned. Every holder built here implements
     * CustomeViewHolder, which onBindViewHolder depends on.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mViewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(viewGroup.context)


        // 1: trip in progress, 2: at a trip point, anything else: no active trip
        when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.dashboard_layout_with_trip, viewGroup, false)
                mViewHolder = TripStateViewHolder(view)
            }
            2 -> {
                val view = inflater.inflate(R.layout.at_destination_layout, viewGroup, false)
                mViewHolder = TripStateAtHolder(view)
            }
            else -> {
                val view = inflater.inflate(R.layout.fragment_item, viewGroup, false)
                mViewHolder = DashboardViewHolder(view)
            }
        }

        return mViewHolder

    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as CustomeViewHolder).bind(dashboardList[position], clickListner)
    }

    /**
     * Traced: status "AT" gives 2. "COMPLETED" gives 0, the same as no trip point. Any other
     * status, including "UPCOMING" or a null status on a present trip point, gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        if (dashboardList[position].tripPoint != null) {
            if ("AT" == dashboardList[position].tripPoint?.status) {
                return 2
            } else if ("COMPLETED" == dashboardList[position].tripPoint?.status)
                return 0
            else
                return 1
        }
        return 0
    }

    override fun getItemCount(): Int {
        return dashboardList.size
    }

    /**
     * Row for items with no active or completed trip. A recycled view can still hold the red or
     * hidden state of an earlier item, so bind first resets visibility and the gray icon.
     */
    inner class DashboardViewHolder(mView: View) : RecyclerView.ViewHolder(mView), CustomeViewHolder {

        var view = mView


        override fun bind(dashboard: Dashboard, clickListner: (Dashboard) -> Unit) {
            view.findViewById<TextView>(R.id.tv_gpsState).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.imgV_gpsState).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_registrationNo).setText(dashboard.vehicleRegistrationNumber)
            view.findViewById<TextView>(R.id.tv_gpsEndLocation).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_gray, 0, 0, 0)


            // When gpsState exists but has no endLocation, the red "N/A" state is used, the same
            // as when gpsState is missing.
            if (dashboard.gpsState != null) {
                if (dashboard.gpsState.endLocation != null) {
                    view.findViewById<TextView>(R.id.tv_gpsEndLocation).setTextColor(Color.parseColor("#808080")) // disabled color
                    view.findViewById<TextView>(R.id.tv_gpsEndLocation).text = dashboard.gpsState.endLocation.address
                } else {
                    view.findViewById<TextView>(R.id.tv_gpsEndLocation).setTextColor(Color.RED)
                    view.findViewById<TextView>(R.id.tv_gpsEndLocation).text = "N/A"
                    view.findViewById<TextView>(R.id.tv_gpsEndLocation).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_red, 0, 0, 0)
                }

                // Only reached when gpsState is non-null. setGpsState checks it again before it
                // writes anything.
                setGpsState(dashboard, view.findViewById(R.id.tv_gpsState), view.findViewById(R.id.tv_since), view.findViewById(R.id.imgV_gpsState))
            } else {
                view.findViewById<TextView>(R.id.tv_gpsState).visibility =  View.INVISIBLE   // if gpsState is null
                view.findViewById<ImageView>(R.id.imgV_gpsState).visibility =  View.INVISIBLE   // if gpsState is null
                view.findViewById<TextView>(R.id.tv_gpsEndLocation).text = "N/A"
                view.findViewById<TextView>(R.id.tv_gpsEndLocation).setTextColor(Color.RED)
                view.findViewById<TextView>(R.id.tv_gpsEndLocation).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_red, 0, 0, 0)
            }


            // The listener is replaced on each bind, so a reused view reports its current item and
            // not the one it showed before.
            view.setOnClickListener {
                clickListner(dashboard)
            }
        }
    }

    /**
     * Row for a trip in progress (view type 1): remaining distance, place or hub label, purpose
     * text and GPS state.
     */
    inner class TripStateViewHolder(mView: View) : RecyclerView.ViewHolder(mView), CustomeViewHolder {

        val view = mView


        override fun bind(dashboard: Dashboard, clickListner: (Dashboard) -> Unit) {

            view.findViewById<TextView>(R.id.tv_trip_gpsState)?.visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.imgV_trip_gpsState)?.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_trip_registrationNo)?.setText(dashboard.vehicleRegistrationNumber)
            view.findViewById<TextView>(R.id.tv_trip_state)?.setBackgroundResource(R.drawable.tripstate)
            // The distance is divided by 1000 and formatted by distanceFormat, so 12340.0 shows
            // "12.34 Km remaining". A null or 0.0 distance clears the text.
            view.findViewById<TextView>(R.id.tv_remaining_km)?.setText(if (dashboard.tripPoint != null && dashboard.tripPoint.remainingDistance != null && dashboard.tripPoint.remainingDistance!=0.0) distanceFormat.format((dashboard.tripPoint.remainingDistance.div(1000))).plus(" Km remaining") else "")
            // The label prefers the place name, then the hub name. Otherwise it is set to an empty
            // string so text from a recycled row does not remain.
            if (dashboard.tripPoint?.place != null) {
                view.findViewById<TextView>(R.id.tv_trip_startAddress)?.setText(dashboard.tripPoint.place.name)
            } else if (dashboard.tripPoint?.hub != null) {
                view.findViewById<TextView>(R.id.tv_trip_startAddress)?.setText(dashboard.tripPoint.hub.name)
            } else {
                view.findViewById<TextView>(R.id.tv_trip_startAddress)?.setText("")
            }

            // Status "UPCOMING" with purpose "Delivery" gives "For Delivery". Any other status
            // gives " Delivery", with a leading space.
            val purpose = if ("UPCOMING" == dashboard.tripPoint?.status) "For" else ""
            view.findViewById<TextView>(R.id.tv_trip_state).setText(purpose + " " + dashboard.tripPoint?.purpose)

            // The gray icon is set before the branch because the non-null branch does not set it
            // again and would otherwise keep a red icon from a reused row.
            view.findViewById<TextView>(R.id.tv_trip_endAddress)?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_gray, 0, 0, 0)
            if (dashboard.gpsState != null) {
                view.findViewById<TextView>(R.id.tv_trip_endAddress).setTextColor(Color.parseColor("#808080")) // disabled color
                // A null endLocation or address leaves a null text, which the TextView shows as
                // empty.
                view.findViewById<TextView>(R.id.tv_trip_endAddress).text = dashboard.gpsState?.endLocation?.address
                setGpsState(dashboard, view.findViewById(R.id.tv_trip_gpsState), view.findViewById(R.id.tv_trip_since), view.findViewById(R.id.imgV_trip_gpsState))
            } else {
                view.findViewById<TextView>(R.id.tv_trip_gpsState).visibility =  View.INVISIBLE   //TripState-- GpsState if gpsState is null
                view.findViewById<ImageView>(R.id.imgV_trip_gpsState).visibility =  View.INVISIBLE   //TripState-- GpsState if gpsState is null
                view.findViewById<TextView>(R.id.tv_trip_endAddress).text = "N/A"
                view.findViewById<TextView>(R.id.tv_trip_endAddress).setTextColor(Color.RED)
                view.findViewById<TextView>(R.id.tv_trip_endAddress).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_red, 0, 0, 0)
            }

            view.setOnClickListener {
                clickListner(dashboard)
            }
        }


    }

    /**
     * Row for a vehicle that is at a trip point (view type 2). The layout is like the trip row but
     * has no remaining distance.
     */
    inner class TripStateAtHolder(mView: View) : RecyclerView.ViewHolder(mView), CustomeViewHolder {
        var tripAtView = mView

        override fun bind(dashboard: Dashboard, clickListner: (Dashboard) -> Unit) {
            tripAtView.findViewById<TextView>(R.id.tv_at_registrationNo).text = dashboard.vehicleRegistrationNumber
            tripAtView.findViewById<ImageView>(R.id.imgV_at_gpsState).visibility =  View.VISIBLE
            tripAtView.findViewById<TextView>(R.id.tv_at_gpsState).visibility =  View.VISIBLE

            if (dashboard.tripPoint?.place != null) {
                tripAtView.findViewById<TextView>(R.id.tv_at_startAddress).text = dashboard.tripPoint.place.name
            } else if (dashboard.tripPoint?.hub != null) {
                tripAtView.findViewById<TextView>(R.id.tv_at_startAddress).text = dashboard.tripPoint.hub.name
            } else {
                tripAtView.findViewById<TextView>(R.id.tv_at_startAddress).text = ""
            }

            // For example, purpose "Pickup" gives "At Pickup".
            tripAtView.findViewById<TextView>(R.id.tv_at_state).text = "At " + dashboard.tripPoint?.purpose

            if (dashboard.gpsState != null) {
                tripAtView.findViewById<TextView>(R.id.tv_at_endAddress).setTextColor(Color.parseColor("#808080")) // disabled color
                tripAtView.findViewById<TextView>(R.id.tv_at_endAddress).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_gray, 0, 0, 0)
                tripAtView.findViewById<TextView>(R.id.tv_at_endAddress).text = dashboard.gpsState?.endLocation?.address
                setGpsState(dashboard, tripAtView.findViewById(R.id.tv_at_gpsState), tripAtView.findViewById(R.id.tv_at_since), tripAtView.findViewById(R.id.imgV_at_gpsState))

            } else {
                Log.i("TRIPState AT ::", dashboard.vehicleRegistrationNumber)
                tripAtView.findViewById<TextView>(R.id.tv_at_endAddress).text = "N/A"
                tripAtView.findViewById<ImageView>(R.id.imgV_at_gpsState).visibility =  View.INVISIBLE   //TripState-At-- GpsState if gpsState is null
                tripAtView.findViewById<TextView>(R.id.tv_at_gpsState).visibility =  View.INVISIBLE   //TripState-At-- GpsState if gpsState is null
                tripAtView.findViewById<TextView>(R.id.tv_at_endAddress).setTextColor(Color.RED)
                tripAtView.findViewById<TextView>(R.id.tv_at_endAddress).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_adjust_red, 0, 0, 0)
            }

            tripAtView.setOnClickListener {
                clickListner(dashboard)
            }
        }


    }

    /**
     * Writes the state text, the "Since" text and the icon for one row, using the views passed in
     * by each holder. The icon is shown only for Moving, Stopped and Disconnected (when endTime is
     * set). tv_since is written only in the branches below, so otherwise it keeps its earlier
     * text.
     */
    fun setGpsState(dashboard: Dashboard, tv_gpsState: TextView, tv_since: TextView, imgV_gpsState: ImageView) {
        if (dashboard.gpsState != null) {
            tv_gpsState.text = dashboard.gpsState.state
            // Cleared first so a recycled row keeps no icon for a state that sets none.
            imgV_gpsState.setImageDrawable(null)
            val totalTime = dashboard.gpsState.totalTime
            // For Moving, the state word is replaced by the end location's speed, so a speed of 42
            // shows "42 Km/h". The duration comes from totalTime.
            if ("Moving" == dashboard.gpsState.state) {
                tv_gpsState.text = dashboard.gpsState.endLocation?.speed.toString() + " Km/h"
                if (totalTime != null)
                    tv_since.text = "Since " + "${TimeManager.getTimeDisconnected(totalTime)}"
                imgV_gpsState.setImageResource(R.drawable.speedometer)
            }
            if ("Stopped" == dashboard.gpsState.state) {
                if (totalTime != null)
                    tv_since.text = "Since " + "${TimeManager.getTimeDisconnected(totalTime)}"
                imgV_gpsState.setImageResource(R.drawable.stop)
            }
            // Unknown only updates the duration and leaves the icon cleared.
            if ("Unknown" == dashboard.gpsState.state)
                if (totalTime != null)
                    tv_since.text = "Since " + "${TimeManager.getTimeDisconnected(totalTime)}"
            // The endTime check guards the !! below. For Disconnected, the duration comes from
            // endTime through getTimeDifference and not from totalTime.
            if (dashboard.gpsState.endTime != null)
                if ("Disconnected" == dashboard.gpsState.state) {
                    imgV_gpsState.setImageResource(R.drawable.ic_disconnected_red)
                    tv_since.text = "Since " + "${TimeManager.getTimeDifference(dashboard.gpsState.endTime!!)}"
                }
        }
    }


    /**
     * This is the shared bind contract that lets onBindViewHolder treat the three holder classes
     * the same way.
     */
    interface CustomeViewHolder {
        fun bind(dashboard: Dashboard, clickListner: (Dashboard) -> Unit)
    }
}
