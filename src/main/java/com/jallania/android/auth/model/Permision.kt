/*
 * Gson-mapped permission record: a nullable list of permission strings, a filtered-access flag and
 * an entity string, while filters and uuid are untyped Any values that need casting before use.
 */
package com.jallania.android.auth.model

import com.google.gson.annotations.SerializedName

data class Permision(

    @field:SerializedName("permissions")
    val permissions: List<String?>? = null,

    @field:SerializedName("isFilteredAccess")
    val isFilteredAccess: Boolean? = null,

    @field:SerializedName("filters")
    val filters: Any? = null,

    @field:SerializedName("uuid")
    val uuid: Any? = null,

    @field:SerializedName("entity")
    val entity: String? = null
)
