/*
 * Builds a Retrofit client with body-level logging and exposes one itinerary lookup that sends the
 * token as a Bearer header and returns an unexecuted Call. The client is held in the companion's
 * shared service field, so getInstane must run before getItinerary.
 */
package com.jallania.android.dashboard.data.repository

import com.jallania.android.constant.Constant
import com.jallania.android.dashboard.data.apis.ApiHandler
import com.jallania.android.dashboard.model.ItineraryResponse

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ItinearyRepository {
    fun getItinerary(token:String,uuid: String):Call<ItineraryResponse>{
      return  service?.getItinary("Bearer $token",uuid) ?: throw NullPointerException()
    }
    companion object {
        /**
         * Separate from the other repositories' service fields; getItinerary throws
         * NullPointerException until getInstane has set it.
         */
        var service: ApiHandler? = null
        fun getInstane(): ItinearyRepository {
            val logging = HttpLoggingInterceptor()

            logging.level = HttpLoggingInterceptor.Level.BODY
            // keep the bearer token out of the logs
            logging.redactHeader("Authorization")
            val client = OkHttpClient.Builder()
            // Adding the interceptor logs request and response bodies, with the Authorization
            // header masked by the redaction set above.
            client.addInterceptor(logging)
            val retrofit = Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build()
            service = retrofit.create(ApiHandler::class.java)

            return ItinearyRepository()
        }
    }
}
