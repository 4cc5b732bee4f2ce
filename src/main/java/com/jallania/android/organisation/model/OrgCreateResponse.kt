/*
 * Groups a type string, an integer status and an error message as one immutable value.
 */
package com.jallania.android.organisation.model

data class OrgCreateResponse(
    val type:String,
    val status:Int,
    val error:String
)
