/*
 * Plain coordinate pair; latitude and longitude are both optional and null by default.
 */
package com.jallania.android.dashboard.model

data class Center(
    val latitude: Double? = null,
    val longitude: Double? = null
)
