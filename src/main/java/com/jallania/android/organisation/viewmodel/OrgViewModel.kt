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

    var mutableLiveData = MutableLiveData<JsonElement?>()

    var mutableSwitchLiveData = MutableLiveData<Data?>()

    fun createOrg(token: String, payload: OrgDetail) {
        orgRepository.createOrg(token = token, orgPayload = payload).enqueue(object : Callback<JsonElement> {


            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                Log.i("createOrg::", "SocketTimeoutException")
                // A Retrofit Call runs only once, so the retry enqueues a clone of the request
                // with this same callback.
                call.clone().enqueue(this)
            }

            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // body() is null on a non-2xx response, so observers get null both on HTTP errors
                // and on an empty body.
                mutableLiveData.value = response.body()
            }
        })
    }

    fun switchOrg(token: String, uuid: String) {
        orgRepository.switchOrg(token, uuid).enqueue(object : Callback<Data> {
            override fun onResponse(call: Call<Data>, response: Response<Data>) {
                mutableSwitchLiveData.value = response.body()
            }

            override fun onFailure(call: Call<Data>, t: Throwable) {
                Log.i("switchOrg::", "SocketTimeoutException")
                // Re-sends a fresh copy of the request, since the failed Call cannot be enqueued
                // again.
                call.clone().enqueue(this)
            }
        })
    }
}
