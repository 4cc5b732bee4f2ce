/*
 * Holds one nullable Double that Gson maps through its backing field to the JSON key "value".
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class MovedDistance(

	@field:SerializedName("value")
	val value: Double? = null
)
