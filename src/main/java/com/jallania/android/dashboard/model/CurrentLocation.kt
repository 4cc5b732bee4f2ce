/*
 * Holds one vehicle's reported position, as Gson maps it from the JSON keys named in each
 * annotation; every field is nullable and defaults to null, so an absent key leaves null.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class CurrentLocation(
    @SerializedName("isFillingEnabled")
    val isFillingEnabled: Boolean? = null,
    @SerializedName("address")
    val address: Any? = null,
    @SerializedName("lngLat")
    val lngLat: List<Double>? = null,
    @SerializedName("odometer")
    val odometer: Any? = null,
    @SerializedName("latitude")
    val latitude: Double? = null,
    @SerializedName("course")
    val course: Double? = null,
    @SerializedName("imei")
    val imei: String? = null,
    @SerializedName("decoder")
    val decoder: String? = null,
    @SerializedName("time")
    val time: Long? = null,
    @SerializedName("vehicleId")
    val vehicleId: String? = null,
    @SerializedName("speed")
    val speed: Double? = null,
    @SerializedName("longitude")
    val longitude: Double? = null
)
