/*
 * Gson maps the JSON keys hits, total and max_score here, each null when absent.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class Hits(
    @SerializedName("hits") val hits: List<Any>? = null,
    @SerializedName("total") val total: Int? = null,
    @SerializedName("max_score") val maxScore: Int? = null
)
