package com.jallania.android.reports.ui

import com.jallania.android.reports.model.DeviceEventResponse

/**
 * Each vehicle's kilometres: the highest odometer reading among its device events.
 */
class KmSummaryFragment : DeviceEventFragment() {

    override fun rows(events: List<DeviceEventResponse>): List<String> =
            events.groupBy { it.vehicleRegistrationNumber }.map { (vehicle, list) ->
                "$vehicle  ${list.mapNotNull { it.odometer?.softwareMeter }.maxOrNull() ?: 0.0} Km"
            }
}
