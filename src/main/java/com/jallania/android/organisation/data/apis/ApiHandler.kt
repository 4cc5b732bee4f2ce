/*
 * Declares the Retrofit calls that switch the active organisation and create one. Each call takes
 * the complete Authorization header value.
 */
package com.jallania.android.organisation.data.apis

import com.jallania.android.organisation.model.Data
import com.jallania.android.organisation.model.OrgDetail
import com.google.gson.JsonElement

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiHandler {

    /**
     * Because of the leading slash, Retrofit resolves this path from the host root and drops any
     * path in the base URL, unlike the relative createOrg path.
     */
    @GET("/user/switchorg")
    fun switchOrg(
        @Header(value = "Authorization")authorization:String,
        @Query("orgId")orgId:String
    ):Call<Data>

    @POST("organisation/create")
    fun createOrg(
        @Header(value = "Authorization")authorization:String,
        @Body requestPaylod:OrgDetail):Call<JsonElement>
}
