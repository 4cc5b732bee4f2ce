/*
 * Pairs an optional Data payload with an optional error string and status, all null by default.
 */
package com.jallania.android.device_installer.model

data class DeviceManagerResponse(
    val data: Data? = null,
    val error: String? = null,
    val status: Int? = null
)
