/*
 * Gson model binding a fixed set of JSON keys to properties through @field:SerializedName. Every
 * property is nullable and defaults to null. Because all parameters have defaults, Kotlin also
 * generates a no-argument constructor, so keys absent from the JSON stay null.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any? accept whatever JSON shape arrives, and Gson fills them with its generic
 * types, such as maps, lists, strings or doubles. Only name and profileThumbnailString are var, so
 * they can be changed after parsing.
 */
data class Data(

    @field:SerializedName("otpEnabled")
    val otpEnabled: Any? = null,

    @field:SerializedName("onBoardingType")
    val onBoardingType: String? = null,

    @field:SerializedName("address")
    val address: Any? = null,

    @field:SerializedName("profileThumbnailString")
    var profileThumbnailString: String? = null,

    @field:SerializedName("mobileNumber")
    val mobileNumber: String? = null,

    @field:SerializedName("authToken")
    val authToken: Any? = null,

    @field:SerializedName("name")
    var name: String? = null,

    @field:SerializedName("tokens")
    val tokens: Any? = null,

    @field:SerializedName("uuid")
    val uuid: String? = null,

    @field:SerializedName("email")
    val email: String? = null,

    @field:SerializedName("isGod")
    val isGod: Boolean? = null,

    @field:SerializedName("profileDocumentId")
    val profileDocumentId: Any? = null
)
