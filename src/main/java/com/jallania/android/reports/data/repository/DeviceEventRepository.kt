package com.jallania.android.reports.data.repository

import com.jallania.android.reports.data.apis.ApiHandler
import com.jallania.android.reports.model.DeviceEventResponse

import retrofit2.Call

class DeviceEventRepository {
    fun deviceReport(
        token: String

    ): Call<List<DeviceEventResponse>>
    {
        // Adds the Bearer scheme to the token and sends empty byImei and filters; throws
        // NullPointerException if service is unset.
        return service!!.getDeviceEventReport(
            "Bearer $token","","")

    }
    companion object{
        var instance: DeviceEventRepository?=null
        var service: ApiHandler?=null
        fun getInstane(): DeviceEventRepository
        {
            // Returns the stored instance when set, otherwise a new repository.
            if(instance!=null)
                return instance as DeviceEventRepository
            return DeviceEventRepository()
        }
    }
}
