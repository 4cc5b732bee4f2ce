/*
 * Gson fills the nullable buckets list from the JSON key buckets, defaulting to null.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class Values(
    @SerializedName("buckets")
    val buckets: List<BucketsItem>? = null)
