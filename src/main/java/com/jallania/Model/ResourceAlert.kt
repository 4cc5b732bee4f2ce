package com.jallania.Model

/**
 * An alert of a shipment; it is also sent back as-is as the snooze body. createdAt is in ms.
 */
data class ResourceAlert(
    var status: String? = null,
    val description: String? = null,
    val createdAt: Long = 0
)
