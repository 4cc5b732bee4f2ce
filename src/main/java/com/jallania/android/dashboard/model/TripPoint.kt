/*
 * Holds one stop of a trip as Gson reads it from JSON, binding each key to the property named in
 * its @SerializedName and parsing nested objects into Place, CurrentLocation and Hub.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor that Gson can
 * call, and any key missing from the JSON leaves its property null. The tripPoint property holds
 * another TripPoint, so one record can wrap a second. Properties typed Any? take whatever Gson's
 * generic mapping gives, such as a Double for a JSON number or a map for a JSON object.
 */
data class TripPoint(
    @SerializedName("tripPoint")
    val tripPoint: TripPoint? = null,
    @SerializedName("outOfTrackSince")
    val outOfTrackSince: Any? = null,
    @SerializedName("creationTime")
    val creationTime: Long? = null,
    @SerializedName("purpose")
    val purpose: String? = null,
    @SerializedName("plannedArrival")
    val plannedArrival: Any? = null,
    @SerializedName("uuid")
    val uuid: String? = null,
    @SerializedName("sequenceId")
    val sequenceId: Double? = null,
    @SerializedName("isOutOfTrack")
    val isOutOfTrack: Boolean? = null,
    @SerializedName("eta")
    val eta: Any? = null,
    @SerializedName("expectedActivityStartTime")
    val expectedActivityStartTime: Any? = null,
    @SerializedName("actualDeparture")
    val actualDeparture: Long? = null,
    @SerializedName("vehicleId")
    val vehicleId: String? = null,
    @SerializedName("place")
    val place: Place? = null,
    @SerializedName("remainingDistance")
    val remainingDistance: Double? = null,
    @SerializedName("actualActivityStartTime")
    val actualActivityStartTime: Long? = null,
    @SerializedName("forShipmentStages")
    val forShipmentStages: List<String>? = null,
    @SerializedName("actualActivityEndTime")
    val actualActivityEndTime: Long? = null,
    @SerializedName("actualArrival")
    val actualArrival: Long? = null,
    @SerializedName("purposedDistance")
    val purposedDistance: Double? = null,
    @SerializedName("plannedDeparture")
    val plannedDeparture: Double? = null,
    @SerializedName("currentLocation")
    val currentLocation: CurrentLocation? = null,
    @SerializedName("isAutoCompleted")
    val isAutoCompleted: Boolean? = null,
    @SerializedName("coveredDistance")
    val coveredDistance: Double? = null,
    @SerializedName("hub")
    val hub: Hub? = null,
    @SerializedName("imei")
    val imei: String? = null,
    @SerializedName("assosiatedShipmentsId")
    val assosiatedShipmentsId: List<String>? = null,
    @SerializedName("status")
    val status: String? = null
)
