/*
 * Shows the device event report as a ListView built in code, with no layout file. onCreateView
 * observes DeviceEventViewModel's LiveData, then asks it for the report using the stored token and
 * an empty OrgDetail. Each list the view model posts becomes a new adapter, with rows() turning
 * each event into one text row. rows() is open, so a subclass can change the row text.
 */
package com.jallania.android.reports.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.jallania.android.organisation.model.OrgDetail
import com.jallania.android.reports.model.DeviceEventResponse
import com.jallania.android.reports.viewmodel.DeviceEventViewModel
import com.jallania.android.utils.TimeManager

/**
 * The device event report: every event of the organisation's devices, one row each.
 */
open class DeviceEventFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val listView = ListView(context)
        val viewModel = ViewModelProviders.of(this).get(DeviceEventViewModel::class.java)
        // The observer is tied to the fragment's own lifecycle. A null post leaves the current
        // adapter in place.
        viewModel.mutableLiveData.observe(this, Observer<List<DeviceEventResponse>> { events ->
            if (events != null)
                listView.adapter = ArrayAdapter(listView.context, android.R.layout.simple_list_item_1, rows(events))
        })
        // When no token is stored, the request is sent with an empty string.
        viewModel.getDeviceReport(PreferenceManager.getDefaultSharedPreferences(context).getString("token", "")!!, OrgDetail())
        return listView
    }

    /**
     * A null time gives an empty date part. A null speed, odometer or address is printed as the
     * text "null" by the template. For example, vehicle "KA01", IMEI "123" and speed 40 give "KA01
     * IMEI 123" on the first line and "<date>  40 Km/h  …" on the second.
     */
    open fun rows(events: List<DeviceEventResponse>): List<String> = events.map {
        "${it.vehicleRegistrationNumber}  IMEI ${it.imei}\n" +
                "${if (it.time != null) TimeManager.getFormatedDate(it.time) else ""}  ${it.currentSpeed} Km/h  " +
                "${it.odometer?.softwareMeter} Km\n${it.currentLocation?.address}"
    }
}
