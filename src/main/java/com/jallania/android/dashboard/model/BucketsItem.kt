/*
 * Gson model for one bucket; every field is optional and stays null when its JSON key is absent,
 * and key is read as a Long.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class BucketsItem(

	@field:SerializedName("key_as_string")
	val keyAsString: String? = null,

	@field:SerializedName("doc_count")
	val docCount: Int? = null,

	@field:SerializedName("movedDistance")
	val movedDistance: MovedDistance? = null,

	@field:SerializedName("key")
	val key: Long? = null
)
