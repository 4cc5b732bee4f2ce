/*
 * Pairs a filter name with a count.
 */
package com.jallania.android.dashboard.model

/**
 * Both fields are nullable.
 */
data class DeviceTypeItem(
    val filterName: String? = null,
    val count: Int? = null
)
