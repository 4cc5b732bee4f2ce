/*
 * Holds a filter name and its count, each nullable and null by default.
 */
package com.jallania.android.dashboard.model

data class TripOriginItem(
    val filterName: String?=null,
    val count: Int?=null
)
