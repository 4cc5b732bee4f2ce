/*
 * Groups an optional all count with nullable lists of items for categories such as device type,
 * GPS, trip origin and destination.
 */
package com.jallania.android.dashboard.model

data class Metadata(
    val all: Int? = null,
    val deviceType: List<DeviceTypeItem>? = null,
    val whereTo: List<WhereToItem>? = null,
    val vts: List<VtsItem>? = null,
    val tripOrigin: List<TripOriginItem>? = null,
    val gps: List<GpsItem>? = null,
    val tripDestination: List<TripDestinationItem>? = null,
    val group: List<GroupItem>? = null
)
