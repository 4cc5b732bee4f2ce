/*
 * Builds a Retrofit client for the dashboard endpoints and wraps each endpoint in a method that
 * prefixes the token with the Bearer scheme and returns an unexecuted Call for the caller to run.
 * The client lives in the companion's shared service field, which getInstane fills. Every request
 * method reads that field, so getInstane must run first or the method throws NullPointerException.
 */
package com.jallania.android.dashboard.data.repository

import com.jallania.android.constant.Constant
import com.jallania.android.dashboard.data.apis.ApiHandler
import com.jallania.android.dashboard.model.DashBoardResponse
import com.jallania.android.dashboard.model.DetailResponse
import com.jallania.android.dashboard.model.Email
import com.jallania.android.dashboard.model.FilterPayload
import com.jallania.android.dashboard.model.MetadataResponse
import com.jallania.android.dashboard.model.Report
import com.google.gson.JsonElement

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DashBoardRepository {
    fun dashboardList(token:String,filterPayload: FilterPayload):Call<DashBoardResponse>{
        // A null service falls through the Elvis operator to a NullPointerException instead of
        // returning null; the two zero arguments are always sent with the payload.
        return service?.dashBoardList("Bearer $token",0,0,filterPayload) ?: throw  NullPointerException()
    }

    fun metadata(token:String?,filterPayload: FilterPayload):Call<MetadataResponse>
    {
      return  service?.metadata("Bearer $token",filterPayload) ?: throw  NullPointerException()
    }

    fun report(token:String?,vehicleId:String):Call<Report>{
        return service?.getReport("Bearer $token",vehicleId) ?: throw NullPointerException()
    }

    fun detail(token:String?,uuid:String):Call<DetailResponse>{
        return service?.details("Bearer $token",uuid) ?: throw NullPointerException()
    }
    fun sendEmail(token: String?,email: Email?):Call<JsonElement>{
        // email!! throws NullPointerException on a null email before any request is built; a null
        // token is interpolated as the text null after Bearer.
        return service?.sendEmail("Bearer $token",email!!) ?:throw  NullPointerException()
    }

    companion object {
        /**
         * One field shared by every instance, replaced on each getInstane call.
         */
        var service: ApiHandler? = null
        /**
         * Rebuilds the Retrofit client and overwrites service each time it is called; the returned
         * object keeps no state of its own.
         */
        fun getInstane(): DashBoardRepository {
            val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()

            logging.level = HttpLoggingInterceptor.Level.BODY
            val client = OkHttpClient.Builder()
            val retrofit = Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build()
            service = retrofit.create(ApiHandler::class.java)
            return DashBoardRepository()
        }
    }
}
