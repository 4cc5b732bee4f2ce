/*
 * Fetches one shipment's update data through ViewModelShipment and builds a dialog-style screen
 * from it. onCreate starts the request using the "uuid" intent extra and a bearer token from the
 * default shared preferences. It then inflates two layouts but shows only the progress one. The
 * observer registered in onStart refetches on each null reply. The first non-null reply is stored
 * in shipmentData, and initialize then builds the confirmer radio buttons and the stage tabs
 * before the update layout replaces the progress layout. Picking a tab swaps a stage fragment into
 * the card container, so initialize must run only after shipmentData is set.
 */
package com.jallania.android.shipment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.jallania.Model.ShipmentObject
import com.jallania.android.R
import com.jallania.android.shipment.model.ShipmentResponse
import com.jallania.android.shipment.viewmodel.ViewModelShipment

class UpdateDialog : AppCompatActivity() {
    lateinit var viewModel: ViewModelShipment
    /**
     * Set by the tab listener and never cleared, so it keeps the last chosen fragment between
     * selections.
     */
    var tabFragment: Fragment? =null
    lateinit var updateButton: Button
    lateinit var closeButton: Button
    lateinit var title : TextView
    lateinit var tabLayout : TabLayout
    lateinit var cardUpdate: CardView
    lateinit var radioGroup: RadioGroup
    lateinit var horizontalScrollView: HorizontalScrollView
    /**
     * Created in onCreate but added to the radio group only in initialize, once the driver's name
     * is known.
     */
    var driverRadio:RadioButton?=null
    var agentRadio: RadioButton? = null
    var fleetRadio: RadioButton? = null
    var otherRadio: RadioButton? = null
    /**
     * Kept so the tab listener can tell which stage tab was picked by comparing against these
     * references.
     */
    var tabOrigin: TabLayout.Tab? = null
    var tabEnroute: TabLayout.Tab? = null
    var tabDestination: TabLayout.Tab? = null
    lateinit var uuid: String
    lateinit var progressBar: ProgressBar
    lateinit var loading: TextView
    lateinit var otherText: EditText
    /**
     * Receives one of the marker strings STAGE-1-SELECT, ORIGIN-SELECT, ENROUTE-SELECT or
     * DESTINATION-SELECT, depending on the stage statuses seen in initialize.
     */
    var tabSelected: String? = null
    lateinit var shipmentData: ShipmentObject
    /**
     * Holds the inflated update layout from onCreate until the first reply arrives, when it
     * becomes the content view.
     */
    var view: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uuid = intent.getStringExtra("uuid")
        // Window features have to be requested before any setContentView call, so this comes
        // before both layouts are shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        viewModel = ViewModelProviders.of(this).get(ViewModelShipment::class.java)
        // If no "token" preference exists, string concatenation turns the null into the text
        // "null" inside the header.
        viewModel.getupdate(uuid,"Bearer "+PreferenceManager.getDefaultSharedPreferences(this).getString("token",null))
        val li = LayoutInflater.from(this)
        // Inflated with no parent and kept off screen, because nothing can be filled in until
        // shipment data arrives.
        val updatelayout = li.inflate(R.layout.updatelayout, null)

        val progressLayout = li.inflate(R.layout.progresslayout,null)
        progressBar = progressLayout.findViewById(R.id.progress)
        progressBar.isIndeterminate = true
        // The spinner is indeterminate because the request gives no progress fraction.
        progressBar.visibility = View.VISIBLE
        otherText  = updatelayout.findViewById(R.id.othertext)
        otherText.visibility = View.GONE
        loading = progressLayout.findViewById(R.id.loadingstatus)
        // The status text stays hidden until a null reply arrives.
        loading.visibility = View.INVISIBLE

        title = updatelayout.findViewById(R.id.titleupdate)
        updateButton = updatelayout.findViewById(R.id.updatebutton)
        closeButton = updatelayout.findViewById(R.id.closeupdate)
        tabLayout = updatelayout.findViewById(R.id.tablayout)
        cardUpdate = updatelayout.findViewById(R.id.card)
        horizontalScrollView = updatelayout.findViewById(R.id.scrollview)
        // The radio group sits inside the horizontal scroll view, so it is looked up from there.
        radioGroup = horizontalScrollView.findViewById(R.id.confirmedfrom)

        driverRadio = RadioButton(this)
        driverRadio?.id =View.generateViewId()
        driverRadio?.setPadding(10, 0, 0, 0)

        otherRadio = RadioButton(this)
        otherRadio?.id = View.generateViewId()
        // Others is added to the group now, before every confirmer button that initialize adds, so
        // it comes first in the group.
        otherRadio?.text ="Others"

        radioGroup.addView(otherRadio)
        view = updatelayout
        // Only the progress layout is visible at first; the observer later replaces it with the
        // update layout.
        this@UpdateDialog.setContentView(progressLayout)
    }

    override fun onStart() {
        super.onStart()
        // Observed once: on a later start the observer kept for this activity is still there.
        if (!viewModel.updateResponse.hasObservers()) viewModel.updateResponse.observe(this, object: Observer<ShipmentResponse>{
            override fun onChanged(response: ShipmentResponse?) {
                // A null reply shows the status text, hides the spinner and requests again, so
                // every further null reply repeats the request.
                if(response == null) {
                    loading.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    viewModel.getupdate(uuid,"Bearer "+PreferenceManager.getDefaultSharedPreferences(this@UpdateDialog).getString("token",null))
                }
                // Only the first reply fills the screen: after a rotation the kept reply and the
                // new fetch both arrive.
                else if (!this@UpdateDialog::shipmentData.isInitialized) {
                    shipmentData = response.data
                    initialize()
                    // Swapping the content view happens after initialize, so the update screen
                    // appears already filled.
                    this@UpdateDialog.setContentView(view)
                }
            }
        })

        // The close button belongs to the update layout, so it only becomes reachable once the
        // first reply has been shown.
        closeButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                this@UpdateDialog.finish()
            }

        })

    }
    /**
     * Needs shipmentData to be set first. It adds the driver and broker buttons, then an agent
     * button and a fleet-owner button only when those names exist, and finally builds tabs from
     * the number of stages.
     */
    fun initialize(){
        if(driverRadio != null) {
            // If fleetInfo, the driver or the name is null, the label reads "NA", for example
            // "Driver: (NA)".
            driverRadio?.text = "Driver: (" + (shipmentData.fleetInfo?.driver?.name ?: "NA")+")"
        }

        // Added after Others, so Others stays first in the group.
        radioGroup.addView(driverRadio)

        val brokerRadio = RadioButton(this)
        brokerRadio.id =View.generateViewId()
        brokerRadio.text ="Broker: (" + (shipmentData.fleetInfo?.broker?.name ?: "NA") + ")"
        brokerRadio.maxLines =1
        brokerRadio.setPadding(10,0,0,0)
        radioGroup.addView(brokerRadio)

        // The elvis turns a missing broker name into "NA", so the agent button is skipped both
        // when there is no name and when the name is literally "NA".
        if((shipmentData.fleetInfo?.broker?.name ?: "NA") != "NA") {
            agentRadio = RadioButton(this)
            agentRadio?.id = View.generateViewId()
            agentRadio?.setPadding(10, 0, 0, 0)
            agentRadio?.text = "ForwardingAgent: (" + shipmentData.fleetInfo?.broker?.name + ")"
            agentRadio?.maxLines = 1

            radioGroup.addView(agentRadio)
        }

        // Uses the same "NA" test as the agent button, applied to the fleet owner's name.
        if((shipmentData.fleetInfo?.fleetOwner?.name ?: "NA") != "NA") {
            fleetRadio = RadioButton(this)
            fleetRadio?.setPadding(10, 0, 0, 0)
            fleetRadio?.id = View.generateViewId()
            fleetRadio?.text = "fleetOwner (" + shipmentData.fleetInfo?.fleetOwner?.name + ")"
            fleetRadio?.maxLines = 1
            radioGroup.addView(fleetRadio)
        }

        // The extra text field is visible only while Others is checked.
        otherRadio?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if(p1)
                    otherText.visibility = View.VISIBLE
                else
                    otherText.visibility = View.GONE
            }

        })

        // 8888 stands for a missing stage list
        when(shipmentData.shipmentStages?.size ?: 8888){
            // With one stage, a single plain-text tab shows the hub name, or else the place name,
            // or else "NA", followed by a trailing space.
            1->{
                tabOrigin = tabLayout.newTab()
                tabOrigin?.text  = (shipmentData.shipmentStages?.getOrNull(0)?.hub?.name ?:
                shipmentData.shipmentStages?.getOrNull(0)?.place?.name ?: "NA") + " "

                tabLayout.addTab(tabOrigin!!)
                tabSelected = "STAGE-1-SELECT"
            }
            // With two stages, origin, enroute and destination tabs are built in that order. Each
            // status either gives a custom tabview layout or plain text, and a later branch can
            // overwrite the tabSelected value set by an earlier one.
            2->{
                tabOrigin = tabLayout.newTab()
                // An origin status of "AT" marks the origin as selected; "COMPLETED" gets the
                // custom view without setting that marker.
                when(shipmentData.shipmentStages?.get(0)?.status){
                    "AT" -> {
                        val li = LayoutInflater.from(this)
                        val customTab:View = li.inflate(R.layout.tabview,null)
                        val tabName:TextView = customTab.findViewById(R.id.tabtitle)
                        tabName.text = shipmentData.shipmentStages?.getOrNull(0)?.hub?.name ?:
                                shipmentData.shipmentStages?.getOrNull(0)?.place?.name ?: "NA"
                        tabOrigin?.customView  = customTab
                        tabSelected = "ORIGIN-SELECT"
                    }
                    "COMPLETED" -> {
                        val li = LayoutInflater.from(this)
                        val customTab:View = li.inflate(R.layout.tabview,null)
                        val tabName:TextView = customTab.findViewById(R.id.tabtitle)
                        tabName.text = shipmentData.shipmentStages?.getOrNull(0)?.hub?.name ?:
                                shipmentData.shipmentStages?.getOrNull(0)?.place?.name ?: "NA"
                        tabOrigin?.customView  = customTab
                    }
                    else -> {
                        tabOrigin?.text  = shipmentData.shipmentStages?.getOrNull(0)?.hub?.name ?:
                                shipmentData.shipmentStages?.getOrNull(0)?.place?.name ?: "NA"
                    }
                }

                tabLayout.addTab(tabOrigin!!)
                tabEnroute = tabLayout.newTab()
                // When the origin is COMPLETED, the middle tab shows "Enroute" and is marked
                // selected only if the last stage is UPCOMING. For example, statuses [COMPLETED,
                // UPCOMING] give ENROUTE-SELECT, while any other origin status shows "Check"
                // instead.
                when (shipmentData.shipmentStages?.getOrNull(0)?.status) {
                    "COMPLETED" -> {
                        val li = LayoutInflater.from(this)
                        val customTab:View = li.inflate(R.layout.tabview,null)
                        val tabName:TextView = customTab.findViewById(R.id.tabtitle)
                        tabName.text = "Enroute"
                        tabEnroute?.customView = customTab
                        // With two stages, lastIndex is 1, so this reads the second stage's
                        // status.
                        when (shipmentData.shipmentStages?.getOrNull(shipmentData.shipmentStages?.lastIndex ?: 0)?.status) {
                            "UPCOMING" -> {
                                tabSelected = "ENROUTE-SELECT"
                            }
                        }
                    }
                    else -> {
                        tabEnroute?.text = "Check"
                    }
                }
                tabLayout.addTab(tabEnroute!!)
                tabDestination = tabLayout.newTab()
                // A last stage that is COMPLETED or AT gets the custom view and overrides the
                // marker. For example, [COMPLETED, COMPLETED] ends as DESTINATION-SELECT, and [AT,
                // AT] changes ORIGIN-SELECT to DESTINATION-SELECT.
                when (shipmentData.shipmentStages?.getOrNull(shipmentData.shipmentStages?.lastIndex ?: 0)?.status) {
                    "COMPLETED", "AT" -> {
                        val li = LayoutInflater.from(this)
                        val customTab:View = li.inflate(R.layout.tabview,null)
                        val tabName:TextView = customTab.findViewById(R.id.tabtitle)
                        shipmentData.shipmentStages?.let {
                            tabName.text = shipmentData.shipmentStages?.getOrNull(it.lastIndex)?.hub?.name ?:
                                    shipmentData.shipmentStages?.getOrNull(it.lastIndex)?.place?.name ?: "NA"
                        }

                        tabDestination?.customView = customTab
                        tabSelected = "DESTINATION-SELECT"
                    }
                    "UPCOMING" ->{
                        tabDestination?.text = shipmentData.shipmentStages?.getOrNull((shipmentData.shipmentStages?.lastIndex ?: 0))?.hub?.name ?:
                                shipmentData.shipmentStages?.getOrNull((shipmentData.shipmentStages?.lastIndex ?: 0))?.place?.name ?: "NA"
                    }
                    else -> {
                        tabDestination?.text = shipmentData.shipmentStages?.getOrNull((shipmentData.shipmentStages?.lastIndex ?: 0))?.hub?.name ?:
                                shipmentData.shipmentStages?.getOrNull((shipmentData.shipmentStages?.lastIndex ?: 0))?.place?.name ?: "NA"
                    }
                }

                tabLayout.addTab(tabDestination!!)
            }

            else->{
            }
        }

        // A missing stage list skips the listener. With zero or three or more stages no tabs
        // exist, so the listener never fires. The listener is attached only after the tabs have
        // been added.
        if ((shipmentData.shipmentStages?.size ?: 8888) != 8888) {
            tabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>{
                    override fun onTabReselected(p0: TabLayout.Tab?) {
                }

                    override fun onTabUnselected(p0: TabLayout.Tab?) {
                }

                    override fun onTabSelected(p0: TabLayout.Tab?) {
                    val transaction = supportFragmentManager.beginTransaction()
                    // Tab does not override equality, so these branches match by reference against
                    // the stored tabs.
                    when(p0){
                        tabOrigin -> {
                            tabFragment = PickUpTab(shipmentData)
                        }
                        tabEnroute -> {
                            tabFragment = EnrouteFragment()
                        }
                        tabDestination -> {
                            tabFragment = DeliveryTab(shipmentData)
                        }
                    }
                    if (tabFragment != null) {
                        // The chosen fragment replaces whatever the card container holds, and the
                        // commit is applied asynchronously by the fragment manager.
                        transaction.replace(R.id.card, tabFragment!!)
                        transaction.commit()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the reference to the inflated layout means the finished activity's view tree is
        // no longer held by this field.
        view = null
    }
}
