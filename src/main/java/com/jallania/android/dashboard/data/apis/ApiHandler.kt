/*
 * Declares the backend endpoints as a Retrofit interface. Each method maps to one HTTP request,
 * and its response body is converted to the stated model type, or to a raw JsonElement for the
 * password and email calls. Every method takes the Authorization header value from its caller, so
 * a token must be available and passed in on each call. Calling a method only builds a Call;
 * nothing is sent until the caller executes or enqueues it.
 */
package com.jallania.android.dashboard.data.apis

import com.jallania.android.auth.model.Login
import com.jallania.android.dashboard.model.DashBoardResponse
import com.jallania.android.dashboard.model.Data
import com.jallania.android.dashboard.model.DetailResponse
import com.jallania.android.dashboard.model.Email
import com.jallania.android.dashboard.model.FilterPayload
import com.jallania.android.dashboard.model.ItineraryResponse
import com.jallania.android.dashboard.model.MetadataResponse
import com.jallania.android.dashboard.model.Report
import com.jallania.android.dashboard.model.UserProfileResponse
import com.jallania.android.organisation.model.OrgDetailsResponse
import com.jallania.android.organisation.model.SearchResponse
import com.jallania.android.organisation.model.SwitchOrgResponse
import com.google.gson.JsonElement
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiHandler {

    @POST("users/v1/user/password")
    fun changePassword(@Header("Authorization") authorization: String, @Body request: Login): Call<JsonElement>

    @GET("organisations/v1/organisation")
    fun getCurrentOrg(@Header("Authorization") authorization: String, @Query("key") key: String,
                      @Query("value") value: String, @Query("expandAll") expandAll: Boolean): Call<OrgDetailsResponse>


    /**
     * The key argument is sent as the size query parameter, and value is sent as search.
     */
    @GET("organisations/v1/typeahead")
    fun getOrgOnSearch(@Header("Authorization") authorization: String,
                         @Query("size") key: String, @Query("search") value: String): Call<SearchResponse>

    @GET("users/v1/user/switch-org")
    fun switchOrg(@Header("Authorization") authorization: String,  @Query("orgId") orgId: String): Call<SwitchOrgResponse>


    @GET("users/v1/user")
    fun userProfile(@Header("Authorization") authorization: String,  @Query("key") key: String,
                    @Query("value") value: String, @Query("expandAll") expandAll: Boolean): Call<UserProfileResponse>

    @POST("node/notify/email")
    fun sendEmail(@Header("Authorization") authorization: String,  @Body email: Email): Call<JsonElement>

    @PUT("users/v1/user")
    fun updateUser(@Header("Authorization") authorization: String,  @Body data: Data): Call<UserProfileResponse>

    /**
     * A path that begins with a slash resolves from the host root, so any path segment in the base
     * URL is dropped; getReport behaves the same way. excludeImage defaults to true for Kotlin
     * callers and is sent as a query parameter either way.
     */
    @GET("/organisations/v1/typeahead/paging")
    fun search(@Header("Authorization") authorization: String, @Query("size") size: String,
               @Query("search") search: String, @Query("page") page: Int, @Query("excludeImage") excludeImage: Boolean = true): Call<SearchResponse>


    /**
     * next and syncId go in the query string and the filter goes in the JSON body; metadata takes
     * the same FilterPayload type.
     */
    @POST("fleet-manager/v1/dashBoard/vehicle/page")
    fun dashBoardList(@Header("Authorization") authorization: String, @Query("next") next: Int,
                      @Query("syncId") syncId: Int, @Body requestPayload: FilterPayload) : Call<DashBoardResponse>

    @POST("fleet-manager/v1/dashBoard/metadata")
    fun metadata(@Header("Authorization") authorization: String, @Body requestPayload : FilterPayload): Call<MetadataResponse>

    /**
     * Retrofit URL-encodes the uuid argument and puts it in place of the {uuid} path segment.
     */
    @GET("itinerary/v1/detail/{uuid}")
    fun getItinary(@Header("Authorization") authorization: String, @Path("uuid") uuid: String): Call<ItineraryResponse>

    @GET("/reports/dailySummery")
    fun getReport(@Header("Authorization") authorization: String, @Query("vehicleId") vehicleId: String): Call<Report>

    @GET("fleet-manager/v1/dashBoard/detail/{uuid}")
    fun details(@Header("Authorization") authorization: String, @Path("uuid") uuid: String): Call<DetailResponse>
}
