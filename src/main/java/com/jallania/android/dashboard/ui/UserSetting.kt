/*
 * Shows the signed-in user's stored profile and lets them change their password or open the edit
 * screen. onCreateView reads the token and the user JSON from the default shared preferences, then
 * builds the progress dialog, the view model and the password dialog. onActivityCreated fills the
 * profile views and wires the buttons. It also observes the view model's change-password result,
 * so it relies on the fields set in onCreateView. A confirmed password goes to the view model, and
 * its reply closes the dialogs and shows a toast.
 */
package com.jallania.android.dashboard.ui

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.jallania.android.R
import com.jallania.android.auth.model.Login
import com.jallania.android.constant.Constant
import com.jallania.android.dashboard.model.Data
import com.jallania.android.dashboard.viewmodel.ProfileViewModel
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

class UserSetting : Fragment() {
    /**
     * Parsed from the JSON stored under Constant.USER_OBJECT and read for the name, email, mobile
     * number and avatar.
     */
    lateinit var userData: Data
    lateinit var sharedPreferences: SharedPreferences
    lateinit var password: EditText
    lateinit var confirmPassword: EditText
    /**
     * The value stored under "token", or an empty string when none is stored; it is passed with
     * each change-password request.
     */
    lateinit var token: String
    lateinit var progressDialog: ProgressDialog
    lateinit var viewModel: ProfileViewModel
    lateinit var alertView: View
    /**
     * Built once per onCreateView around alertView and shown again each time the change-password
     * text is tapped.
     */
    lateinit var alertDialog: AlertDialog

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity!!)
        token = sharedPreferences.getString("token", "")

        // extract data from sharedpreferences
        val userJson = sharedPreferences.getString(Constant.USER_OBJECT, "")
        userJson?.let {
            // Gson returns null for an empty stored string, and the elvis operator then
            // substitutes an empty Data.
            userData = Gson().fromJson(it, Data::class.java) ?: Data()
        }
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        progressDialog = ProgressDialog(activity)
        // A new ProfileViewModel is built only to supply its class; the provider returns the
        // instance scoped to the host activity, shared with that activity's other fragments.
        viewModel = ViewModelProviders.of(context as FragmentActivity).get(ProfileViewModel().javaClass)
        // The dialog layout is inflated with no parent and kept in a field, so onActivityCreated
        // can look up its fields and buttons.
        alertView = LayoutInflater.from(context).inflate(R.layout.change_password_layout, null)


        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setView(alertView)
        alertDialog = alertDialogBuilder.create()

        return inflater.inflate(R.layout.user_setting_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        password = alertView.findViewById<EditText>(R.id.password)
        confirmPassword = alertView.findViewById<EditText>(R.id.cnf_password)
        confirmPassword.transformationMethod = PasswordTransformationMethod()
        password.transformationMethod = PasswordTransformationMethod()

        view!!.findViewById<TextView>(R.id.tv_user_setting_name).text = userData.name
        view!!.findViewById<TextView>(R.id.tv_setting_email).text = userData.email
        view!!.findViewById<TextView>(R.id.tv_setting_contactNo).text = userData.mobileNumber



        val imageString = userData.profileThumbnailString

        // The default picture is used for a null value, the literal text "null", or an empty
        // string.
        if(imageString==null||imageString=="null"||imageString.length<=0)
        {
            view!!.findViewById<CircleImageView>(R.id.imV_setting_user_profile_image).setImageResource(R.drawable.defaultprofile)

        }
        else{
            Log.i("image_String::","image_String called")


            // strip the data URI prefix before decoding
            val encodedImage = imageString.replace("data:image/png;base64,", "").replace("data:image/jpeg;base64,", "")

            val imageBytes = Base64.decode(encodedImage, Base64.DEFAULT)

            // Glide decodes the raw bytes as a bitmap and loads it into the circular view.
            Glide.with(activity!!)
                    .asBitmap()
                    .load(imageBytes)
                    .into(view!!.findViewById<CircleImageView>(R.id.imV_setting_user_profile_image))
        }


        view!!.findViewById<TextView>(R.id.et_change_password).setOnClickListener {
            alertDialog.show()
        }
        view!!.findViewById<TextView>(R.id.tv_edit_setting).setOnClickListener {

            // commitNow runs the swap at once without adding it to the back stack.
            activity?.supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.user_frame, EditUserDetails())
                    ?.commitNow()

        }
        alertView.findViewById<Button>(R.id.bt_Cancel).setOnClickListener {
            alertDialog.cancel()
        }

        alertView.findViewById<Button>(R.id.bt_Confirm).setOnClickListener {
            val equal = confirmPassword.text.toString().trim() == password.text.toString().trim();
            if (equal) {
                // The mobile number serves as the login identity, so no request is made without
                // it.
                if (userData.mobileNumber != null && (userData.mobileNumber as String).length != 0) {

                    progressDialog.setTitle("Please Wait...")
                    progressDialog.show()
                    // The progress dialog stays up until the observer below receives a reply.
                    viewModel.changePassword(token, Login("", userData.mobileNumber as String, confirmPassword.text.toString()))
                } else {
                    // This branch only prints to standard output and shows the user nothing.
                    print("mobile no not foud in shardpreference")
                }
            } else {
                Toast.makeText(activity, "password must be same", Toast.LENGTH_LONG).show()
            }

        }


        // Any reply closes the progress dialog; only a JSON response whose status is 200 also
        // closes the password dialog, and another status shows the reply's error.
        viewModel.changePasswordLiveData?.observe(this, Observer {
            progressDialog.cancel()
            if (it != null) {
                if (it.asJsonObject != null) {
                    if (it.asJsonObject.get("status") != null) {
                        // Only a status of exactly 200 counts as success and closes the password
                        // dialog.
                        if (it.asJsonObject.get("status").asInt == 200) {
                            alertDialog.cancel()
                            Toast.makeText(activity, "password updated successfully", Toast.LENGTH_LONG).show()

                        } else {
                            // A missing "error" field makes the toast text null.
                            Toast.makeText(activity, it.asJsonObject.get("error")?.asString, Toast.LENGTH_LONG).show()
                        }

                    }

                }

            }
        })

    }
}
