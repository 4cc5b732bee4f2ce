/*
 * Models a search response read by Gson, nesting Shards, Hits and Aggregations and mapping
 * underscored keys such as _shards and timed_out to camel-case properties.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class Report(
        @field:SerializedName("_shards") val shards: Shards? = null,
        @field:SerializedName("hits") val hits: Hits? = null,
        @field:SerializedName("took") val took: Int? = null,
        @field:SerializedName("timed_out") val timedOut: Boolean? = null,
        @field:SerializedName("aggregations") val aggregations: Aggregations? = null
)
