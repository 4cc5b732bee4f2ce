/*
 * Shows a full-screen filter dialog for the dashboard vehicle list, which can't be cancelled, and
 * turns its controls into list requests or local filtering. Construction inflates the layout and
 * reads the token from default shared preferences. It then sends a default list request and a
 * metadata request, and wires the listeners and the metadata observer. Each metadata emission
 * fills four spinners with a hint entry plus "name count" entries. Picking an entry sets one field
 * of the shared filterPayload and resends the whole payload, so choices in different spinners add
 * up until the clear button resets them. The search box instead filters the view model's current
 * list in memory and hands the result straight to DashboardListFragment.latestAdapter.
 */
package com.jallania.android.dashboard.ui

import android.arch.lifecycle.Observer
import android.graphics.Color
import android.preference.PreferenceManager
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.jallania.android.R
import com.jallania.android.dashboard.model.Dashboard
import com.jallania.android.dashboard.model.FilterPayload
import com.jallania.android.dashboard.model.MetadataResponse
import com.jallania.android.dashboard.ui.listview.DashboardListFragment
import com.jallania.android.dashboard.viewmodel.DashboardViewModel

/**
 * filter_indicator is a caller-owned view: every accepted spinner choice makes it visible and the
 * clear button makes it invisible.
 */
class DashboardFilterDialog(private val activity: FragmentActivity, private val viewModel: DashboardViewModel, var filter_indicator: ImageView) {

    /**
     * The four adapters stay null until startObserving creates them at the end of init, and the
     * spinners receive them only when the metadata observer first runs.
     */
    var deviceTypeAdapter: ArrayAdapter<String>? = null
    var gpsAdapter: ArrayAdapter<String>? = null
    var vehicleGroupAdapter: ArrayAdapter<String>? = null
    var tripStateAdapter: ArrayAdapter<String>? = null
    var filterView: View = activity.layoutInflater.inflate(R.layout.filter_layout, null)
    lateinit var spinner_device_type: Spinner
    lateinit var spinner_gps_state: Spinner
    lateinit var spinner_vehicle_group: Spinner
    lateinit var spinner_trip_state: Spinner
    lateinit var bt_clearFilter: Button
    lateinit var et_search_vehicle: EditText
    lateinit var dialogBuilder: AlertDialog.Builder
    lateinit var dialog: AlertDialog
    /**
     * Maps group name to uuid. The metadata observer fills it and the vehicle-group handler reads
     * it. Entries are added or overwritten but never removed, so a name from an earlier emission
     * keeps its uuid.
     */
    lateinit var groupUuids: HashMap<String, String>
    /**
     * Read once at construction, so a later change to the stored preference doesn't reach an
     * existing dialog.
     */
    lateinit var token: String

    /**
     * Shared by the four spinner handlers, which each set one field and send the whole object. The
     * clear button replaces it with a fresh default instance instead of editing it.
     */
    lateinit var filterPayload: FilterPayload

    init {

        spinner_device_type = filterView.findViewById(R.id.spinner_device_type)
        spinner_gps_state = filterView.findViewById(R.id.spinner_gps_state)
        spinner_vehicle_group = filterView.findViewById(R.id.spinner_vehicle_group)
        spinner_trip_state = filterView.findViewById(R.id.spinner_trip_state)
        bt_clearFilter = filterView.findViewById(R.id.bt_clearFilter)
        et_search_vehicle = filterView.findViewById(R.id.et_search_vehicle)

        dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setView(filterView)
        // With cancel turned off, back presses and outside taps leave the dialog open; the close
        // icon wired in setMenuItemSelectLisner dismisses it.
        dialogBuilder.setCancelable(false)
        dialog = dialogBuilder.create()
        groupUuids = HashMap<String, String>()
        token = PreferenceManager.getDefaultSharedPreferences(activity).getString("token", null)
        filterPayload = FilterPayload("", "", "", "lane", "", null, "", "", "origin", null, "")
        // Both start-up requests get their own payload instances, built with the same defaults as
        // filterPayload but separate from it.
        viewModel.getDashBoardList(token, FilterPayload("", "", "", "lane", "", null, "", "", "origin", null, ""))
        viewModel.metadata(token, FilterPayload("", "", "", "lane", "", null, "", "", "origin", null, ""))

        var filteredList:List<Dashboard>? = null
        et_search_vehicle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }


            // Sends no request and only filters the list the view model holds at this moment.
            // Typing "ab" keeps "KAB123", because contains ignores case. An empty box puts the
            // view model's whole list back on the adapter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (s != null && s.isNotEmpty()) {
                    filteredList = viewModel.mutableLiveData.value?.data?.filter {
                        // An entry with a null registration number falls to false and is dropped
                        // from the result.
                        it.vehicleRegistrationNumber?.contains(s, true) ?: false
                    }

                    filteredList?.let {
                        DashboardListFragment.latestAdapter.setData(filteredList!!)
                    }
                }else{
                    val list = viewModel.mutableLiveData.value?.data
                    list?.let {
                        DashboardListFragment.latestAdapter.setData(list)
                    }
                }
            }

        })

        // Listeners are attached before startObserving runs, while the spinners still have no
        // adapter.
        setMenuItemSelectLisner()
        startObserving()
    }

    fun show() {
        dialog.show()

        // Set after show() so the dialog window fills the screen in both directions.
        dialog.window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

    }

    /**
     * Spinner entries have the form "name count" (see startObserving). Each handler strips the
     * count after the last space. Position 0 is the hint, so it is skipped, and the
     * setSelection(0) calls in the clear button send no extra requests.
     */
    private fun setMenuItemSelectLisner() {
        spinner_device_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) {
                    val item = parent?.getItemAtPosition(position)
                    // Drops the trailing count, so "All 12" becomes "" and "VTS Pro 3" becomes
                    // "VTS Pro".
                    val selectedDevice = if ("$item".substringBeforeLast(" ") == "All") "" else "$item".substringBeforeLast(" ")
                    filterPayload.source = selectedDevice
                    // Resends the full payload, so fields set earlier by the other spinners still
                    // apply.
                    viewModel.getDashBoardList(token, filterPayload)
                    filter_indicator.visibility = View.VISIBLE
                }
            }
        }

        spinner_vehicle_group.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) {

                    val item = parent?.getItemAtPosition(position)
                    // "North Zone 7" gives "North Zone", which is then looked up in groupUuids.
                    val groupName = "$item".substringBeforeLast(" ")
                    // Sends the group's uuid, not its name, taken from groupUuids. If the name
                    // matches no stored group name, groups becomes null.
                    val filterString = if (groupName == "All") "" else groupUuids[groupName]
                    filterPayload.groups = filterString

                    viewModel.getDashBoardList(token,filterPayload)
                    filter_indicator.visibility = View.VISIBLE
                }
            }
        }


        spinner_gps_state.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) {

                    val item = parent?.getItemAtPosition(position)
                    val gpsWords = "$item".split(" ")
                    // With three or more words, all but the count are kept, so "No Data 5" gives
                    // "No Data". "All" maps to "" only when the entry has two words or fewer.
                    val gpsState = if (gpsWords.size > 2) gpsWords.dropLast(1).joinToString(" ") else if (gpsWords[0] == "All") "" else gpsWords.first()
                    // A two-word entry keeps its first word: "Moving 4" sends "Moving" and "All
                    // 10" sends "".
                    filterPayload.gpsState = gpsState

                    Log.i("filterpayload", filterPayload.toString())
                    viewModel.getDashBoardList(token,filterPayload)
                    filter_indicator.visibility = View.VISIBLE

                }
            }
        }

        spinner_trip_state.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position > 0) {

                    val item = parent?.getItemAtPosition(position)
                    // drop the trailing count from the entry
                    val tripStateWords = "$item".split(" ").subList(0, "$item".split(" ").size - 1)
                    // Every word but the count is kept, so "At Origin 3" gives "At Origin".
                    if (tripStateWords.size > 1) {
                        filterPayload.whereTo = tripStateWords.joinToString(" ")
                    } else {
                        filterPayload.whereTo = tripStateWords[0]
                    }
                    viewModel.getDashBoardList(token,filterPayload)
                    // The toast shows the raw entry, count included, for example "At Origin 3".
                    Toast.makeText(parent?.context, "trip Type Selected:: $item", Toast.LENGTH_SHORT).show()
                    filter_indicator.visibility = View.VISIBLE
                }
            }
        }

        bt_clearFilter.setOnClickListener {
            // Every field returns to the start-up defaults. The request is sent before the
            // spinners go back to position 0, and the handlers ignore that position.
            filterPayload = FilterPayload("", "", "", "lane", "", null, "", "", "origin", null, "")
            viewModel.getDashBoardList(token, filterPayload)
            filter_indicator.visibility = View.INVISIBLE
            spinner_device_type.setSelection(0)
            spinner_gps_state.setSelection(0)
            spinner_trip_state.setSelection(0)
            spinner_vehicle_group.setSelection(0)

            // Setting the text to "" also runs the watcher's empty branch, and the full list is
            // then set on latestAdapter here as well.
            val s = et_search_vehicle.text
            if (s != null && s.isNotEmpty()) {

                et_search_vehicle.setText("")
                val list = viewModel.mutableLiveData.value?.data
                list?.let {
                    DashboardListFragment.latestAdapter.setData(list)
                }}
        }

        filterView.findViewById<ImageView>(R.id.imV_filterClose).setOnClickListener{
            // Dismissing keeps this object, its listeners and the spinner selections, so a later
            // show() reopens the dialog as it was left.
            dialog.dismiss()
        }
    }


    private fun startObserving() {
        // Position 0 is drawn grey in the drop-down and isEnabled returns false for it, so the
        // hint can be seen there but not picked. The cast to TextView holds because the root view
        // of simple_spinner_dropdown_item is a text view.
        deviceTypeAdapter = object : ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, ArrayList<String>()) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY)
                } else {
                    tv.setTextColor(Color.BLACK)
                }
                return view
            }
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }
        // Built the same way as deviceTypeAdapter; only the entries it later receives differ.
        gpsAdapter = object : ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, ArrayList<String>()) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY)
                } else {
                    tv.setTextColor(Color.BLACK)
                }
                return view
            }
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }

        vehicleGroupAdapter = object : ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, ArrayList<String>()) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY)
                } else {
                    tv.setTextColor(Color.BLACK)
                }
                return view
            }
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }
        tripStateAdapter = object : ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, ArrayList<String>()) {
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getDropDownView(position, convertView, parent)
                val tv = view as TextView
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY)
                } else {
                    tv.setTextColor(Color.BLACK)
                }
                return view
            }
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }

        // The observer is bound to the activity's lifecycle, so it gets updates only while the
        // activity is active. Each emission that has data rebuilds all four lists from scratch,
        // and one with null data leaves the adapters' contents as they were.
        viewModel.getMetadataResponse().observe(this.activity, object : Observer<MetadataResponse> {
            override fun onChanged(it: MetadataResponse?) {
                if (it?.data != null) {
                    val deviceTypeList = ArrayList<String>()
                    val gpsList = ArrayList<String>()
                    val vehicleGroupList = ArrayList<String>()
                    val tripStateList = ArrayList<String>()

                    // first entry of each list acts as the spinner's hint
                    deviceTypeList.add("DeviceType")
                    gpsList.add("GpsState")
                    vehicleGroupList.add("VehicleGroups")
                    tripStateList.add("TripState")

                    // Each entry is the name, a space, then the count: name "Tracker" with count
                    // 12 becomes "Tracker 12". The spinner handlers strip the count by relying on
                    // that last space.
                    it.data?.deviceType?.forEach {
                        deviceTypeList.add("${it?.filterName} ${it?.count}")
                    }
                    it.data?.gps?.forEach {
                        gpsList.add("${it?.filterName} ${it?.count}")
                    }
                    it.data?.group?.forEach {
                        vehicleGroupList.add("${it?.groupName} ${it?.count}")
                        if (it?.groupName != null && it.uuid != null) {
                            // If two groups share a name, the later uuid overwrites the earlier
                            // one, and both entries in the spinner resolve to that uuid.
                            groupUuids[it.groupName] = it.uuid
                        }
                    }
                    it.data?.whereTo?.forEach {
                        tripStateList.add("${it?.filterName} ${it?.count}")
                    }

                    // The existing adapter instances are emptied and refilled rather than
                    // replaced.
                    deviceTypeAdapter!!.clear()
                    deviceTypeAdapter!!.addAll(deviceTypeList)

                    gpsAdapter!!.clear()
                    gpsAdapter!!.addAll(gpsList)

                    vehicleGroupAdapter!!.clear()
                    vehicleGroupAdapter!!.addAll(vehicleGroupList)

                    tripStateAdapter!!.clear()
                    tripStateAdapter!!.addAll(tripStateList)

                }
                // Runs whether or not data was present, so the first emission always hands the
                // spinners their adapters, even empty ones.
                spinner_device_type.adapter = deviceTypeAdapter
                spinner_gps_state.adapter = gpsAdapter
                spinner_vehicle_group.adapter = vehicleGroupAdapter
                spinner_trip_state.adapter = tripStateAdapter

            }
        })
    }
}
