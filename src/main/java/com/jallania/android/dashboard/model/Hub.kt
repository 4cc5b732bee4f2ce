/*
 * Holds a place's name, address, id, center, boundary, viewport, suggested radius, source and
 * category, each nullable and defaulting to null.
 */
package com.jallania.android.dashboard.model

data class Hub(
    val boundary: List<Any>? = null,
    val address: String? = null,
    val viewport: Any? = null,
    val center: Center? = null,
    val suggestedRadius: Double? = null,
    val name: String? = null,
    val placeId: String? = null,
    val source: String? = null,
    val category: String? = null
)
