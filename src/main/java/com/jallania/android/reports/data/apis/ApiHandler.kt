/*
 * Declares the Retrofit endpoints for the device list and the device event report, each taking the
 * full Authorization header value.
 */
package com.jallania.android.reports.data.apis

import com.jallania.Model.Device
import com.jallania.android.reports.model.DeviceEventResponse

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ApiHandler {
    @GET("/devices/v1/devices")
     fun device(@Header("Authorization") authorization: String): Call<Device>
     /**
      * Retrofit omits only null query values, so empty strings still go out as byImei= and
      * filters=.
      */
     @GET("/shipment-view/deviceevent/events")
     fun getDeviceEventReport(@Header("Authorization") authorization: String, @Query("byImei")byImei:String, @Query("filters")filters:String):Call<List<DeviceEventResponse>>
}
