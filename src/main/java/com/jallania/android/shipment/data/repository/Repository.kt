/*
 * Builds two Retrofit instances that differ only in base path and hands out ShipmentViewApi
 * proxies from each. Both use OkHttp with basic logging and 200-second connect and read timeouts.
 * Each getter call creates a new proxy, and the base path decides where its relative endpoint
 * paths resolve.
 */
package com.jallania.android.shipment.data.repository

import com.jallania.android.constant.Constant
import com.jallania.android.shipment.data.apis.ShipmentViewApi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class Repository {

    /**
     * Base path shipment-view/, served by getShipmentsApiClient.
     */
    private val instance: Retrofit
    /**
     * Base path shipment/v1/shipment/, served by alert.
     */
    private val instanceAlert: Retrofit

    init {
        val logging = HttpLoggingInterceptor()
        // BASIC logs request and response lines without headers or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)

        val builder = OkHttpClient.Builder()

        builder.addInterceptor(logging)
        val client = builder
            .connectTimeout(200, TimeUnit.SECONDS)
            .readTimeout(200, TimeUnit.SECONDS).build()
        // The base URL ends in a slash, which Retrofit needs for relative endpoint paths to
        // append.
        instance = Retrofit.Builder()
            .baseUrl(Constant.BASE_URL + "shipment-view/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()

        instanceAlert = Retrofit.Builder()
            .baseUrl(Constant.BASE_URL + "shipment/v1/shipment/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build())
            .build()


    }


    fun getShipmentsApiClient(): ShipmentViewApi {
        return instance.create(ShipmentViewApi::class.java)
    }

    fun alert() : ShipmentViewApi {
        return instanceAlert.create(ShipmentViewApi::class.java)
    }


}
