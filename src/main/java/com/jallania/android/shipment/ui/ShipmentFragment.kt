/*
 * Shows the shipment screen with a hosted ContentFragment, a search box and a progress bar, and
 * builds a filter dialog whose widgets all edit one shared Filter object. The ViewModelShipment
 * comes from the host activity, so search text, filter JSON, loading state and suggestion lists
 * all pass through a model shared at activity scope. onCreateView finds the dialog views, restores
 * the last saved filter through ResetFilter and then wires the dialog through filterLoad;
 * ResetFilter must run after the views and spinner adapter exist. Chip groups mirror the
 * salesOffice and shipmentTrackingStatus lists, while the checkboxes and the status spinner map
 * onto other fields. Apply serialises the filter with Gson for the model, and Save writes the same
 * JSON to default shared preferences.
 */
package com.jallania.android.shipment.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.chip.Chip
import android.support.design.chip.ChipGroup
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CalendarView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker

import com.jallania.android.R
import com.jallania.android.shipment.model.Edd
import com.jallania.android.shipment.model.Filter
import com.jallania.android.shipment.model.ShipmentDate
import com.jallania.android.shipment.viewmodel.ViewModelShipment
import com.google.gson.Gson

import java.sql.Date
import java.text.SimpleDateFormat

class ShipmentFragment : Fragment() {
    /**
     * Added into R.id.id1 each time onCreateView runs.
     */
    var fragmentMain = ContentFragment()
    lateinit var progrss: ProgressBar
    lateinit var viewModel: ViewModelShipment
    lateinit var filterlayout: View
    lateinit var viewShipment: View
    /**
     * Initial queries for the two suggestion lists; both start empty, so the first requests ask
     * for suggestions for "".
     */
    var searchvalue = ""
    private lateinit var filterbutt: ImageButton
    lateinit var resetbutt: Button
    private lateinit var consigspinner: AutoCompleteTextView
    private lateinit var trackspinner: AutoCompleteTextView
    private lateinit var shipmentstatusspinner: Spinner
    lateinit var searchBar: EditText
    /**
     * Replaced by every new tracking-status suggestion list; AddChipTrackingStatus reads the
     * picked position from whichever adapter is current.
     */
    var listtrackingfilter: ArrayAdapter<String>? = null
    var search_trackingFilter = ""
    lateinit var eddupto: TextView

    lateinit var shipmenttext: TextView
    lateinit var close: ImageButton
    lateinit var eddDialog: AlertDialog
    lateinit var alertBuild: AlertDialog.Builder
    lateinit var totext: TextView
    lateinit var fromtext: TextView
    lateinit var scrollView: HorizontalScrollView
    lateinit var trackingStatusScrollView: HorizontalScrollView
    lateinit var chipGroup: ChipGroup
    lateinit var trackingstatusChipGroup: ChipGroup

    lateinit var shipmentlist: ArrayAdapter<String>
    lateinit var relative_layout: RelativeLayout
    lateinit var calender_view: CalendarView
    var todayofmonth: Int = 0
    var tocalendermonth: Int = 0
    /**
     * The one object the dialog edits; ResetFilter may replace it with the deserialised saved
     * filter, and Apply and Save serialise it as it stands.
     */
    var filter = Filter()
    var tocalenderyear: Int = 0
    lateinit var savedefault: Button
    lateinit var calendershipment: CalendarView
            lateinit var shipmenttimepicker: TimePicker
    /**
     * Copied into filter.edd together with edd_From, and only when both are non-null; the Reset
     * button sets it back to null.
     */
    var epoch: Long? = null
    lateinit var critical: CheckBox
    lateinit var edd: CheckBox
    lateinit var applybutton: Button
    var listconsigment: ArrayAdapter<String>? = null
    /**
     * True while salesOffice has no list; the first pick creates one, because `?.add` on a null
     * list does nothing and the pick would be lost.
     */
    var firstTimeClicked = true
    private var firstTimeTrack_Clicked = true
    var back = 0
    /**
     * Copied into filter.shipmentDate only when both ends are non-null. Within this class they are
     * only cleared; the click listeners built with `this` get the whole fragment.
     */
    var shipment_To: String? = null
    var shipment_From: String? = null
    var calenderTimePicker: Int = 0
    /**
     * Formatted EDD text shown in eddupto; ResetFilter fills it from the saved filter, and Reset
     * empties it.
     */
    var time: String? = null
            var edd_From: String? = null
    var shipmentDate: String? = null
    var timeChanger: Int = 0



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The main layout is inflated with the container only for layout parameters and is not
        // attached. The filter layout has no parent because it becomes the dialog's view.
        viewShipment = inflater.inflate(R.layout.activity_main, container, false)
        // Scoped to the activity, so the same model instance is returned to every fragment of that
        // activity.
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(ViewModelShipment::class.java)
        filterlayout = LayoutInflater.from(context).inflate(R.layout.filterfragment,null)
        val manager = (activity as FragmentActivity).supportFragmentManager
        val transaction = manager.beginTransaction()
        progrss = viewShipment.findViewById(R.id.progressBar)
        filterbutt = viewShipment.findViewById(R.id.filterbutton)
        searchBar = viewShipment.findViewById(R.id.searchview)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        transaction.setCustomAnimations(R.anim.abc_grow_fade_in_from_bottom ,R.anim.abc_grow_fade_in_from_bottom)
        // commit() only schedules the add; ContentFragment is attached after this method returns.
        transaction.add(R.id.id1,fragmentMain).commit()

        progrss.isIndeterminate = true
        // Set before the observer below is attached; once it observes, LiveData delivers the
        // current value, so the bar starts visible until the model reports false.
        viewModel.isLoading().value = true
        alertBuild = AlertDialog.Builder(context as Context)


        trackspinner = filterlayout.findViewById(R.id.tracking_status)
        shipmentstatusspinner = filterlayout.findViewById(R.id.shipmentcompletedspinner)
        savedefault = filterlayout.findViewById(R.id.savedefault)
        critical = filterlayout.findViewById(R.id.checkBoxcritical)
        edd = filterlayout.findViewById(R.id.checkBoxedd)
        shipmenttext = filterlayout.findViewById(R.id.shipmentdate)
        applybutton = filterlayout.findViewById(R.id.apply)
        eddupto = filterlayout.findViewById(R.id.eddupto)
        trackingStatusScrollView = filterlayout.findViewById(R.id.trackStatusScrollView)
        trackingstatusChipGroup = trackingStatusScrollView.findViewById(R.id.chipGroupTrackingStatus)
        consigspinner = filterlayout.findViewById(R.id.consignmentspinner)
        close = filterlayout.findViewById(R.id.closebutton)
        scrollView = filterlayout.findViewById(R.id.scrollView)
        chipGroup = scrollView.findViewById(R.id.chipgroup)
        resetbutt = filterlayout.findViewById(R.id.resetbutton)
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(ViewModelShipment::class.java)

        // Row 0 works as a hint: it is disabled and drawn gray in the dropdown, while every other
        // row is black.
        shipmentlist = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, ArrayList<String>()) {

            override fun isEnabled(position: Int): Boolean {
                return if (position == 0) {
                    false
                } else true
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView

                if (position == 0) {
                    //Set the hint text color gray
                    tv.setTextColor(Color.GRAY)
                } else {
                    tv.setTextColor(Color.BLACK)
                }
                return view
            }
        }
        // Rows follow the resource order, and ResetFilter and the selection listener treat
        // position 2 as "Completed" and position 3 as "Created".
        val statuses = resources.getStringArray(R.array.ShipmentStatus1)
        shipmentlist.addAll(statuses.toList())
        shipmentstatusspinner.adapter = shipmentlist


        // Runs after the spinner has its adapter, so setSelection(2) or setSelection(3) has rows
        // to select, and before any dialog listener is installed.
        ResetFilter()


        // The dialog is built once here, and the same AlertDialog is reused each time the filter
        // button opens it.
        alertBuild.setView(filterlayout)
        val alert = alertBuild.create()
        // With a null container, filterLoad is skipped and none of the dialog's listeners or
        // suggestion observers are set up.
        if (container != null) {
            filterLoad(container, alert)
        }
        // Filter button click
        filterbutt.setOnClickListener(ShowAlertClickListener(alert))
        // Every keystroke sends the full current text to the model.
        searchBar.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                viewModel.setSearch(s.toString())
            }
        })
        // Null values are ignored. True shows the bar, and false sets GONE so the bar also gives
        // up its layout space.
        viewModel.isLoading().observe(this,Observer<Boolean> { loading ->
            if(loading != null){
                progrss.isIndeterminate = true
                if(loading){
                    progrss.visibility = View.VISIBLE
                }
                else {
                    progrss.visibility = View.GONE
                }
            }
        })
        return viewShipment

    }


    // Function to reset the Filter Fragment



    fun ResetFilter() {

        // A missing key becomes "", so nothing is restored and the widgets keep their defaults.
        val savedJson = PreferenceManager.getDefaultSharedPreferences(context?.applicationContext).getString("jsoncodedFilter",null) ?:""
        if (savedJson != ""){
        // The saved filter becomes the dialog's filter, so Apply and Save keep what it restores.
        filter = Gson().fromJson(savedJson,Filter::class.java)
        // A restored list means later picks append to it; a null list means the first pick must
        // create one.
        firstTimeClicked = filter.salesOffice == null
        firstTimeTrack_Clicked = filter.shipmentTrackingStatus == null
        // Any non-empty priority ticks the box. Apply and Save clear the list when the box is
        // unticked, and an empty list restores as unticked.
        if(!filter.priority.isNullOrEmpty()){
            critical.isChecked = true
        }
        if (!filter.alertType.isNullOrEmpty()){
            edd.isChecked = true
        }

        // edd.till holds epoch milliseconds and is shown only as a day, in dd/MM/yyyy form.
        val eddTill = filter.edd?.till

        if (filter.edd != null){
            if (eddTill != null){
                val dateFormat = SimpleDateFormat("dd/MM/yyyy")
                val eddText = dateFormat.format(Date(eddTill))
                time = eddText
                eddupto.text = time
            }
        }

        // Only the first status entry is read: "Completed" selects row 2, "Created" selects row 3,
        // and any other value leaves the spinner on its hint row.
        if(!filter.shipmentStatus.isNullOrEmpty()){
            if (filter.shipmentStatus?.get(0) == "Completed"){
                shipmentstatusspinner.setSelection(2)
            }

            else if(filter.shipmentStatus?.get(0) == "Created"){
                shipmentstatusspinner.setSelection(3)
            }
        }
        // Both ends are strings of epoch milliseconds parsed with toLong(). Each end is formatted
        // as "dd/MM/yyyy ~ HH:mm", and the two are joined by another "~".
        if (!filter.shipmentDate?.from.isNullOrBlank()){
            if (filter.shipmentDate?.till != null){
                val calAfter = SimpleDateFormat("dd/MM/yyyy ~ HH:mm").format(Date(filter.shipmentDate?.from!!.toLong()))
                val calBefore = SimpleDateFormat("dd/MM/yyyy ~ HH:mm").format(Date(filter.shipmentDate?.till!!.toLong()))  // uptil....
                shipmenttext.text = "$calAfter~$calBefore"
            }

        }

        // One chip per saved entry, added without the duplicate check AddChipTrackingStatus uses.
        // The close icon removes the first equal string from the list and the chip from the group.
        if (filter.shipmentTrackingStatus?.size != null) {
        val size = filter.shipmentTrackingStatus?.size
        for (i in 0 until size!!){
            val chip = Chip(requireContext())
            chip.text = filter.shipmentTrackingStatus?.get(i)
            chip.isCloseIconEnabled = true
            chip.setChipIconTintResource(R.color.chipIconTint)
            chip.isClickable = true
            chip.isCheckable = false
            trackingstatusChipGroup.addView(chip)
            chip.setOnCloseIconClickListener {
                filter.shipmentTrackingStatus?.remove(chip.text.toString())
                trackingstatusChipGroup.removeView(chip) }



        }
        }
        // Same restoring as for tracking statuses, for the sales-office list and its chip group.
        if (filter.salesOffice?.size != null) {
            val size = filter.salesOffice?.size
            for (i in 0 until size!!){

                val chip = Chip(requireContext())
                chip.text = filter.salesOffice?.get(i)
                chip.isCloseIconEnabled = true
                chip.setChipIconTintResource(R.color.chipIconTint)
                chip.isClickable = true
                chip.isCheckable = false
                chipGroup.addView(chip)
                chip.setOnCloseIconClickListener {
                    filter.salesOffice?.remove(chip.text.toString())
                    chipGroup.removeView(chip)
                }

            }
        }

       }

            }
    fun filterLoad(
        container: ViewGroup,
        alert: AlertDialog
    ) {


        val inflater = LayoutInflater.from(context)

        // Rows 2 and 3 replace shipmentStatus with a one-element list. Rows 0 and 1 leave it as is
        // here; Apply and Save null it for those rows.
        shipmentstatusspinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Log.d("", "ITEM CLICKED")
                if (position == 2) {
                    filter.shipmentStatus = arrayListOf()
                    filter.shipmentStatus?.clear()
                    filter.shipmentStatus?.add("Completed")
                }
                if (position == 3) {
                    filter.shipmentStatus = arrayListOf()
                    filter.shipmentStatus?.clear()
                    filter.shipmentStatus?.add("Created")
                }
            }


        }
        // Both listeners receive this fragment and the container.
        eddupto.setOnClickListener(CalendarDialogClickListener(this, inflater, container))
        shipmenttext.setOnClickListener(TimeRangeClickListener(this, container))
        // Suggestions are requested before the observers attach; the observers then receive
        // whatever value the model holds.
        viewModel.suggestConsignmentBranch(searchvalue)
        viewModel.suggestTrackingStatus(search_trackingFilter)


        // Each new suggestion list replaces the adapter, so positions from a later click refer to
        // this newest list.
        viewModel.getCnBranchSuggestion().observe(this, Observer { suggestions ->
            listconsigment = ArrayAdapter(context, android.R.layout.simple_list_item_1, suggestions)
            consigspinner.setAdapter(listconsigment)


        })


        // The text is cleared before the chip is added. Clearing it also fires the watcher below,
        // which requests suggestions for "". After Reset or a null restore, the first pick swaps
        // the null list for an empty one so AddChip can append.
        consigspinner.setOnItemClickListener { adapterView, _, position, _ ->

            if (firstTimeClicked) {
                filter.salesOffice = arrayListOf()
                firstTimeClicked = false
                consigspinner.setText(null)
                AddChip(position)

            } else{
                consigspinner.setText(null)
                AddChip(position)
            }
        }


        consigspinner.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                viewModel.suggestConsignmentBranch(p0.toString())
            }

        })


        viewModel.getTrackingStatusSuggestion().observe(this, Observer { suggestions ->
            listtrackingfilter = ArrayAdapter(context, android.R.layout.simple_list_item_1, suggestions)
            trackspinner.setAdapter(listtrackingfilter)
        })

        // Same flow as the sales-office field: clear the text, create the list on the first pick,
        // then add the chip.
        trackspinner.setOnItemClickListener { parent, view, position, id ->
            trackspinner.setText(null)
            if(firstTimeTrack_Clicked){
                filter.shipmentTrackingStatus = arrayListOf()
                AddChipTrackingStatus(position)
                firstTimeTrack_Clicked = false
            } else AddChipTrackingStatus(position)
        }

        trackspinner.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                viewModel.suggestTrackingStatus(p0.toString())
            }

        })






        // The existing comment under this line applies to the Reset button.
        close.setOnClickListener(CancelClickListener(alert))
        // RESET BUTTON FUNCTIONALITY
        resetbutt.setOnClickListener {


            // Reset clears both the widgets and the filter fields, and re-arms the first-pick flags.
            // Nothing is saved or applied until one of the buttons is pressed.
            critical.isChecked = false
            edd.isChecked = false
            time = ""
            eddupto.text = ""
            shipment_To = null
            shipment_From = null
            filter.shipmentDate = null
            epoch = null
            // Removing the chips alone leaves the lists unchanged; they are nulled separately
            // below.
            chipGroup.removeAllViews()
            trackingstatusChipGroup.removeAllViews()
            consigspinner.dismissDropDown()
            filter.salesOffice = null
            filter.shipmentStatus = null
            // Selects the hint row; the selection listener does nothing for row 0, and
            // shipmentStatus is already null.
            shipmentstatusspinner.setSelection(0)
            firstTimeClicked = true
            firstTimeTrack_Clicked = true
            filter.edd = null
            consigspinner.setText("")
            filter.shipmentTrackingStatus = null
            edd_From = null
            shipmenttext.text = ""
            shipmentDate = null

        }
        // Assembles the filter the same way Apply does, then stores the JSON without applying it
        // or closing the dialog.
        savedefault.setOnClickListener{

            // If only one end is set, any earlier shipmentDate, such as a restored one, is kept
            // unchanged.
            if (shipment_From != null && shipment_To != null) {
                filter.shipmentDate = ShipmentDate()
                filter.shipmentDate?.from = shipment_From.toString()
                filter.shipmentDate?.till = shipment_To.toString()
            }
            if (epoch != null && edd_From != null) {
                filter.edd = Edd()
                filter.edd?.till = epoch
                filter.edd?.from = edd_From
            }
            // Ticked leaves priority as exactly ["CRITICAL"]; unticked empties an existing list,
            // and a null list stays null.
            if (critical.isChecked) {
                if (filter.priority == null) {
                    filter.priority = arrayListOf()
                    filter.priority!!.add("CRITICAL")
                } else {
                    filter.priority!!.clear()
                    filter.priority!!.add("CRITICAL")
                }

            }

            else filter.priority?.clear()
            // Same rule as priority, using the single EDD-passed alert type.
            if (edd.isChecked) {
                if (filter.alertType == null) {
                    filter.alertType = arrayListOf()
                    filter.alertType!!.add("shipment.edd.passed.notification")
                } else {
                    filter.alertType!!.clear()
                    filter.alertType!!.add("shipment.edd.passed.notification")
                }
            }
            else filter.alertType?.clear()
            // Row 0 (the hint) and row 1 both drop any status choice.
            if (shipmentstatusspinner.selectedItemPosition == 0 || shipmentstatusspinner.selectedItemPosition == 1)filter.shipmentStatus = null
            val json = Gson().toJson(filter)
            // commit() writes synchronously; ResetFilter reads this key when the fragment's view
            // is next created.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("jsoncodedFilter",json).commit()
        }


        // Apply Button Functionality


        applybutton.setOnClickListener {

            // Same assembly as Save, so Apply and Save always produce the same JSON for the same
            // dialog state.
            if (shipment_From != null && shipment_To != null) {
                filter.shipmentDate = ShipmentDate()
                filter.shipmentDate?.from = shipment_From.toString()
                filter.shipmentDate?.till = shipment_To.toString()
            }
            if (epoch != null && edd_From != null) {
                filter.edd = Edd()
                filter.edd?.till = epoch
                filter.edd?.from = edd_From
            }
            if (critical.isChecked) {
                if (filter.priority == null) {
                    filter.priority = arrayListOf()
                    filter.priority!!.add("CRITICAL")
                } else {
                    filter.priority!!.clear()
                    filter.priority!!.add("CRITICAL")
                }

            }

            else filter.priority?.clear()
            if (edd.isChecked) {
                if (filter.alertType == null) {
                    filter.alertType = arrayListOf()
                    filter.alertType!!.add("shipment.edd.passed.notification")
                } else {
                    filter.alertType!!.clear()
                    filter.alertType!!.add("shipment.edd.passed.notification")
                }
            }
            else filter.alertType?.clear()
            if (shipmentstatusspinner.selectedItemPosition == 0 || shipmentstatusspinner.selectedItemPosition == 1)filter.shipmentStatus = null
            val json = Gson().toJson(filter)
            // The model receives a JSON snapshot, so later dialog edits reach it only on the next
            // Apply.
            viewModel.setFilter(json)
            alert.cancel() }
    }

    /**
     * Searches the existing chips for one whose text equals the picked suggestion. If none
     * matches, it adds a chip and appends the text to the list; the append is skipped when the
     * list is null. Example: with the adapter holding ["A","B"] and a chip "B" already shown,
     * picking position 1 changes nothing.
     */
    fun AddChipTrackingStatus(position: Int) {

        var alreadyAdded = false
        for (i in 0 until trackingstatusChipGroup.childCount){
            val view = trackingstatusChipGroup.getChildAt(i)
            val chip = view as? Chip
            if (listtrackingfilter?.getItem(position) == chip?.text){
                alreadyAdded = true
                break
            }
        }
        if (!alreadyAdded) {


            val chip = Chip(requireContext())
            chip.text = listtrackingfilter?.getItem(position)
            chip.isCloseIconEnabled = true
            chip.setChipIconTintResource(R.color.chipIconTint)
            chip.isClickable = true
            chip.isCheckable = false
            trackingstatusChipGroup.addView(chip)
            filter.shipmentTrackingStatus?.add(listtrackingfilter?.getItem(position).toString())


            // Scans indices from 0 up to the group's child count for the first list entry equal to
            // the chip's text, then removes that entry and the chip together.
            chip.setOnCloseIconClickListener {

                for (j in 0 until trackingstatusChipGroup.childCount) {

                    if (chip.text == filter.shipmentTrackingStatus?.get(j)) {
                        filter.shipmentTrackingStatus?.removeAt(j)
                        trackingstatusChipGroup.removeView(it)
                        break
                    }
                }

            }
        }

    }

    /**
     * Same as AddChipTrackingStatus, but for the sales-office adapter, chip group and salesOffice
     * list.
     */
    fun AddChip(position: Int) {

        var alreadyAdded = false
        for (i in 0 until chipGroup.childCount){
            val view = chipGroup.getChildAt(i)
            val chip = view as? Chip
            if (listconsigment?.getItem(position) == chip?.text){
                alreadyAdded = true
                break
            }
        }
        if (!alreadyAdded) {


            val chip = Chip(requireContext())
            chip.text = listconsigment?.getItem(position)
            chip.isCloseIconEnabled = true
            chip.setChipIconTintResource(R.color.chipIconTint)
            chip.isClickable = true
            chip.isCheckable = false
            chipGroup.addView(chip)
            filter.salesOffice?.add(listconsigment?.getItem(position).toString())


            // Same removal as for tracking-status chips, matching against salesOffice.
            chip.setOnCloseIconClickListener {

                for (j in 0 until chipGroup.childCount) {

                    if (chip.text == filter.salesOffice?.get(j)) {
                        filter.salesOffice?.removeAt(j)
                        chipGroup.removeView(it)
                        break
                    }
                }

            }
        }

    }
}
