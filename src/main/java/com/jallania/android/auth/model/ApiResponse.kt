/*
 * Reply wrapper parsed by Gson, holding a status, error text and Data.
 */
package com.jallania.android.auth.model

data class ApiResponse(
    val status: Int,
    val error: String,

    val data: Data
)
