/*
 * Pairs a filter name with a count; both default to null.
 */
package com.jallania.android.dashboard.model

data class GpsItem(
    val filterName: String? = null,
    val count: Int? = null
)
