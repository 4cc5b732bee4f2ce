/*
 * Holds an event's odometer readings; the Any? fields take any JSON type, which Gson fills with a
 * plain value, list or map.
 */
package com.jallania.android.reports.model

data class Odometer(
        val isSoftwareMeterManuallyCalibrated: Any? = null,
        val softwareMeter: Double? = null,
        val hardwareDistance: Any? = null,
        val lastUpdateTime: Long? = null,
        val lastCalibrationTime: Any? = null,
        val hardwareReading: Any? = null
)
