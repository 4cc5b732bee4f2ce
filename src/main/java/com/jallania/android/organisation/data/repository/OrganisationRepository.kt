/*
 * Wraps the Retrofit service, so callers pass a raw token and get back calls that have not yet
 * run, with the Bearer prefix added. getInstane must run first, because it builds the HTTP client
 * and stores the service in the shared companion field that both instance methods read.
 */
package com.jallania.android.organisation.data.repository

import com.jallania.android.constant.Constant
import com.jallania.android.organisation.data.apis.ApiHandler
import com.jallania.android.organisation.model.Data
import com.jallania.android.organisation.model.OrgDetail
import com.google.gson.JsonElement

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OrganisationRepository {

    public fun switchOrg(token:String?,orgId:String):Call<Data>{
        // service!! throws NullPointerException if getInstane has never run.
        return service!!.switchOrg("Bearer "+token,orgId)
    }

    public fun createOrg(token:String,orgPayload:OrgDetail):Call<JsonElement>{
        return service!!.createOrg("Bearer "+token,orgPayload)
    }

    companion object {
        var service: ApiHandler? = null
        /**
         * Each call builds a new client and Retrofit and overwrites service, so every existing
         * repository instance then uses the latest one.
         */
        fun getInstane(): OrganisationRepository {
            val logger : HttpLoggingInterceptor = HttpLoggingInterceptor()
            // Bodies and headers carry bearer tokens, so only the request line is logged
            logger.level = HttpLoggingInterceptor.Level.BASIC
            val okhttpBuilder :OkHttpClient.Builder = OkHttpClient.Builder()
            okhttpBuilder.addInterceptor(logger)
            // Gson serialises OrgDetail bodies and parses responses into Data or JsonElement.
            val retrofit : Retrofit = Retrofit.Builder().baseUrl(Constant.BASE_URL).addConverterFactory(GsonConverterFactory.create()).
                client(okhttpBuilder.build()).build()
            service = retrofit.create(ApiHandler::class.java)
            return OrganisationRepository()
        }
    }
}
