/*
 * Holds one event's address and coordinates, each null when absent.
 */
package com.jallania.android.reports.model

data class CurrentLocation(
        val address: String? = null,
        val latitude: Double? = null,
        val longitude: Double? = null
)
