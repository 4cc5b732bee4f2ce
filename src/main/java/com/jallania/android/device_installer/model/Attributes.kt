/*
 * Holds a device's telemetry values. Every field is nullable and defaults to null, so an instance
 * can be built with any subset of them set.
 */
package com.jallania.android.device_installer.model

data class Attributes(
    val acc: Int? = null,
    val commandResult: Any? = null,
    val sleepMode: Any? = null,
    val isOilElectricityConnected: Boolean? = null,
    val serialNumber: Int? = null,
    val distance: Double? = null,
    val signalStrength: String? = null,
    val ip: String? = null,
    val battery: String? = null,
    val ignitionValue: Int? = null,
    val chargingValue: Int? = null,
    val satellitesGpsQualityInfo: Int? = null,
    val uploadReason: Any? = null,
    val gpsStatus: Any? = null,
    val alarm: String? = null,
    val isCharge: Boolean? = null,
    val uploadMode: Any? = null,
    val totalDistance: Double? = null,
    val isGpsTrackingOn: Boolean? = null,
    val ignition: Boolean? = null,
    val oilElectricityValue: Int? = null
)
