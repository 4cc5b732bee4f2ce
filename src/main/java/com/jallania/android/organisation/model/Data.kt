/*
 * Holds the session record that switchOrg returns; every field is nullable and defaults to null.
 */
package com.jallania.android.organisation.model

data class Data(
    val lastUsed: Long? = null,
    val createdAt: Long? = null,
    val isValid: Boolean? = null,
    val userAgent: String? = null,
    val location: Any? = null,
    val updatedOn: Long? = null,
    val uuid: String? = null,
    val userId: String? = null,
    val token: String? = null
)
