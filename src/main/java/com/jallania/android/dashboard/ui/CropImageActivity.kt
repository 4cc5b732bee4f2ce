package com.jallania.android.dashboard.ui

import android.os.Bundle
import android.preference.PreferenceManager
import android.content.SharedPreferences
import android.support.v7.app.AppCompatActivity
import com.jallania.android.R
import com.jallania.android.constant.Constant
import com.jallania.android.dashboard.model.Data
import com.google.gson.Gson

/**
 * Hosts the UserSetting fragment in user_frame and reads the stored user object when created.
 */
class CropImageActivity : AppCompatActivity() {

    lateinit var sharedPreference : SharedPreferences
    lateinit var userData : Data

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.user_setting_layout)

        sharedPreference = PreferenceManager.getDefaultSharedPreferences(this)
        // The user JSON is saved under Constant.USER_OBJECT; when nothing is stored, Gson gets an
        // empty string and returns null, so an empty user stands in.
        val user = sharedPreference.getString(Constant.USER_OBJECT,"")
        userData = Gson().fromJson(user,Data::class.java) ?: Data()

        // commitNow attaches UserSetting before onCreate returns, and replace drops any fragment
        // already in user_frame.
        supportFragmentManager.beginTransaction().replace(R.id.user_frame,UserSetting()).commitNow()
    }
}
