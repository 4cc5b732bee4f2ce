/*
 * Gson model for an email's subject, recipient and content.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a missing key stays null.
 */
data class Email(
    @field:SerializedName("subject")
    val subject: String? = null,

    @field:SerializedName("to")
    val to: String? = null,

    @field:SerializedName("content")
    val content: String? = null)
