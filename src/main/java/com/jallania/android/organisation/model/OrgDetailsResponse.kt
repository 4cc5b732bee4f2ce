/*
 * Wraps a single OrgDetail as data, alongside a numeric status and error text.
 */
package com.jallania.android.organisation.model

data class OrgDetailsResponse(
    var status: Int,
    var error: String,
    var data: OrgDetail
)
