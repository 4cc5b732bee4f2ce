/*
 * Holds the reply to an organisation switch: an optional data payload, an error message and a
 * numeric status.
 */
package com.jallania.android.organisation.model

data class SwitchOrgResponse (
        val data : Data? = null,
        val error : String? = null,
        val status : Int? = null
)
