/*
 * Fetches device details for an IMEI through DeviceRepository and publishes the reply to a
 * LiveData that the UI observes. Callers get the LiveData from getDeviceResponse and then call
 * deviceDetail. Each reply replaces the previous value.
 */
package com.jallania.android.device_installer.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.jallania.android.device_installer.data.repository.DeviceRepository
import com.jallania.android.device_installer.model.DeviceManagerResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceViewModel : ViewModel(){

    var mutableLiveData = MutableLiveData<DeviceManagerResponse>()

    var deviceRepository = DeviceRepository.getInstane()
    fun deviceDetail(imei:String){

        Log.i("deviceDetail:", imei)

        // enqueue returns at once and the request runs in the background. Setting value in the
        // callbacks needs them to run on the main thread, which is where Retrofit on Android
        // delivers them by default.
        this.deviceRepository.deviceDetail(imei).enqueue(object : Callback<DeviceManagerResponse>{
            // Observers receive null on a failure, as on a non-2xx reply.
            override fun onFailure(call: Call<DeviceManagerResponse>, t: Throwable) {
                Log.i("deviceDetailErr::", t.message.toString())
                mutableLiveData.value = null
            }

            override fun onResponse(
                call: Call<DeviceManagerResponse>,

                response: Response<DeviceManagerResponse>
            ) {
                mutableLiveData.value = response.body()
            }

        })
    }

    /**
     * Returns the same instance every time, so an observer registered once sees each later result.
     */
    fun getDeviceResponse(): MutableLiveData<DeviceManagerResponse> {
        return mutableLiveData
    }

}
