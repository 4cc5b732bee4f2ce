/*
 * Holds one device record decoded from JSON by Gson, with each property bound to a JSON key
 * through SerializedName and two nested objects parsed into TripPoint and GpsState.
 */
package com.jallania.android.dashboard.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin generates a no-argument constructor; Gson
 * can then build the object, and any key missing from the JSON leaves its property null.
 * Properties typed Any? take whatever Gson makes of the raw value, such as a String, a Double for
 * a number, or a map for an object, so callers must check the type. The JSON key _id is read into
 * id. The three var properties can be reassigned after parsing, and since they are in the primary
 * constructor, doing so changes equals and hashCode.
 */
data class Dashboard (

	@SerializedName("vtsDeviceId") val vtsDeviceId : String? = null,
	@SerializedName("acc") val acc : String? = null,
	@SerializedName("attachedDocs") val attachedDocs : List<Any>? = null,
	@SerializedName("fuel") val fuel : String? = null,
	@SerializedName("source") val source : String? = null,
	@SerializedName("isTrackingEnabled") val isTrackingEnabled : Boolean? = null,
	@SerializedName("villageName") val villageName : Any? = null,
	@SerializedName("battery") val battery : String? = null,
	@SerializedName("error") val error : String? = null,
	@SerializedName("uuid") val uuid : String? = null,
	@SerializedName("orgId") val orgId : String? = null,
	@SerializedName("speed") val speed : String? = null,
	@SerializedName("associatedWith") val associatedWith : Any? = null,
	@SerializedName("isDeleted") val isDeleted : Any? = null,
	@SerializedName("customerId") val customerId : String? = null,
	@SerializedName("vehicleModel") val vehicleModel : Any? = null,
	@SerializedName("ignition") val ignition : String? = null,
	@SerializedName("signal") val signal : String? = null,
	@SerializedName("vehicleType") val vehicleType : String? = null,
	@SerializedName("updatedAt") val updatedAt : Long? = null,
	@SerializedName("updatedBy") val updatedBy : String? = null,
	@SerializedName("charging") val charging : String? = null,
	@SerializedName("groups") val groups : List<String>? = null,
	@SerializedName("updateTime") val updateTime : Long? = null,
	@SerializedName("sharedWith") val sharedWith : List<String>? = null,
	@SerializedName("activeAlarms") val activeAlarms : List<Any>? = null,
	@SerializedName("vehicleMake") val vehicleMake : Any? = null,
	@SerializedName("accessibleTo") val accessibleTo : List<String>? = null,
	@SerializedName("driverId") val driverId : Any? = null,
	@SerializedName("createTime") val createTime : Any? = null,
	@SerializedName("_id") val id : String? = null,
	@SerializedName("status") val status : Int? = null,
	@SerializedName("vehicleRegistrationNumber") var vehicleRegistrationNumber:String? = null,
	@SerializedName("vehicleGroupType") var vehicleGroupType:String? = null,
	@SerializedName("tripPoint") val tripPoint: TripPoint?=null,
	@SerializedName("vehicleGroupBy") var vehicleGroupBy:String? = null,
	@SerializedName("gpsState") val gpsState: GpsState?=null
)
