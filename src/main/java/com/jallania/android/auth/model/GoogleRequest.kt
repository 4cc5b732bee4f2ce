/*
 * Body for the Google login call, pairing a login type with GoogleUser.
 */
package com.jallania.android.auth.model

data class GoogleRequest(
    var loginType: String,
    var authToken: GoogleUser
)
