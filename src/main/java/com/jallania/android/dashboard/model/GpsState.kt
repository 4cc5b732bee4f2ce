/*
 * Carries a GPS summary that Gson reads from JSON keys named as the fields: start and end points
 * and times, totals, a state string and an imei.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to null, so keys absent from the JSON stay null.
 */
data class GpsState(
    @SerializedName("startLocation") var startLocation: StartLocation? = null,
    @SerializedName("averageSpeeds") var averageSpeeds: Double? = null,
    @SerializedName("totalTime") val totalTime: Long? = null,
    @SerializedName("imei") val imei: String? = null,
    @SerializedName("startTime") val startTime: Long? = null,
    @SerializedName("endTime") val endTime: Long? = null,
    @SerializedName("state") var state: String? = null,
    @SerializedName("totalDistance") var totalDistance: Double? = null,
    @SerializedName("endLocation") val endLocation: EndLocation? = null
)
