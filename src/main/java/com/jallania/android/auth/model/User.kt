/*
 * User profile fields, all non-null strings, nested inside SignUp as its user.
 */
package com.jallania.android.auth.model

data class User(
    var mobileNumber: String,
    var name: String,
    var onBoardingType: String,
    var email: String
)
