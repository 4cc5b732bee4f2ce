/*
 * Carries the shard counts nested under a Report's _shards key; each count is a nullable Int left
 * null when its key is missing.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class Shards(
    @field:SerializedName("total") val total: Int? = null,
    @field:SerializedName("failed") val failed: Int? = null,
    @field:SerializedName("successful") val successful: Int? = null,
    @field:SerializedName("skipped") val skipped: Int? = null
)
