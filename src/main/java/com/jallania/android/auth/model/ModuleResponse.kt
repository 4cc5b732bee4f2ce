/*
 * Gson maps the JSON keys data, error and status onto these nullable fields; error stays untyped
 * as Any, so callers must cast it.
 */
package com.jallania.android.auth.model

import com.google.gson.annotations.SerializedName

data class ModuleResponse(

    @field:SerializedName("data")
    val data: List<String?>? = null,

    @field:SerializedName("error")
    val error: Any? = null,

    @field:SerializedName("status")
    val status: Int? = null
)
