/*
 * Wraps a list of OrgDetail records as data, alongside status and error.
 */
package com.jallania.android.organisation.model

data class SearchResponse(
    var status: Int,
    var error: String,
    var data: List<OrgDetail>
)
