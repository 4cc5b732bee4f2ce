/*
 * Requests an itinerary by token and uuid and publishes the reply body through one LiveData, which
 * getResponse returns. A failure is only logged and is not retried.
 */
package com.jallania.android.dashboard.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.jallania.android.dashboard.data.repository.ItinearyRepository
import com.jallania.android.dashboard.model.ItineraryResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ItinearyViewModel : ViewModel() {

    /**
     * Declared nullable but set on construction; both the callback and getResponse dereference it
     * with `!!`.
     */
    var mutableLiveData: MutableLiveData<ItineraryResponse>? = MutableLiveData()
    var itineraryRepository: ItinearyRepository? = ItinearyRepository.getInstane()

    fun getItinerary(token: String,uuid: String) {
        itineraryRepository!!.getItinerary(token,uuid).enqueue(object : Callback<ItineraryResponse> {
            override fun onFailure(call: Call<ItineraryResponse>, t: Throwable) {
                // The LiveData is left as it was, so observers see no change after a failure.
                Log.i("getItinerary::", "socket timeout")
            }

            override fun onResponse(
                call: Call<ItineraryResponse>,
                response: Response<ItineraryResponse>
            ) {
                // An error status still arrives here, with a null body passed to observers.
                mutableLiveData!!.value = response.body()
            }

        })
    }

    fun getResponse(): MutableLiveData<ItineraryResponse> {
        return mutableLiveData!!
    }

}
