/*
 * Mutable wrapper pairing optional Metadata with a status and an error, all defaulting to null.
 */
package com.jallania.android.dashboard.model

data class MetadataResponse(
    var status: Int? = null,
    var error: String? = null,
    var data: Metadata? = null
)
