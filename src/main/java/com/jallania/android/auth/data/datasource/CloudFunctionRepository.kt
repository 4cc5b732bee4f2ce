/*
 * Builds a Retrofit client for the functions host and exposes its version check. The base URL
 * comes from the jallania.backend system property, with a fallback host. Each getInstane call
 * creates a fresh OkHttp client with full-body logging and stores the API in the shared companion
 * service, replacing any earlier one.
 */
package com.jallania.android.auth.data.datasource

import com.jallania.android.auth.data.apis.ApiHelper
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CloudFunctionRepository {

    companion object {

        var service: ApiHelper? = null

        fun getInstane(): CloudFunctionRepository {
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            val okClient = OkHttpClient.Builder()
            okClient.addInterceptor(httpLoggingInterceptor)
            val builder = Retrofit.Builder()
                .baseUrl(System.getProperty("jallania.backend", "https://functions.example"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient.build())
                .build()

            service = builder.create(ApiHelper::class.java)

            return CloudFunctionRepository()
        }
    }

    /**
     * Throws NullPointerException if getInstane has never run, since service starts out null.
     */
    fun validateVersion(version: Int): Call<String> = service!!.validateVersion(version)

}
