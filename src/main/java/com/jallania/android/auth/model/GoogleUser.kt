/*
 * Google account details, sent as authToken inside a GoogleRequest body.
 */
package com.jallania.android.auth.model

data class GoogleUser (
    var provider: String,
    var name:String,
    var token: String

)
