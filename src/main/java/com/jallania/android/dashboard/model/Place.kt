/*
 * Binds one place's JSON keys to nullable properties for Gson, using field-targeted SerializedName
 * annotations.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters default to null, so absent keys stay null; viewport is typed Any, so Gson fills
 * it with generic maps, lists or primitives.
 */
data class Place(
    @field:SerializedName("boundary") val boundary: List<List<List<Double>>>? = null,
    @field:SerializedName("address") val address: String? = null,
    @field:SerializedName("viewport") val viewport: Any? = null,
    @field:SerializedName("center") val center: Center? = null,
    @field:SerializedName("suggestedRadius") val suggestedRadius: Double? = null,
    @field:SerializedName("name") val name: String? = null,
    @field:SerializedName("placeId") val placeId: String? = null,
    @field:SerializedName("source") val source: String? = null,
    @field:SerializedName("category") val category: String? = null
)
