package com.jallania.Model

/**
 * One timeline entry: a stop or a track. Times are in ms, totalDistance in metres. The locations
 * are vals so that null checks on them smart-cast.
 */
data class VehicleGpsState(
    val state: GPSState = GPSState.Unknown,
    val startTime: Long = 0,
    val endTime: Long = 0,
    val totalDistance: Double = 0.0,
    val timeAwarePolyline: TimeAwarePolyline = TimeAwarePolyline(),
    val startLocation: Location? = null,
    val endLocation: Location? = null
) {
    data class TimeAwarePolyline(val polyline: String = "")

    data class Location(val latitude: Double = 0.0, val longitude: Double = 0.0, val address: String? = null)
}
