/*
 * Maps one entry of the device event report; every field defaults to null, so a key missing from
 * the JSON stays null.
 */
package com.jallania.android.reports.model

data class DeviceEventResponse(
        val vehicleRegistrationNumber: String? = null,
        val odometer: Odometer? = null,
        val imei: String? = null,
        val forwardReasons: List<String>? = null,
        val time: Long? = null,
        val vehicleId: String? = null,
        val currentSpeed: Int? = null,
        val currentLocation: CurrentLocation? = null
)
