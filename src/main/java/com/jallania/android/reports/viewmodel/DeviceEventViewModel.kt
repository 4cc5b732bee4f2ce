/*
 * Fetches the device report through the repository and publishes the resulting event list in
 * mutableLiveData for observers. getDeviceReport starts an asynchronous Retrofit call. Its
 * callback either enqueues a copy of the call again or writes the outcome to the LiveData.
 */
package com.jallania.android.reports.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import com.jallania.android.organisation.model.OrgDetail
import com.jallania.android.reports.data.repository.DeviceEventRepository
import com.jallania.android.reports.model.DeviceEventResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeviceEventViewModel : ViewModel() {
    var deviceEventRepository = DeviceEventRepository.getInstane()
    /**
     * Observers receive each report result here, including null when no list was obtained.
     */
    var mutableLiveData = MutableLiveData<List<DeviceEventResponse>>()

    fun getDeviceReport(token: String, payload: OrgDetail) {
        // Captured by the one callback shared across retries, so 2 allows up to three attempts in
        // all. After the last failure null is set, as on an error status.
        var retryCount = 2
        deviceEventRepository.deviceReport(token)
            .enqueue(object : Callback<List<DeviceEventResponse>> {
                override fun onFailure(call: Call<List<DeviceEventResponse>>, t: Throwable) {
                    Log.i("getDeviceReport::", "SocketTimeoutException")
                    if (retryCount > 0) {
                        // A Retrofit Call can run only once, so a clone is enqueued, and passing
                        // this keeps the same retryCount.
                        call.clone().enqueue(this)
                        retryCount--
                    } else {
                        mutableLiveData.value = null
                    }
                }

                override fun onResponse(
                    call: Call<List<DeviceEventResponse>>,
                    response: Response<List<DeviceEventResponse>>
                ) {
                    // A response arriving after a retry still lands here and overwrites the value.
                    mutableLiveData.value = response.body()
                }
            })
    }
}
