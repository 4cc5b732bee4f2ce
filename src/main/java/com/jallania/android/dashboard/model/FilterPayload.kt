/*
 * Holds filter criteria as mutable properties, so callers can set only the criteria they need
 * before Gson serializes the object. Each property defaults to null, and Gson leaves null
 * properties out of its output unless it is configured to serialize nulls.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys match the property names. The lane property nests a Lane object, and groups
 * accepts any value.
 */
data class FilterPayload(
    @SerializedName("whereTo")
    var whereTo: String ? = null,
    @SerializedName("vts")
    var vts: String ? = null,
    @SerializedName("origin")
    var origin: String ? = null,
    @SerializedName("vehicleGroupType")
    var vehicleGroupType: String ? = null,
    @SerializedName("destination")
    var destination: String ? = null,
    @SerializedName("groups")
    var groups: Any ? = null,
    @SerializedName("searchKey")
    var searchKey: String ? = null,
    @SerializedName("source")
    var source: String ? = null,
    @SerializedName("align")
    var align: String ? = null,
    @SerializedName("lane")
    var lane: Lane ?= null,
    @SerializedName("gpsState")
    var gpsState: String ? = null
    )
