/*
 * Declares the Retrofit endpoints for shipment data: listing and counting shipments by filters,
 * sort and search, field suggestions, and two calls addressed by a full URL. Each method takes the
 * Authorization header value and returns a Call that the caller must enqueue or execute.
 */
package com.jallania.android.shipment.data.apis

import com.jallania.Model.ResourceAlert
import com.jallania.Model.ShipmentObject
import com.jallania.android.shipment.model.ShipmentResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ShipmentViewApi {

    /**
     * The defaults let callers leave out sort and search, and a null loadFrom drops the from query
     * parameter.
     */
    @GET("shipments/v1")
    fun getShipments(@Header("Authorization") token:String, @Query("filters") filters:String,
                     @Query("sortBy") sort:String="earliestDate", @Query("search") search:String="",
                     @Query("from") loadFrom:String? = null):Call<List<ShipmentObject>>

    /**
     * The fixed count=true stays in the query alongside the added parameters, and the body is read
     * as a single Int.
     */
    @GET("shipments/v1?count=true")
    fun getShipmentsCount(@Header("Authorization") token:String, @Query("filters") filters:String,
                   @Query("sortBy") sort:String,
                   @Query("search") search:String):Call<Int>

    @GET("suggest/{field}")
    fun getFilterSuggestion(@Header("Authorization") token: String, @Path("field") field:String,
                            @Query("search") searchparam:String):Call<List<String>>

    @GET
    fun update(@Header("Authorization") token: String, @Url endurl: String):Call<ShipmentResponse>

    /**
     * payload is sent as the JSON request body.
     */
    @PUT
    fun snoozealert(@Header("Authorization") token: String, @Body payload : ResourceAlert, @Url endurl: String):Call<ShipmentResponse>

}
