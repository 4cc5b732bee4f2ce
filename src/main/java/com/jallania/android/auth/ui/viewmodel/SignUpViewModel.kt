/*
 * Passes sign-up and OTP calls straight to a SignUpRepository it builds in init. getResponse hands
 * out that repository's signUpMutableLiveData directly rather than holding a LiveData of its own.
 */
package com.jallania.android.auth.ui.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.jallania.android.auth.data.datasource.SignUpRepository
import com.jallania.android.auth.model.ApiResponse
import com.jallania.android.auth.model.SignUp

class SignUpViewModel : ViewModel() {

    var signUpRepository: SignUpRepository? = null

    init {
        signUpRepository = SignUpRepository()
    }

    fun signUp(signUp: SignUp) {
        signUpRepository!!.signUp(signUp)
    }

    fun getResponse(): MutableLiveData<ApiResponse> {
        return signUpRepository!!.signUpMutableLiveData!!
    }

    fun sendOTP(mobileNo: String, otpType: String) {
        signUpRepository!!.sendOtp(mobileNo, otpType)
    }

}
