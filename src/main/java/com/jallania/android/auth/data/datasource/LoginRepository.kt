/*
 * Wraps the login and session endpoints of ApiHelper and returns unsent Retrofit Calls, which
 * callers enqueue or execute themselves. getInstane builds the client from the companion baseUrl
 * and stores the API in the shared service, which SignUpRepository also reads. Every instance
 * method goes through that field, so getInstane must run before any of them.
 */
package com.jallania.android.auth.data.datasource

import com.jallania.android.auth.data.apis.ApiHelper
import com.jallania.android.auth.model.ApiResponse
import com.jallania.android.auth.model.Data
import com.jallania.android.auth.model.GoogleRequest
import com.jallania.android.auth.model.Login
import com.jallania.android.auth.model.ModuleResponse
import com.jallania.android.auth.model.ValidateOTP
import com.jallania.android.constant.Constant
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LoginRepository {

    companion object {
        var service: ApiHelper? = null
        /**
         * Read only when getInstane runs, so a change made afterwards takes effect on the next
         * getInstane call.
         */
        var baseUrl = Constant.BASE_URL

        fun getInstane(): LoginRepository {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            // Bodies and headers carry passwords and bearer tokens, so only the request line is logged
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
            val okClient = OkHttpClient.Builder()
            okClient.addInterceptor(httpLoggingInterceptor)
            val builder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient.build())
                .build()

            service = builder.create(ApiHelper::class.java)

            return LoginRepository()
        }
    }

    fun loginUSer(login: Login): Call<ApiResponse>{
        return service!!.validatePassword(login)
    }

    fun sendOtp(login: Login): Call<ApiResponse>{
        return service!!.sendOtp(login)
    }

    fun validateOtp(vOtp: ValidateOTP): Call<ApiResponse>{
        return service!!.validateOTP(vOtp)
    }

    fun resendOtp(mobileNo: String, otpType: String): Call<ApiResponse>{
        // Passes false as the third argument, where SignUpRepository's sendOtp passes true to the
        // same endpoint.
        return service!!.resendOtp(mobileNo,otpType,false)
    }

    fun googleLogin(googleRequest: GoogleRequest): Call<Data>{
        return service!!.googleLogin(googleRequest)
    }

    fun validateToken(token:String):Call<ApiResponse>{
        // The raw token gets the Bearer prefix here, so callers pass it without one.
        return service!!.authorize("Bearer $token")
    }

    /**
     * Builds a new functions client on every call, replacing CloudFunctionRepository.service each
     * time.
     */
    fun validateVersion(version: Int): Call<String> {
        // The version check lives on the functions host, so it goes through that repository.
        return CloudFunctionRepository.getInstane().validateVersion(version)
    }

    fun getModuleList(token: String): Call<ModuleResponse> {
        return service!!.moduleList("Bearer $token")
    }




}
