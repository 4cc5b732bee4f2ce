/*
 * Response envelope holding one Permision under the data key, with an untyped error and a nullable
 * status.
 */
package com.jallania.android.auth.model

import com.google.gson.annotations.SerializedName

data class PermisionResponse(

    @field:SerializedName("data")
    val data: Permision? = null,

    @field:SerializedName("error")
    val error: Any? = null,

    @field:SerializedName("status")
    val status: Int? = null
)
