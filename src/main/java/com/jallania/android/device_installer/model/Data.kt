/*
 * Holds a snapshot of reported values such as identity, speeds, location, alarms, battery readings
 * and timestamps, every one optional.
 */
package com.jallania.android.device_installer.model

/**
 * Every property defaults to null, so any subset can be given; Any? fields fix no type.
 */
data class Data(
    val odometer: Any? = null,
    val sessionStartTime: Long? = null,
    val lastLowBattery: Int? = null,
    val forwardReasons: Any? = null,
    val speedBand: String? = null,
    val activeAlarms: List<Any>? = null,
    val currentSpeed: Double? = null,
    val speed: Double? = null,
    val currentLocation: Any? = null,
    val duration: Any? = null,
    val protocol: String? = null,
    val lastPowerCut: Int? = null,
    val lastBatteryValue: String? = null,
    val imei: String? = null,
    val attributes: Attributes? = null,
    val time: Long? = null,
    val vehicleId: Any? = null,
    val updatedAt: Long? = null
)
