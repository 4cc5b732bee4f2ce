/*
 * Holds a starting position read by Gson, with coordinates both as an lngLat list and as separate
 * latitude and longitude values.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * address is the only var, so it can be reassigned after parsing; odometer is typed Any, so Gson
 * keeps whatever JSON shape arrives.
 */
data class StartLocation(
    @field:SerializedName("isFillingEnabled") val isFillingEnabled: Boolean? = null,
    @field:SerializedName("address") var address: String? = null,
    @field:SerializedName("lngLat") val lngLat: List<Double>? = null,
    @field:SerializedName("odometer") val odometer: Any? = null,
    @field:SerializedName("latitude") val latitude: Double? = null,
    @field:SerializedName("course") val course: Double? = null,
    @field:SerializedName("imei") val imei: String? = null,
    @field:SerializedName("decoder") val decoder: String? = null,
    @field:SerializedName("time") val time: Long? = null,
    @field:SerializedName("vehicleId") val vehicleId: String? = null,
    @field:SerializedName("speed") val speed: Double? = null,
    @field:SerializedName("longitude") val longitude: Double? = null
)
