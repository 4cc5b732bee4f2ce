/*
 * Drives login and session checks for the UI. Each request method enqueues a Retrofit call from
 * LoginRepository or CloudFunctionRepository and, when the reply arrives, writes the body into one
 * of four LiveData fields. Screens read those fields through the getters or the public vars.
 * Login, OTP, resend and token requests all share mutableLiveData, so an observer sees whichever
 * reply lands last. Nothing is returned: results arrive asynchronously, and most failures write
 * nothing at all.
 */
package com.jallania.android.auth.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.jallania.android.auth.data.datasource.CloudFunctionRepository
import com.jallania.android.auth.data.datasource.LoginRepository
import com.jallania.android.auth.model.ApiResponse
import com.jallania.android.auth.model.Data
import com.jallania.android.auth.model.GoogleRequest
import com.jallania.android.auth.model.Login
import com.jallania.android.auth.model.ModuleResponse
import com.jallania.android.auth.model.ValidateOTP

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginViewModel : ViewModel() {

    var loginRepository: LoginRepository? = null
    var cloudFunctionRepository: CloudFunctionRepository? = null
    /**
     * Shared target for login, OTP, resend, sendOtp and token replies. Each write replaces the
     * previous value, so observers cannot tell which request produced it.
     */
    var mutableLiveData: MutableLiveData<ApiResponse>? = null
    var versionLiveData: MutableLiveData<String>? = null
    var moduleListLiveData: MutableLiveData<ModuleResponse>? = null
    var mutableGoogleLiveData: MutableLiveData<Data>? = null

    /**
     * Every field is filled here, which the !! dereferences in each method rely on. They stay
     * non-null unless a caller assigns null to these public vars.
     */
    init {
        loginRepository = LoginRepository.getInstane()
        cloudFunctionRepository = CloudFunctionRepository.getInstane()
        mutableLiveData = MutableLiveData()
        versionLiveData = MutableLiveData()
        moduleListLiveData = MutableLiveData()
        mutableGoogleLiveData = MutableLiveData()
    }


    fun loginRequest(login: Login) {
        Log.i("respose object:", "login request")
        // With Retrofit's default Android executor, callbacks run on the main thread, which
        // setting LiveData.value requires.
        loginRepository!!.loginUSer(login).enqueue(object : Callback<ApiResponse> {
            // A network failure posts nothing, so observers keep the previous value and get no
            // signal.
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                Log.i("LoginRepo::", "error in login")
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                Log.i("LoginRepo::", "response code: " + response.code())
                // Retrofit calls onResponse for any HTTP reply, and body() is null for non-2xx
                // codes. A rejected login therefore posts null rather than leaving the old value.
                mutableLiveData!!.value = response.body()

            }
        })


    }


    fun validateOTP(vOTP: ValidateOTP) {
        Log.i("respose object:", "validate otp request")
        loginRepository!!.validateOtp(vOTP).enqueue(object : Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                Log.i("validateOtp::", "error in validateOtp")
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                Log.i("validateOtp::", "response code: " + response.code())
                mutableLiveData!!.value = response.body()

            }
        })


    }

    fun resendOTP(mobileNo: String, otpType: String) {

        loginRepository!!.resendOtp(mobileNo, otpType).enqueue(object : Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                Log.i("resendOtp::", "error in resendOtp")
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                Log.i("validateOtp::", "response code: " + response.code())
                mutableLiveData!!.value = response.body()

            }
        })


    }

    fun sendOtp(login: Login) {
        Log.i("sendOTP respose object:", "send otp request")
        loginRepository!!.sendOtp(login).enqueue(object : Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                Log.i("SendOTP::", "error in SendOTP")
            }

            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                Log.i("SendOTP::", "response code: " + response.code())
                mutableLiveData!!.value = response.body()

            }
        })


    }

    fun googleLogin(googleRequest: GoogleRequest) {
        Log.i("googleLogin :", "google login request")
        loginRepository!!.googleLogin(googleRequest).enqueue(object : Callback<Data> {
            override fun onFailure(call: Call<Data>, t: Throwable) {
                Log.i("googleLogin::", "error in googleLogin")
            }

            override fun onResponse(call: Call<Data>, response: Response<Data>) {
                Log.i("googleLogin::", "response code: " + response.code())
                // Google sign-in has its own LiveData, so its Data reply never mixes with the
                // shared ApiResponse stream.
                mutableGoogleLiveData!!.value = response.body()

            }
        })


    }


    fun getResponse(): MutableLiveData<ApiResponse> {
        // Returns the mutable object itself, so an observer can also write to it.
        return mutableLiveData!!

    }

    fun validateVersion(version: Int) {

        // Goes through CloudFunctionRepository rather than LoginRepository and reports on
        // versionLiveData.
        cloudFunctionRepository!!.validateVersion(version).enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                Log.i("validateVersion::", "error in validateVersion")
                // Failure is reported as the fixed text 500 instead of leaving the value
                // unchanged, so each attempt yields a posted value.
                versionLiveData!!.value = "500"
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.i("validateVersion::", response.body().toString())
                // Calling toString on a null body gives the text "null", so an error reply posts
                // that string rather than a null value.
                versionLiveData!!.value = (response.body().toString())
            }
        })


    }


    fun getVersionResponse(): MutableLiveData<String> {
        return versionLiveData!!

    }


    fun validateToken(token: String) {
        // Captured by the one callback shared across retries, so 2 allows up to three attempts in
        // all. After the last failure null is posted, as for an error reply.
        var retryCount = 2
        loginRepository!!.validateToken(token).enqueue(object : Callback<ApiResponse> {
            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                // A Call can run only once, so the retry enqueues a clone with this same callback.
                Log.i("validateToken::", "error in validateToken")
                if (retryCount > 0) {
                    // Retry the same request with this callback
                    call.clone().enqueue(this)
                    // The count is lowered before this callback returns, and the clone's callback
                    // can only fire later on the same thread, so the next failure sees the lowered
                    // count.
                    retryCount--
                } else
                    mutableLiveData!!.value = null
                if (t.message != null) Log.i("validateToken::", t.message)
            }

            // A reply with any HTTP status ends the retries; only transport failures are retried.
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                Log.i("validateToken::", "response code: " + response.code())
                mutableLiveData!!.value = response.body()

            }
        })


    }

    fun getGoogleLoginResponse(): MutableLiveData<Data> {
        return mutableGoogleLiveData!!

    }


    fun getModuleList(token: String) {
        var retryCount = 2
        loginRepository!!.getModuleList(token).enqueue(object : Callback<ModuleResponse> {
            override fun onFailure(call: Call<ModuleResponse>, t: Throwable) {
                // This retries the same way as validateToken and posts null after the last
                // failure.
                Log.i("getModuleList::", "error in validateToken")
                // Trace: successive failures see counts 2, 1 and then 0. The first two enqueue
                // clones and the third posts null, so there are at most three attempts.
                if (retryCount > 0) {
                    // Retry the same request with this callback
                    call.clone().enqueue(this)
                    retryCount--
                } else
                    moduleListLiveData!!.value = null
                if (t.message != null) Log.i("getModuleList::", t.message)
            }

            override fun onResponse(call: Call<ModuleResponse>, response: Response<ModuleResponse>) {
                Log.i("getModuleList::", response.body().toString())
                // The module list has no getter, so screens observe moduleListLiveData directly.
                moduleListLiveData!!.value = response.body()

            }
        })
    }


}
