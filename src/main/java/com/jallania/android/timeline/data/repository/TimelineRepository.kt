/*
 * Builds the Retrofit client and exposes the two timeline queries. getInstane must run before
 * either query, because it fills the shared service field that both methods dereference. The query
 * methods add the Bearer scheme to the token and return the Call without starting it.
 */
package com.jallania.android.timeline.data.repository

import com.jallania.Model.VehicleGpsState
import com.jallania.android.constant.Constant
import com.jallania.android.timeline.data.api.ApiHandler
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class TimelineRepository {

    fun getOldTimeline(token: String, vehicleId: String, startTime: Long, limit: Int): Call<List<VehicleGpsState>> {
        // Throws if getInstane has never run, because service is still null.
        return service!!.getOldTimeline("Bearer "+ token, vehicleId, startTime, limit)
    }

    fun getNewTimeline(token: String, vehicleId: String, startTime: Long, limit: Int): Call<List<VehicleGpsState>> {
        return service!!.getNewTimeline("Bearer "+ token, vehicleId, startTime, limit)
    }

    companion object {
        /**
         * Shared by every TimelineRepository instance; each getInstane call replaces it with a
         * freshly built client.
         */
        var service: ApiHandler? = null

        fun getInstane(): TimelineRepository{
            val interceptor = HttpLoggingInterceptor()
            // Headers carry the bearer token, so only the request line is logged
            interceptor.level = HttpLoggingInterceptor.Level.BASIC
            val httpClient = OkHttpClient.Builder()
            httpClient.addInterceptor(interceptor)
            val retrofit = Retrofit.Builder().baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
            service = retrofit.create(ApiHandler::class.java)
            return TimelineRepository()
        }

    }
}
