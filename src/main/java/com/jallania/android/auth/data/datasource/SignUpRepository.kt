/*
 * Sends sign-up and OTP requests asynchronously and publishes each outcome into one shared
 * LiveData. It uses the API stored by LoginRepository.getInstane, so that must have run first or
 * the !! throws. Both methods write the same field, so an observer sees the latest reply of either
 * kind and cannot tell them apart.
 */
package com.jallania.android.auth.data.datasource

import android.arch.lifecycle.MutableLiveData
import android.util.Log
import com.jallania.android.auth.model.ApiResponse
import com.jallania.android.auth.model.SignUp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpRepository {
    var signUpMutableLiveData: MutableLiveData<ApiResponse>? = MutableLiveData()

    fun signUp(up: SignUp) {
        LoginRepository.service!!.signup(up).enqueue(object : Callback<ApiResponse> {
            // A failure posts null, as an error reply does, so observers learn of it.
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                Log.i("signUp::", "error in login")
                Log.i("signUp::", t.message)
                // Setting value directly relies on Retrofit delivering its callbacks on the
                // Android main thread.
                signUpMutableLiveData!!.value = null
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                Log.i("signUp::", response.code().toString())
                signUpMutableLiveData!!.value = response.body()
            }

        })
    }


    fun sendOtp(mobileNo: String, otpType: String){
        // Calls the resend endpoint with true as the third argument, unlike LoginRepository's
        // resendOtp.
        LoginRepository.service!!.resendOtp(mobileNo,otpType,true).enqueue(object: Callback<ApiResponse>{
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                Log.i("signUp::", "error in login")
                Log.i("signUp::", t.message)
                signUpMutableLiveData!!.value = null
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                Log.i("signUp::", response.code().toString())
                signUpMutableLiveData!!.value = response.body()
            }
        })
    }


}
