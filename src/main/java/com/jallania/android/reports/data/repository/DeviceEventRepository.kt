/*
 * Builds the ApiHandler service once and hands out device event report calls through a shared
 * instance. getInstane must run before deviceReport, which dereferences the stored service with !!
 * and throws NullPointerException while it is null. The returned Call is not started; the caller
 * enqueues or executes it.
 */
package com.jallania.android.reports.data.repository

import com.jallania.android.constant.Constant
import com.jallania.android.reports.data.apis.ApiHandler
import com.jallania.android.reports.model.DeviceEventResponse

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DeviceEventRepository {
    fun deviceReport(
        token: String

    ): Call<List<DeviceEventResponse>>
    {
        // Adds the Bearer prefix to the token and sends empty byImei and filters values.
        return service!!.getDeviceEventReport(
            "Bearer $token","","")

    }
    companion object{
        var instance: DeviceEventRepository?=null
        var service: ApiHandler?=null
        fun getInstane(): DeviceEventRepository
        {
            // Returns the stored instance when set, otherwise builds the service and stores a new one.
            if(instance!=null)
                return instance as DeviceEventRepository
            // Gson maps the JSON array into DeviceEventResponse objects; the client is a default
            // OkHttp client.
            service = Retrofit.Builder().baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClient.Builder().build())
                .build().create(ApiHandler::class.java)
            instance = DeviceEventRepository()
            return instance as DeviceEventRepository
        }
    }
}
