/*
 * Gson model for a JSON object whose optional values field maps to Values.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class Aggregations(

	@field:SerializedName("values")
	val values: Values? = null
)
