/*
 * Account fields and token, returned inside ApiResponse and by Google login.
 */
package com.jallania.android.auth.model

data class Data(
    val loginType: String,
    val mobileNumber: String,
    val userType: String,
    val token: String
)
