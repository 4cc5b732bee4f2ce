/*
 * Shows a list of shipments in a RecyclerView, giving each row one of two layouts and filling it
 * with shipment number, vehicle, GPS mode, alert bell, sync age, place names, distances and times.
 * getItemViewType maps each shipment's status, stage count and tracking status to a view type, and
 * onCreateViewHolder inflates the matching layout. Each holder's init stores that layout's child
 * views into adapter-level fields, and onBindViewHolder writes through those shared fields rather
 * than through the holder it is given. So a bind fills the views of the holder created most
 * recently. setShipmentslist supplies the data; until it is called the list is null and the
 * adapter shows no rows.
 */
package com.jallania.android.shipment.ui

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.jallania.Model.ShipmentObject
import com.jallania.android.R

import java.text.SimpleDateFormat
import java.util.Date

class ShipmentListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var inflater: LayoutInflater = LayoutInflater.from(context)
    var context:Context = context
    /**
     * Null until setShipmentslist runs; getItemCount then returns 0 and bind sees a null shipment.
     */
    var list: List<ShipmentObject>? = null
    /**
     * One builder is shared by alertdialogset and noalertset; each sets its own view on it before
     * create(), so a created dialog holds whichever view was set last.
     */
    var alert:AlertDialog.Builder = AlertDialog.Builder(context)
    /**
     * Set on every onCreateViewHolder and used later as the parent for dialog inflation and as the
     * source of the context for intents; reading it before the first holder is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewgroup:ViewGroup
    lateinit var itemView:View
    // VEHICLE_STATUS_VIEW
    private lateinit var truckimg:ImageView
    /**
     * These view fields are reassigned in every holder's init, so they always point at the views
     * of the newest holder.
     */
    private lateinit var vehicleRegistrationNumber:TextView
    private lateinit var vehicleStatus:TextView
    private lateinit var imageGPS:ImageView
    private lateinit var lastuptime: TextView
    private lateinit var shipmentnoimg:ImageView
    private lateinit var originImage:ImageView
    private lateinit var originNameText: TextView
    private lateinit var originDistance:TextView
    private lateinit var progressimage:ImageView
    private lateinit var shipmentNumber: TextView
    private lateinit var bellimgbutton: ImageButton
    /**
     * Written only through ?., so a row whose layout lacks this view simply gets no ETA text.
     */
    private var destinationETA:TextView? = null
    private lateinit var badgeIcon:TextView
    private lateinit var destinationName:TextView
    private lateinit var callButton:Button
    private lateinit var updateButton: Button
    private lateinit var destinationImg:ImageView
    private lateinit var alertimg:ImageView
    /**
     * Replaced with a fresh inflated layout each time the grey bell is tapped.
     */
    private lateinit var alertlayout:View


//      VIEW TYPES
    private val VIEW_TYPE_ONE = 1// completed view
    private val VIEW_TYPE_TWO = 2// vehicle_assigned view
    /**
     * Any viewType other than VIEW_TYPE_ONE gets the full listitem layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        viewgroup = parent
        if(viewType == VIEW_TYPE_ONE){
            itemView = inflater.inflate(R.layout.listitemcompleted, parent, false)
            // CompletedViewHolder's init points the shared fields at this new layout before the
            // holder is returned for binding.
            return CompletedViewHolder(itemView)
        }
        itemView = inflater.inflate(R.layout.listitem, parent, false)
        return VehicleViewHolder(itemView)
    }

    /**
     * Completed shipments, plus early Planned or Created ones with at most one stage, get the
     * compact layout. For example, Planned with 1 stage and tracking Pending gives VIEW_TYPE_ONE,
     * while the same shipment with 2 stages gives VIEW_TYPE_TWO. A null list, status or tracking
     * value turns into the string "null" and matches nothing.
     */
    override fun getItemViewType(position: Int): Int {
        if(list?.get(position)?.shipmentStatus.toString() == "Completed"){
            return VIEW_TYPE_ONE
        }
        else if(list?.get(position)?.shipmentStatus.toString() == "Planned" && (list?.get(position)?.shipmentStages?.size ?: 0) < 2 && (list?.get(position)?.shipmentTrackingStatus.toString() == "At Pickup Point" || list?.get(position)?.shipmentTrackingStatus.toString() == "Enroute For Pickup" || list?.get(position)?.shipmentTrackingStatus.toString() == "Pending" || list?.get(position)?.shipmentTrackingStatus.toString() == "Waiting For Consignment")){
            return VIEW_TYPE_ONE
        }
        else if(list?.get(position)?.shipmentStatus.toString() == "Created" && (list?.get(position)?.shipmentStages?.size ?: 0) <= 1 && ( list?.get(position)?.shipmentTrackingStatus.toString() == "Pending" || list?.get(position)?.shipmentTrackingStatus.toString() == "At Pickup Point")){
            return VIEW_TYPE_ONE
        }
        else{
            // Reached for every other case, including Enroute For Delivery, At Delivery Point and
            // any null status.
            return VIEW_TYPE_TWO
        }
    }

    override fun getItemCount(): Int {
            return list?.size ?: 0
    }

    /**
     * Writes the age of the last sync into lastuptime. Both times are truncated to whole seconds
     * before subtracting. For example, 3,725 s gives 62 min, shown as 1Hr 2Min, and 90,000 s gives
     * 25 h, shown as 1d 1Hr. A sync time in the future gives negative minutes, which fall into the
     * first branch.
     */
    private fun lastupdatetime(lastsync: Long) {
        val curentsync: Long = System.currentTimeMillis()
        val differencetime = (curentsync / 1000) - (lastsync / 1000)
        val differenceinminute = (differencetime / 60)
        if (differenceinminute < 60) {
            lastuptime.text = "Last Updated : " + differenceinminute.toInt().toString() + "Min"

        } else {
            val hour = differencetime / 3600
            // Minutes left over after whole hours; used only below 24 hours, since the day format
            // drops minutes.
            val min = differenceinminute % 60
            if (hour.toInt() >= 24) {
                val day = hour / 24
                val hrending = hour % 24
                lastuptime.text = "Last Updated : " + day.toInt().toString() + "d " + hrending + "Hr"
            } else {
                lastuptime.text = "Last Updated : " + hour.toInt().toString() + "Hr " + min + "Min"
            }
        }
    }

    /**
     * Uses the same arithmetic as lastupdatetime but counts from the due time. It is called only
     * when the due time is at or before now, so the difference is never negative.
     */
    private fun updateoverduetime(dueTime: Long) {
        val curentsync: Long = System.currentTimeMillis()
        val differencetime = (curentsync / 1000) - (dueTime / 1000)
        val differenceinminute = (differencetime / 60)
        if (differenceinminute < 60) {
            lastuptime.text = "Update OverDue : " + differenceinminute.toInt().toString() + "Min"
        } else {
            val hour = differencetime / 3600
            val min = differenceinminute % 60
            if (hour.toInt() >= 24) {
                val day = hour / 24
                val hrending = hour % 24
                lastuptime.text = "Update OverDue : " + day.toInt().toString() + "d " + hrending + "Hr"
            } else {
                lastuptime.text = "Update OverDue : " + hour.toInt().toString() + "Hr " + min + "Min"
            }
        }
    }


    /**
     * Builds the alert dialog while the row is bound, listing only alerts whose status is OPEN,
     * and makes the bell show it. For example, with 3 alerts of which 2 are OPEN, the dialog lists
     * 2. The caller invokes this only when at least one OPEN alert exists, so alertShipment.uuid
     * is always set.
     */
    private fun alertdialogset(shipment: ShipmentObject,position: Int) {
        val inflaterforalertdialiog = LayoutInflater.from(context)

            // Inflated against the row's parent with attachToRoot false, so layout params resolve
            // without the view being added to the list.
            val alertview: RelativeLayout = inflaterforalertdialiog.inflate(R.layout.alert_layout, viewgroup, false) as RelativeLayout
            val close: ImageButton = alertview.findViewById(R.id.imageButton)
            val alertrecycleview: RecyclerView = alertview.findViewById(R.id.recycler)
            val gotit: Button = alertview.findViewById(R.id.gotit)
            val viewbutton: Button = alertview.findViewById(R.id.view_button)
            alertrecycleview.layoutManager = LinearLayoutManager(context)
            val alertShipment = ShipmentObject()
            alertShipment.alerts = ArrayList()
            // Applied to the builder before create(), so this dialog ignores back presses and
            // outside taps and closes only through its buttons.
            alert.setCancelable(false)
            for (i in 0 until shipment.alerts.size) {
                if (shipment.alerts[i].status == "OPEN") {
                    alertShipment.alerts?.add(shipment.alerts[i])
                    alertShipment.uuid = shipment.uuid
                }
            }

            // Receives the context, the copy holding only open alerts, and the row position.
            var alertListAdapter = AlertRecyclerAdapter(context, alertShipment, position)
            alertrecycleview.adapter = alertListAdapter
            alert.setView(alertview)
            // Created now, while alertview is the builder's view; later setView calls from
            // noalertset do not change this dialog.
            val alertdialog = alert.create()
        // Bound to the bell of the current shared field, which at this point belongs to the row
        // being bound.
        bellimgbutton.setOnClickListener {
            // refresh the open alerts before showing the dialog
            alertListAdapter = AlertRecyclerAdapter(context, alertShipment, position)
            // The open-alert list was filtered when the row was bound, so this rebuilds the
            // adapter over that same list.
            alertrecycleview.adapter = alertListAdapter

            gotit.setOnClickListener { alertdialog.dismiss() }
            viewbutton.setOnClickListener { alertdialog.dismiss() }

            alert.setCancelable(false)
            alertdialog.show()

            // Set after show() but before any click can happen, so the close button still
            // dismisses.
            close.setOnClickListener { alertdialog.dismiss() }
        }
    }

        /**
         * Shows the grey bell and wires it to a No Alerts dialog. The children are fetched by
         * index, so the noalertdialoglayout must keep a TextView at index 1, an ImageButton at 2
         * and a Button at 3; changing that order makes these casts throw ClassCastException.
         */
        private fun noalertset(
        ) {
                bellimgbutton.setImageResource(R.drawable.ic_grey_bell)
                bellimgbutton.setOnClickListener {
                    val inflaterforalertdialiog = viewgroup.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    alertlayout = inflaterforalertdialiog.inflate(R.layout.noalertdialoglayout, viewgroup, false) as RelativeLayout
                    alert.setView(alertlayout)
                    // A new dialog is created on every tap from the shared builder.
                    val alertdialog = alert.create()
                    val textview = (alertlayout as RelativeLayout).getChildAt(1) as TextView
                    val close = (alertlayout as RelativeLayout).getChildAt(2) as ImageButton
                    val dismiss = (alertlayout as RelativeLayout).getChildAt(3) as Button
                    textview.text = "No Alerts"
                    dismiss.setOnClickListener { alertdialog.dismiss() }

                    alert.setCancelable(false)
                    alertdialog.show()
                    close.setOnClickListener { alertdialog.dismiss() }
                }

        }

    /**
     * Fills the fields shared by both layouts: number, vehicle, GPS icon, bell and badge, sync
     * text, and the call and update buttons.
     */
    private fun BasicDetailsSet(shipment: ShipmentObject, holder: RecyclerView.ViewHolder, position: Int){
        val shipmentNo = shipment.shipmentNumber ?: "NA"
        shipmentNumber.text = shipmentNo

        truckimg.setImageResource(R.drawable.ic_vehicle_black)
        shipmentnoimg.setImageResource(R.drawable.ic_pod_black)
        vehicleRegistrationNumber.text = shipment.fleetInfo?.vehicle?.vehicleRegistrationNumber ?: "NA"
        // && binds tighter than ||, so this reads as (TRACKNET and connected) or (VTS and
        // connected). The first stage's tripPoint is read only for these two modes, and it must
        // then be non-null. For example, VTS with isDisconnected true gives ic_no_gps. A null or
        // unlisted mode leaves the icon as the layout has it.
        if (shipment.fleetInfo?.trackingMode.toString() == "TRACKNET" && !shipment.shipmentStages[0].tripPoint!!.isDisconnected || shipment.fleetInfo?.trackingMode.toString() == "VTS" && !shipment.shipmentStages[0].tripPoint!!.isDisconnected) {
             imageGPS.setImageResource(R.drawable.ic_gps)
        } else if (shipment.fleetInfo?.trackingMode.toString() == "TRACKNET" && shipment.shipmentStages[0].tripPoint!!.isDisconnected || shipment.fleetInfo?.trackingMode.toString() == "VTS" && shipment.shipmentStages[0].tripPoint!!.isDisconnected) {
            imageGPS.setImageResource(R.drawable.ic_no_gps)
        } else if (shipment.fleetInfo?.trackingMode.toString() == "MANUAL" && (shipment.fleetInfo?.lbsNumber).toString() != "null") {
           imageGPS.setImageResource(R.drawable.ic_sim)
        } else if (shipment.fleetInfo?.trackingMode.toString() == "MANUAL" && (shipment.fleetInfo?.lbsNumber).toString() == "null") {

        } else if (shipment.fleetInfo?.trackingMode.toString() == "VTS-APP") {
          imageGPS.setImageResource(R.drawable.ic_app)
        }


        // Any OPEN alert gives the red bell, the badge and the alert dialog. A null list, an empty
        // list or a list with no OPEN alert falls through to noalertset.
        if (shipment.alerts != null) {
            if (shipment.alerts.size != 0) {
                        if (shipment.alerts != null && !shipment.alerts.isEmpty()) {
                            var statusopen = false
                            // Stops at the first OPEN alert; one is enough to pick the red bell.
                            for (i in 0 until shipment.alerts.size) {
                                if (shipment.alerts[i].status == "OPEN") {
                                    statusopen = true
                                    bellimgbutton.setImageResource(R.drawable.ic_alert_bell)
                                    // The badge counts every alert, not only open ones. For
                                    // example, 3 alerts with 1 OPEN shows 3.
                                    badgeIcon.text = shipment.alerts.size.toString()
                                    badgeIcon.visibility = View.VISIBLE
                                    break
                                }
                            }
                            if (!statusopen) {
                                        noalertset()
                            }else{
                                alertdialogset(shipment,position)
                            }
                        } else {
                            noalertset()
                        }
            } else {
                        noalertset()
            }
        } else {
             noalertset()
        }


        // A null sync time shows N/A even when a due time is set.
        if (shipment.lastSyncUpTime == null) {
            lastuptime.text = "N/A"
        } else {
            // A due time at or before now switches to red overdue text, measured from the due
            // time. Without a due time the time since the last sync is shown.
            if (shipment.syncUpDueTime != null && (shipment.syncUpDueTime!! - System.currentTimeMillis())<=0) {
                lastuptime.setTextColor(Color.RED)
                updateoverduetime(shipment.syncUpDueTime!!)
            } else {
                lastupdatetime(shipment.lastSyncUpTime!!)
            }
        }

       // The number comes from lastTripPoint.assetPayload.carrierModelId. ACTION_DIAL opens the
       // dialer with the number filled in and does not place the call.
       callButton.setOnClickListener {
            val phone = shipment.lastTripPoint?.assetPayload?.carrierModelId
            if (phone != null) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))
                val context = viewgroup.context
                val applicationContext = context.applicationContext
                // Required because the activity is started from the application context, which is
                // not an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                applicationContext.startActivity(intent)
            } else {
                // Shown when there is no number to dial.
                Toast.makeText(context, "UPDATE LBS NUMBER", Toast.LENGTH_SHORT).show()
            }
        }
        updateButton.setOnClickListener {
            Toast.makeText(context, "COMMING SOON", Toast.LENGTH_SHORT).show()
        }

    }



    /**
     * Opens the UpdateDialog activity for the given shipment uuid, passed as the "uuid" extra,
     * from the application context with FLAG_ACTIVITY_NEW_TASK.
     */
    private fun update(uuid: String){
        val context = viewgroup.context
        val applicationContext = context.applicationContext
        val intent = Intent(applicationContext, UpdateDialog::class.java)
        intent.putExtra("uuid",uuid)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.applicationContext.startActivity(intent)
    }

    private fun originset(shipment: ShipmentObject){
        // Prefers the current location's address, then the first stage's hub name, then NA. It
        // requires at least one stage.
        val name = shipment.currentLocation?.address ?: shipment.shipmentStages[0]?.hub?.name ?: "NA"
        originNameText.text = name
    }

    /**
     * Returns the index of the first stage whose status is UPCOMING or AT, or -1 when there are no
     * stages or none match. For example, stages [COMPLETED, AT, UPCOMING] give 1.
     */
    private fun getCurrentStageIndex(sh: ShipmentObject): Int {
        if (sh.shipmentStages != null && !sh.shipmentStages.isEmpty()) {
            var index = 0
            for (stage in sh.shipmentStages) {
                if (stage.status == "UPCOMING" || stage.status == "AT") {
                    return index
                }
                index++
            }
        }
        return -1
    }

    /**
     * Writes distance or timing text for the current stage. With no current stage, it falls back
     * to the last stage and a distance of 0. The shipment must have at least one stage.
     */
    private fun remainingdistanceset(shipment: ShipmentObject){
        var stageIndex = getCurrentStageIndex(shipment)
        var remainingDistance = 0.0
        if (stageIndex != -1) {
            // The distance is divided by 1000 and labelled Km, so it is read as metres. For
            // example, 12,345.0 gives 12 Km to Go, while 800.0 gives 0 Km to Go, since the value
            // is not zero.
            remainingDistance = shipment.shipmentStages.get(stageIndex).tripPoint?.remainingDistance ?: 0.0
        }
        if (stageIndex == -1) {
            stageIndex = shipment.shipmentStages.size - 1
        }
        // Index 0 means the first stage is current, or the only stage, and is handled in the else
        // branch.
        if (stageIndex != 0) {
            val stageStatus = shipment.shipmentStages.get(stageIndex).status
            // A distance of exactly 0.0, which is also the value when no current stage exists,
            // shows NA.
            val distanceText = if (remainingDistance != 0.0) ((remainingDistance / 1000.0).toInt().toString() + " Km to Go") else "NA"
            // A status matching none of the branches leaves originDistance unchanged. For example,
            // when every stage is COMPLETED, the last stage is used with distance 0 and the text
            // is NA.
            when (stageStatus) {
                "UPCOMING" ,
                "COMPLETED" -> originDistance.text = distanceText

                "AT" -> {
                    // A null departureTime defaults to 2, and the check below treats 2 as having
                    // no departure, showing NA.
                    val departureTime = shipment.shipmentStages.get(0).departureTime ?: 2
                    if (departureTime != 2L) {
                        // The pattern uses the default locale and time zone, and hh is 12-hour
                        // with no AM/PM marker.
                        originDistance.text = "Departed : " + SimpleDateFormat("MMM dd | hh:mm").format(Date(departureTime))
                    } else {
                        originDistance.text = "NA"
                    }
                    // The current stage's arrival time goes into the ETA field, but only on
                    // layouts that have one.
                    if (shipment.shipmentStages[stageIndex]?.arrivalTime != null) {
                        val arrivalTime = shipment.shipmentStages[stageIndex]?.arrivalTime
                        destinationETA?.text = "Arrived : " + SimpleDateFormat("MMM dd | hh:mm").format(Date(arrivalTime!!))
                    }
                }
            }
        } else {
            val stageStatus = shipment.shipmentStages.get(stageIndex).status
            var distanceText = "NA"
            if (remainingDistance != 0.0) {
                distanceText = (remainingDistance / 1000.0).toInt().toString() + " Km to Go"
            }

            when (stageStatus) {
                "UPCOMING" -> {
                    // Shows the first stage's ETA as day and month only; a null ETA leaves the
                    // field as it was.
                    if (shipment.shipmentStages[0]?.eta != null) {
                        val eta = shipment.shipmentStages[0]?.eta
                        val etaTimeSet = SimpleDateFormat("dd MMM").format(Date(eta!!))
                        destinationETA?.text = "ETA:- $etaTimeSet"
                    }
                    originDistance.text = distanceText
                }
                "COMPLETED" -> originDistance.text = distanceText
                "AT" -> originDistance.text = "Waiting For Load | $distanceText"
            }
        }
    }





    /**
     * Shows the warning icon when the first stage's GPS state has lasted more than 1,800,000 ms,
     * which is 30 minutes in the millisecond units vehiclestatustimeset uses. Nothing here clears
     * the icon. alertimg exists only on listitem rows, and this runs only from the VIEW_TYPE_TWO
     * path.
     */
    fun warninglogo(shipment: ShipmentObject) {
        val timeafterstop = shipment.shipmentStages[0]?.tripPoint?.currentGpsState?.totalTime
        if (timeafterstop != null) {
            if (timeafterstop > 1800000) {
               alertimg.setImageResource(R.drawable.ic_warning_black_24dp)
            }
        }
    }

    /**
     * Uses the last stage's place name, then its hub name, then N/A. An empty stage list makes the
     * index -1 and the lookup throws.
     */
    private fun destinationnameset(shipment: ShipmentObject){
        var name: String?
        val destinationindex = shipment.shipmentStages.size - 1
        name = shipment.shipmentStages[destinationindex].place?.name
        if (name == null) {
            name = shipment.shipmentStages[destinationindex].hub?.name
        }
        if (name == null) {
            name = "N/A"
        }
        destinationName.text = name
    }


    /**
     * Picks the layout's content from the holder's view type and the shipment's status, writing
     * through the shared fields set by the newest holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Keeps RecyclerView from reusing this holder for another position.
        holder.setIsRecyclable(false)
        // With a null list the shipment is null and every branch below skips it.
        val shipment = list?.get(position)
        if(holder.itemViewType == VIEW_TYPE_ONE){

            if (shipment != null) {
                BasicDetailsSet(shipment,holder,position)
            }
            if(shipment?.shipmentStatus == "Completed"){
                originImage.setImageResource(R.drawable.ic_check_green_circle)
                originNameText.text = "Shipment Completed"
                // Only the first consignment decides the POD text, matched against the exact
                // strings SUBMITTED and RECIEVED; an empty consignment list throws here.
                if(shipment.consignments?.get(0)?.status == "SUBMITTED" || shipment.consignments?.get(0)?.status == "RECIEVED"){
                    originDistance.text ="Pod Recieved"
                }else{
                    originDistance.text ="Pod not Recieved"
                }
            }
            else if(shipment?.shipmentStatus == "Planned"){
                originImage.setImageResource(R.drawable.ic_planned_shipment)
                originNameText.text = shipment.shipmentStages[0].place.name.toString()
                remainingdistanceset(shipment)
            }
            else if(shipment?.shipmentTrackingStatus == "Pending"){
                originImage.setImageResource(R.drawable.ic_planned_shipment)
                    originNameText.text = shipment.shipmentStages[0].place.name.toString()
                    remainingdistanceset(shipment)
            }
            else if(shipment?.shipmentTrackingStatus == "Departed From Pickup Point"){
                originImage.setImageResource(R.drawable.ic_planned_shipment)
                    originNameText.text = shipment.shipmentStages[0].place.name.toString()
                    remainingdistanceset(shipment)
            }
            else if(shipment?.shipmentTrackingStatus == "At Pickup Point"){
                originImage.setImageResource(R.drawable.ic_planned_shipment)
                    originNameText.text = shipment.shipmentStages[0].place.name.toString()
                    remainingdistanceset(shipment)
            }
        }else if(holder.itemViewType == VIEW_TYPE_TWO){
            if (shipment != null) {
                BasicDetailsSet(shipment,holder,position)
            }

            // Accepts a null shipment and then leaves the status text alone.
            vehiclestatusset(shipment)
            progressimage.setImageResource(R.drawable.dot)
            // Before pickup, the destination slot shows the first stage, the pickup point, with
            // the source icon, and the origin slot shows the current location.
            if(shipment?.shipmentTrackingStatus == "Enroute For Pickup"){
                originImage.setImageResource(R.drawable.ic_planned_shipment)
                remainingdistanceset(shipment)

                originset(shipment)

                destinationImg.setImageResource(R.drawable.ic_source)
                val name = shipment.shipmentStages[0].place.name ?: shipment.shipmentStages[0].hub.name ?: "N/A"
                destinationName.text = name
            }else if(shipment?.shipmentTrackingStatus == "Enroute For Delivery"){
                destinationImg.setImageResource(R.drawable.ic_destination)
                destinationnameset(shipment)
                // The EDD shows day and month only.
                destinationETA?.text = if (shipment.edd == null) "EDD: NA" else  "EDD:- " + SimpleDateFormat("dd MMM").format(Date(shipment.edd!!))

                originImage.setImageResource(R.drawable.ic_enroute)
                    originset(shipment)

                remainingdistanceset(shipment)

            }else if(shipment?.shipmentTrackingStatus == "At Pickup Point"){
                destinationImg.setImageResource(R.drawable.ic_destination)
                destinationnameset(shipment)
                originImage.setImageResource(R.drawable.ic_source)
                originset(shipment)
                remainingdistanceset(shipment)

            }else if(shipment?.shipmentTrackingStatus == "At Delivery Point"){
                originImage.setImageResource(R.drawable.ic_source)
                    originset(shipment)

                destinationnameset(shipment)
                destinationImg.setImageResource(R.drawable.ic_destination)
                    remainingdistanceset(shipment)
            }
        }
    }


    /**
     * Turns a duration in milliseconds into text. For example, 5,400,000 ms gives 90 min, shown as
     * 1 Hr 30 Min, and 90,000,000 ms gives 25 h, shown as 1d 1Hr.
     */
    private fun vehiclestatustimeset(time: Long): String{
        val days: Long
        val timesec = time / 1000
        val timemin = timesec / 60
        if (timemin < 60) {
            return "$timemin Min"
        } else {
            val hour = timesec / 3600
            val min = timemin % 60
            if (hour.toInt() >= 24) {
                 days = hour / 24
                val hrending = hour % 24
                return  days.toInt().toString() + "d " + hrending + "Hr"
            } else {
                return hour.toInt().toString() + " Hr " + min + " Min"
            }
        }
    }

    /**
     * Sets the first stage's GPS state and its duration, separated by two spaces, and may add the
     * warning icon. A missing state or totalTime leaves vehicleStatus as the layout has it.
     */
    private fun vehiclestatusset(shipment: ShipmentObject?){

        val gpsState = shipment?.shipmentStages?.get(0)?.tripPoint?.currentGpsState
        if(gpsState != null) {
            // Non-null, because a non-null gpsState could only be read from a non-null shipment.
            val totalTime = shipment!!.shipmentStages[0].tripPoint?.currentGpsState?.totalTime
            if (totalTime != null) {
                val timestatus = vehiclestatustimeset(totalTime)
                warninglogo(shipment)
                vehicleStatus.text = (shipment.shipmentStages.get(0).tripPoint!!.currentGpsState!!.state + "  " + timestatus)
            }
        }
    }


    /**
     * Keeps the given list reference and rebinds every row; passing null empties the adapter.
     */
    fun setShipmentslist(list: List<ShipmentObject>?) {
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * Looks up the views whose ids both layouts are read through; only destinationETA may be
     * missing, on the compact layout.
     */
    fun initialiseall(itemView:View){
        truckimg = itemView.findViewById(R.id.truckicon)
        vehicleRegistrationNumber = itemView.findViewById(R.id.vehicle_regis_number)
        shipmentNumber = itemView.findViewById(R.id.shipmentno)
        imageGPS = itemView.findViewById(R.id.gpsimg)
        lastuptime = itemView.findViewById(R.id.lastupdatetime)
        shipmentnoimg = itemView.findViewById(R.id.blackpodimg)
        bellimgbutton = itemView.findViewById(R.id.bellimg)
        originImage= itemView.findViewById(R.id.originimg)
        originNameText = itemView.findViewById(R.id.originame)
        badgeIcon = itemView.findViewById(R.id.badgenumber)
        // Hidden until BasicDetailsSet finds an OPEN alert for the row.
        badgeIcon.visibility = View.INVISIBLE
        originDistance = itemView.findViewById(R.id.origindistance)
        callButton = itemView.findViewById(R.id.callbutton)
        // Null for the listitemcompleted layout, which has no ETA field.
        destinationETA = itemView.findViewById(R.id.destinationeta)
        updateButton = itemView.findViewById(R.id.updatebutton)
    }

    /**
     * alertimg, destinationImg, destinationName, progressimage and vehicleStatus
     * are assigned only here, from the listitem layout.
     */
    inner class VehicleViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        init {
            initialiseall(itemView)
            alertimg = itemView.findViewById(R.id.alertimage)
            destinationImg = itemView.findViewById(R.id.destinationimg)
            destinationName = itemView.findViewById(R.id.destinationname)
            progressimage = itemView.findViewById(R.id.progresssimg)
            vehicleStatus = itemView.findViewById(R.id.vehiclestatus)
        }
    }

    /**
     * Assigns only the common fields. The listitem-only fields keep the views of an earlier
     * VehicleViewHolder, and compact-row binding never reads them.
     */
    inner class CompletedViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        init {
            initialiseall(itemView)
        }
    }
}
