/*
 * Holds a trip's path strings, its last, current and next trip points, and its GPS state, all
 * nullable and defaulting to null.
 */
package com.jallania.android.dashboard.model

data class Itinerary(

    val coveredPath: String? = null,

    val currentTripPoint: TripPoint? = null,

    val lastTripPoint: TripPoint? = null,

    val nextTripPoint: TripPoint? = null,

    val path: String? = null,

    val gpsState: GpsState? = null
)
