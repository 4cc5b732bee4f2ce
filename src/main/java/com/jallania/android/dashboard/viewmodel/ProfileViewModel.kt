/*
 * Sends profile, organisation, search, password and profile-update requests through
 * ProfileRepository and publishes each reply body in a MutableLiveData that screens can observe.
 * Each request method enqueues a Retrofit Call, and its callback writes the body into the matching
 * field; callers read those fields through the getters or directly. Requests may be sent any time
 * after construction. search, changePassword and updateUser retry failed calls by cloning them,
 * while the other methods only log a failure. Three methods write to searchLiveData, so observers
 * see whichever search reply arrives last.
 */
package com.jallania.android.dashboard.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.jallania.android.auth.model.Login
import com.jallania.android.dashboard.data.repository.ProfileRepository
import com.jallania.android.dashboard.model.Data
import com.jallania.android.dashboard.model.UserProfileResponse
import com.jallania.android.organisation.model.OrgDetailsResponse
import com.jallania.android.organisation.model.SearchResponse
import com.jallania.android.organisation.model.SwitchOrgResponse
import com.google.gson.JsonElement

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every field is filled in the constructor, so the !! uses below hold unless a caller sets one of
 * these public vars to null.
 */
class ProfileViewModel : ViewModel {

    var profileRepository: ProfileRepository? = null
    /**
     * Holds the result of getProfileDetails and is returned by getResponse.
     */
    var mutableLiveData: MutableLiveData<UserProfileResponse>? = null
    /**
     * Written only by updateUser and has no getter, so readers use the field itself.
     */
    var editProfileLiveData: MutableLiveData<UserProfileResponse>? = null
    var liveDataOrg: MutableLiveData<OrgDetailsResponse>? = null
    /**
     * Written by getSearchResult, getSearch and search alike, so a reply to one can replace a
     * reply to another.
     */
    var searchLiveData: MutableLiveData<SearchResponse>? = null
    var switchorgLiveData: MutableLiveData<SwitchOrgResponse>? = null
    /**
     * Holds the raw JSON reply to changePassword, or null after the last failed retry.
     */
    var changePasswordLiveData: MutableLiveData<JsonElement>? = null

    /**
     * Each LiveData starts with no value, so observers get nothing until the first reply is
     * stored.
     */
    constructor() : super() {
        profileRepository = ProfileRepository.getInstane();
        mutableLiveData = MutableLiveData<UserProfileResponse>();
        editProfileLiveData = MutableLiveData()
        liveDataOrg = MutableLiveData<OrgDetailsResponse>()
        searchLiveData = MutableLiveData<SearchResponse>()
        switchorgLiveData = MutableLiveData<SwitchOrgResponse>()
        changePasswordLiveData = MutableLiveData<JsonElement>()


    }


    /**
     * key and value go to the repository unchanged. A failure is only logged and mutableLiveData
     * keeps its last value. A reply sets the value even when the body is null, which Retrofit
     * returns for non-2xx responses.
     */
    fun getProfileDetails(token: String, key: String, value: String) {

        var request: Call<UserProfileResponse> = profileRepository!!.profileDetails(token, key, value)
        request.enqueue(object : Callback<UserProfileResponse> {
            override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {
                Log.i("getProfileDetails::", "error in getProfileDetails");
            }

            override fun onResponse(call: Call<UserProfileResponse>, response: Response<UserProfileResponse>) {

                // body() is nullable, and Kotlin's toString on a null receiver gives "null", so
                // this log line cannot throw.
                Log.i("getProfileDetails::", response.body().toString());

                // Uses value=, which LiveData accepts only on the main thread, unlike the
                // postValue calls in search, changePassword and updateUser.
                mutableLiveData!!.value = response.body()

            }

        })

    }


    /**
     * Follows the same pattern as getProfileDetails, but stores the result in liveDataOrg; a
     * failure leaves that value unchanged.
     */
    fun getCurrentOrg(token: String, key: String, value: String) {

        var request: Call<OrgDetailsResponse> = profileRepository!!.getCurrentOrg(token, key, value)
        request.enqueue(object : Callback<OrgDetailsResponse> {
            override fun onFailure(call: Call<OrgDetailsResponse>, t: Throwable) {

                Log.i("getCurrentOrg::", "error to  getCurrentOrg");

            }

            override fun onResponse(call: Call<OrgDetailsResponse>, response: Response<OrgDetailsResponse>) {

                Log.i("getProfileDetails::", response.body().toString())
                liveDataOrg!!.value = response.body()
            }


        })

    }

    /**
     * Calls the repository's getSearchResult with no page argument; getSearch below does the same
     * thing.
     */
    fun getSearchResult(token: String, size: String, search: String) {
        val request: Call<SearchResponse> = profileRepository!!.getSearchResult(token, size, search)

        request.enqueue(object : Callback<SearchResponse> {
            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                Log.i("getSearchResult::", "error in getSearchResult");
            }

            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                Log.i("getProfileDetails::", response.body().toString());
                searchLiveData!!.value = response.body()
            }


        })

    }


    fun getSearch(token: String, size: String, search: String) {
        val request: Call<SearchResponse> = profileRepository!!.getSearchResult(token, size, search)

        request.enqueue(object : Callback<SearchResponse> {
            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                Log.i("getSearchResult::", "error in getSearchResult");
            }

            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
                Log.i("getProfileDetails::", response.body().toString());
                searchLiveData!!.value = response.body()
            }


        })
    }

    /**
     * Returns the same instance each time, so observers attached once see every later reply.
     */
    fun getResponse(): MutableLiveData<UserProfileResponse> {

        return mutableLiveData!!

    }

    fun getCurrentOrgResponse(): MutableLiveData<OrgDetailsResponse> {
        return liveDataOrg!!
    }

    fun getSearchResponse(): MutableLiveData<SearchResponse> {
        return searchLiveData!!
    }


    fun getSwitchOrgResponse(): MutableLiveData<SwitchOrgResponse> {
        return switchorgLiveData!!
    }

    /**
     * A failure of any kind is only logged, so switchorgLiveData keeps its previous value and
     * observers are not told.
     */
    fun switchOrg(token: String, uuid: String) {
        var request: Call<SwitchOrgResponse> = profileRepository!!.switchOrg(token, uuid)
        request.enqueue(object : Callback<SwitchOrgResponse> {
            override fun onFailure(call: Call<SwitchOrgResponse>, t: Throwable) {
                Log.i("switchOrg","socket time out")
            }

            override fun onResponse(call: Call<SwitchOrgResponse>, response: Response<SwitchOrgResponse>) {
                switchorgLiveData!!.value = response.body()
            }


        })

    }


    /**
     * size may be null and is passed to the repository as it is. Results are posted with
     * postValue, so this works from any thread. A null posted here can mean an error reply or that
     * all attempts failed.
     */
    fun search(token: String, size: String?, search: String, page: Int) {
        // Captured by the one callback shared across retries, so 2 allows up to three attempts in
        // all. After the last failure null is posted, as for an error reply.
        var retryCount = 2
        val request: Call<SearchResponse> = profileRepository!!.search(token, size, search, page)

        request.enqueue(object : Callback<SearchResponse> {
            override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
                Log.i("search Failed","socket time out")
                // A failure sends a clone of the call with this same callback. A Retrofit Call can
                // run only once, which is why it is cloned.
                if (retryCount > 0) {
                    call.clone().enqueue(this)
                    retryCount--
                } else
                    searchLiveData?.postValue(null)
            }

            override fun onResponse(call: Call<SearchResponse>, response: Response<SearchResponse>) {
               searchLiveData?.postValue(response.body())
            }


        })

    }

    /**
     * The Login object is passed to the repository as the request along with the token.
     */
    fun changePassword(token: String, request: Login) {
        // Captured by the one callback shared across retries, so 2 allows up to three attempts in
        // all. After the last failure null is posted, as for an error reply.
        var retryCount = 2
        var passwordRequest: Call<JsonElement> = profileRepository!!.changePassword(token, request)
        passwordRequest.enqueue(object : Callback<JsonElement>{
            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                if (retryCount>0){
                    Log.i("changePassword Failed","socket time out")
                    call.clone().enqueue(this)
                    retryCount--
                } else
                    changePasswordLiveData?.postValue(null)
            }

            // With postValue, if several values are posted before the main thread runs, observers
            // receive only the last one.
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                changePasswordLiveData?.postValue(response.body())
            }

        })

    }

    /**
     * Any reply, including one with a null body, replaces the stored profile-edit result.
     */
    fun updateUser(token: String, data: Data) {
        // Up to three attempts, as in changePassword; after the last failure
        // editProfileLiveData stays unchanged.
        var retryCount = 2
        var request: Call<UserProfileResponse> = profileRepository!!.updateUser(token, data)
        request.enqueue(object : Callback<UserProfileResponse> {
            override fun onFailure(call: Call<UserProfileResponse>, t: Throwable) {
                if (retryCount > 0) {
                    Log.i("updateUser Failed", "socket time out")
                    call.clone().enqueue(this)
                    retryCount--
                }
            }

            override fun onResponse(call: Call<UserProfileResponse>, response: Response<UserProfileResponse>) {
                editProfileLiveData?.postValue(response.body())
            }

        })
    }

}
