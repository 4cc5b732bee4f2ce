/*
 * Holds one location record as Gson reads it from JSON: address, coordinates, speed, course, time
 * and device identifiers. Every property is nullable and defaults to null, so a key missing from
 * the JSON stays null rather than failing.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * Annotations target the backing fields, which Gson reads. Gson fills the Any-typed odometer and
 * vehicleId with whatever type the JSON holds, such as a Double for a number.
 */
data class EndLocation(

	@field:SerializedName("isFillingEnabled")
	val isFillingEnabled: Boolean? = null,

	@field:SerializedName("address")
	val address: String? = null,

	@field:SerializedName("lngLat")
	val lngLat: List<Double?>? = null,

	@field:SerializedName("odometer")
	val odometer: Any? = null,

	@field:SerializedName("latitude")
	val latitude: Double? = null,

	@field:SerializedName("course")
	val course: Double? = null,

	@field:SerializedName("imei")
	val imei: String? = null,

	@field:SerializedName("decoder")
	val decoder: String? = null,

	@field:SerializedName("time")
	val time: Long? = null,

	@field:SerializedName("vehicleId")
	val vehicleId: Any? = null,

	@field:SerializedName("speed")
	val speed: Double? = null,

	@field:SerializedName("longitude")
	val longitude: Double? = null
)
