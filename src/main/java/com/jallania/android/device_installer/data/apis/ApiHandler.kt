/*
 * Retrofit endpoint that looks up a device's admin session by IMEI and returns an unexecuted Call
 * for the caller to execute or enqueue.
 */
package com.jallania.android.device_installer.data.apis

import com.jallania.android.device_installer.model.DeviceManagerResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface ApiHandler {

    @GET("device-manager/admin/session/{imei}")
    fun deviceDetail(@Path("imei") imei: String): Call<DeviceManagerResponse>

}
