/*
 * Sends create-organisation and switch-organisation requests through the repository and publishes
 * each result on its own LiveData. Each call enqueues a Retrofit request with an anonymous
 * callback whose failure handler re-enqueues a clone of the call with itself as the callback.
 * Observers therefore see null both when the network fails and when the reply has no body.
 */
package com.jallania.android.organisation.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.jallania.android.organisation.data.repository.OrganisationRepository
import com.jallania.android.organisation.model.Data
import com.jallania.android.organisation.model.OrgDetail
import com.google.gson.JsonElement

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrgViewModel: ViewModel() {

    var orgRepository = OrganisationRepository.getInstane()

    /**
     * Holds the createOrg reply body; Retrofit on Android runs callbacks on the main thread, which
     * setting value directly needs.
     */
    var mutableLiveData = MutableLiveData<JsonElement?>()

    /**
     * Holds the switchOrg reply body, or null after failed attempts or an error reply.
     */
    var mutableSwitchLiveData = MutableLiveData<Data?>()

    fun createOrg(token: String, payload: OrgDetail) {
        // Captured by the one callback shared across retries, so 2 allows up to three attempts in
        // all. After the last failure null is posted, as for an error reply.
        var retryCount = 2
        orgRepository.createOrg(token = token, orgPayload = payload).enqueue(object : Callback<JsonElement> {


            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                Log.i("createOrg::", "SocketTimeoutException")
                if (retryCount > 0) {
                    // A Call can run only once, so retries need a clone; passing this keeps the
                    // shared retryCount.
                    call.clone().enqueue(this)
                    retryCount--
                } else
                    mutableLiveData.value = null
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // body() is null for non-2xx responses, so server errors post null at once with no
                // retry.
                mutableLiveData.value = response.body()
            }
        })
    }

    fun switchOrg(token: String, uuid: String) {
        // Same rule as in createOrg: up to three attempts, then null.
        var retryCount = 2
        orgRepository.switchOrg(token, uuid).enqueue(object : Callback<Data> {
            override fun onResponse(call: Call<Data>, response: Response<Data>) {
                mutableSwitchLiveData.value = response.body()
            }

            override fun onFailure(call: Call<Data>, t: Throwable) {
                Log.i("switchOrg::", "SocketTimeoutException")
                if (retryCount > 0) {
                    call.clone().enqueue(this)
                    retryCount--
                } else
                    mutableSwitchLiveData.value = null
            }
        })
    }
}
