/*
 * Retrofit contract for the two timeline report endpoints, which differ only in path; each returns
 * an unstarted Call for a list of GPS states.
 */
package com.jallania.android.timeline.data.api

import com.jallania.Model.VehicleGpsState
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ApiHandler {

    /**
     * The header value is sent exactly as passed, so the caller must add any scheme prefix;
     * vehicleId, startTime and limit become query parameters.
     */
    @GET("reports/timeline/older")
    fun getOldTimeline(
        @Header("Authorization") authorization: String,
        @Query("vehicleId") vehicleId: String,
        @Query("startTime") startTime: Long,
        @Query("limit") limit: Int
    ):Call<List<VehicleGpsState>>


    @GET("reports/timeline/newer")
    fun getNewTimeline(
        @Header("Authorization") authorization: String,
        @Query("vehicleId") vehicleId: String,
        @Query("startTime") startTime: Long,
        @Query("limit") limit: Int
    ):Call<List<VehicleGpsState>>

}
