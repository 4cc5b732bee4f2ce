/*
 * Login request data; unlike the other fields, the password may be null.
 */
package com.jallania.android.auth.model

data class Login(
    var loginType: String,
    var mobileNumber: String,
    var password: String?
)
