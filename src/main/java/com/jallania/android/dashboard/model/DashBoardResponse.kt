/*
 * Wraps a dashboard JSON reply: Dashboard entries in data, with optional status and syncId.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

data class DashBoardResponse(
    @SerializedName("data")
    val data: List<Dashboard>,
    @SerializedName("status")
    val status: Int? = null,
    @SerializedName("syncId")
    val syncId: Long? = null
)
