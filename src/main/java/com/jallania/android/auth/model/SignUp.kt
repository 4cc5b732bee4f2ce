/*
 * Sign-up payload pairing an OTP string with the User it carries.
 */
package com.jallania.android.auth.model

data class SignUp(
    var otp: String,
    var user: User
)
