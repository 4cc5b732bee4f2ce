/*
 * Response wrapper pairing a Dashboard payload with an error and status.
 */
package com.jallania.android.dashboard.model

/**
 * Only data defaults to null.
 */
data class DetailResponse(
    val data: Dashboard? = null,
    val error: String,
    val status: Int
)
