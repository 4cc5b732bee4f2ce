/*
 * Builds a Retrofit client with full-body HTTP logging and offers the device-session lookup
 * through it. getInstane stores the created service in a companion field shared by every instance,
 * so it must run before deviceDetail is used. Each call to getInstane rebuilds the client and
 * replaces that field.
 */
package com.jallania.android.device_installer.data.repository

import com.jallania.android.device_installer.data.apis.ApiHandler
import com.jallania.android.device_installer.model.DeviceManagerResponse
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DeviceRepository {

    fun deviceDetail(imei: String): Call<DeviceManagerResponse>{
        // Throws NullPointerException if getInstane has never been called.
        return service!!.deviceDetail(imei)
    }

    companion object{
        var service: ApiHandler? = null

        fun getInstane(): DeviceRepository {

            val logging = HttpLoggingInterceptor()
            // BODY level logs the headers and full bodies of every request and response.
            logging.level = HttpLoggingInterceptor.Level.BODY
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(logging)
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("jallania.backend", "https://apis.tracker.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
            service = retrofit.create(ApiHandler::class.java)

            return DeviceRepository()

        }
    }
}
