/*
 * Gson maps the JSON keys data, error and status onto these nullable fields, each defaulting to
 * null.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class UserProfileResponse(

	@SerializedName("data")
	val data: Data? = null,

	@SerializedName("error")
	val error: String? = null,

	@SerializedName("status")
	val status: Int? = null
)
