/*
 * OTP validation payload pairing an OTP with a mobile number.
 */
package com.jallania.android.auth.model

data class ValidateOTP(
    var otp: String,
    var mobileNumber: String
)
