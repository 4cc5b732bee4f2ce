/*
 * Wraps the profile and organisation endpoints, adding the Bearer scheme to the token and
 * returning an unexecuted Call from each one. A single Retrofit client is stored in the
 * companion's shared service field by getInstane. Every method reads that field, so getInstane
 * must run first, or the call throws NullPointerException. Later getInstane calls replace the
 * client for all instances.
 */
package com.jallania.android.dashboard.data.repository

import com.jallania.android.auth.model.Login
import com.jallania.android.constant.Constant
import com.jallania.android.dashboard.data.apis.ApiHandler
import com.jallania.android.dashboard.model.Data
import com.jallania.android.dashboard.model.UserProfileResponse
import com.jallania.android.organisation.model.OrgDetailsResponse
import com.jallania.android.organisation.model.SearchResponse
import com.jallania.android.organisation.model.SwitchOrgResponse
import com.google.gson.JsonElement

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ProfileRepository {
    fun profileDetails(token: String,key:String,value:String): Call<UserProfileResponse> {

            // The key and value pair is forwarded unchanged, followed by a fixed true argument;
            // getCurrentOrg passes the same shape.
            return service?.userProfile(
                "Bearer $token",
                key,
                value,
                true
            ) ?: throw  NullPointerException()
    }

    fun getCurrentOrg(token: String,key: String,value: String):Call<OrgDetailsResponse>{
        return service?.getCurrentOrg("Bearer $token",key,value,true) ?: throw NullPointerException()
    }

    fun getSearchResult(token: String,size:String,search:String): Call<SearchResponse> {

        return service?.getOrgOnSearch("Bearer $token",size,search) ?: throw NullPointerException()
    }
    fun switchOrg(token: String,uuid: String):Call<SwitchOrgResponse>{
        return service?.switchOrg("Bearer $token",uuid) ?: throw  NullPointerException()
    }
    fun search(token:String?,size:String?,search:String,page:Int):Call<SearchResponse>{

            // size!! throws NullPointerException on a null size before the request is built; page
            // is passed through as given.
            return service?.search("Bearer $token", size!!,search,page) ?: throw  NullPointerException()

    }

    fun  changePassword(token:String?,request:Login):Call<JsonElement>{
        // A null token is interpolated as the text null, so the header reads Bearer null and no
        // exception is raised.
        return  service?.changePassword("Bearer $token",request) ?:throw  NullPointerException()
    }

    fun updateUser(token: String?,data:Data):Call<UserProfileResponse>{
      return  service?.updateUser("Bearer $token",data) ?: throw  NullPointerException()
    }
    companion object {
        /**
         * Shared by every ProfileRepository instance and overwritten on each getInstane call.
         */
        var service: ApiHandler? = null
        /**
         * Each call builds a new Retrofit client from Constant.BASE_URL with Gson conversion
         * before returning a new, stateless repository.
         */
        fun getInstane(): ProfileRepository {
            val logging = HttpLoggingInterceptor()

            logging.level = HttpLoggingInterceptor.Level.BODY
            val client = OkHttpClient.Builder()

            val retrofit = Retrofit.Builder()
                .baseUrl(Constant.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build()
            service = retrofit.create(ApiHandler::class.java)
            return ProfileRepository()
        }
    }
}
