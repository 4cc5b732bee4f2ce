/*
 * Retrofit interface declaring the HTTP calls for sign-up, OTP handling, login, authorization, the
 * app version check and module permissions. Each method returns an unexecuted Call; the caller
 * runs it, and the Retrofit converter turns the body into the declared type. Paths starting with
 * "/" resolve from the base URL's host root, while a path without it resolves relative to the base
 * URL's path.
 */
package com.jallania.android.auth.data.apis

import com.jallania.android.auth.model.ApiResponse
import com.jallania.android.auth.model.Data
import com.jallania.android.auth.model.GoogleRequest
import com.jallania.android.auth.model.Login
import com.jallania.android.auth.model.ModuleResponse
import com.jallania.android.auth.model.PermisionResponse
import com.jallania.android.auth.model.SignUp
import com.jallania.android.auth.model.ValidateOTP

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiHelper {
    @POST("/users/v1/user")
    fun signup(@Body signUp: SignUp): Call<ApiResponse>

    @POST("/users/v1/user/validate-otp")
    fun validateOTP(@Body vOTP: ValidateOTP): Call<ApiResponse>

    /**
     * sendOtp and validatePassword send the same path, query and body type, so only the Login
     * contents differ between them.
     */
    @POST("/users/v1/user/login?isDebugMode=false")
    fun sendOtp(@Body login: Login): Call<ApiResponse>

    @POST("/user/login")
    fun googleLogin(@Body googleRequest: GoogleRequest): Call<Data>

    @POST("/users/v1/user/login?isDebugMode=false")
    fun validatePassword(@Body login: Login): Call<ApiResponse>

    @GET("users/v1/user/otp")
    fun resendOtp(@Query("mobileNumber") mobileNo: String, @Query("otpType") otpType: String, @Query("isDebugMode") isdebugMode: Boolean): Call<ApiResponse>

    /**
     * The header value is sent exactly as passed; no scheme prefix is added here.
     */
    @GET("/user/authorize")
    fun authorize(@Header("Authorization") authorization: String): Call<ApiResponse>

    @GET("/android-version-validator")
    fun validateVersion(@Query("version") version: Int): Call<String>

    @GET("/authorization-manager/domain-permission/v1/enabled/modules")
    fun moduleList(@Header("Authorization") authorization:String):Call<ModuleResponse>

    /**
     * Same path as moduleList, narrowed by the added module query parameter.
     */
    @GET("/authorization-manager/domain-permission/v1/enabled/modules")
    fun permistionList(@Header("Authorization") authorization:String,@Query("module") module:String):Call<PermisionResponse>
}
