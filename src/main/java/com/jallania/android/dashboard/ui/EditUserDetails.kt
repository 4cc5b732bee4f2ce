/*
 * Lets the user change their name and profile picture, then sends the change to the server and
 * saves the result locally. Tapping the picture opens an image chooser, asks for storage
 * permission if needed, and then opens a cropper. The cropped picture is saved as base64 JPEG text
 * in shared preferences and the Update button is enabled. Update reads that text back, builds a
 * profile object and calls `viewModel.updateUser`. The observer on `editProfileLiveData` stores
 * the returned user object. `onCreateView` sets every lateinit field before `onActivityCreated`
 * and the click handlers use them.
 */
package com.jallania.android.dashboard.ui

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.bumptech.glide.Glide
import com.jallania.android.R
import com.jallania.android.constant.Constant
import com.jallania.android.dashboard.model.Data
import com.jallania.android.dashboard.model.UserProfileResponse
import com.jallania.android.dashboard.viewmodel.ProfileViewModel
import com.google.gson.Gson
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream

class EditUserDetails : Fragment() {
    lateinit var viewModel: ProfileViewModel
    lateinit var userData: Data
    lateinit var sharedPreferences: SharedPreferences
    lateinit var progressDialog: ProgressDialog
    lateinit var token: String



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is scoped to this fragment, so it survives configuration changes for as
        // long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(ProfileViewModel().javaClass)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)
        progressDialog = ProgressDialog((activity))
        progressDialog.setCancelable(false)
        // If no token is stored, an empty string is used and the request is still built with it.
        token = sharedPreferences.getString("token","")
        val jsonString= sharedPreferences.getString(Constant.USER_OBJECT,"")
        // Gson returns null for an empty JSON string, so a first run with no stored user falls
        // back to an empty `Data()`.
        userData = Gson().fromJson(jsonString, Data::class.java) ?: Data()

            return  inflater.inflate(R.layout.edit_user_detail, container, false)

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)

        view!!.findViewById<EditText>(R.id.et_member_name).setText( userData.name)
        // The Update button starts grey and disabled. Only a successful crop in `onActivityResult`
        // turns it blue and enables it.
        view!!.findViewById<Button>(R.id.bt_update).setTextColor(ContextCompat.getColor(activity!!,R.color.colorBlack))
        view!!.findViewById<Button>(R.id.bt_update).getBackground().setColorFilter(ContextCompat.getColor(activity!!,R.color.colorGray), PorterDuff.Mode.MULTIPLY);
        view!!.findViewById<Button>(R.id.bt_update).setEnabled(false)
        view!!.findViewById<Button>(R.id.bt_Cancel).setOnClickListener {
            // `commitNow` runs the replacement at once, so this fragment is gone before the click
            // handler returns.
            activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.user_frame, UserSetting())?.commitNow()
        }
        view!!.findViewById<CircleImageView>(R.id.imV_setting_profile_image).setOnClickListener {
            // Passing the fragment sends the chooser result to this fragment's `onActivityResult`
            // rather than the activity's.
            CropImage.startPickImageActivity(context!!, this)

        }
        view!!.findViewById<Button>(R.id.bt_update)
            .setOnClickListener {
                progressDialog.setTitle(" Please Wait...")
                progressDialog.show()
                val jsonString = sharedPreferences.getString(Constant.USER_OBJECT, "")
                // The user object is read again from preferences, so a profile saved by an earlier
                // successful update is the one sent now.
                var data = Gson().fromJson(jsonString, Data::class.java) ?: Data()
                   var encodedImage = sharedPreferences.getString(Constant.ENCODED_STRING,"")
                        // The request is sent only while an encoded image is stored. Otherwise the
                        // dialog is dismissed and nothing is sent, even if the name changed.
                        if(encodedImage.length>0){
                        val jpegPrefix = "data:image/jpeg;base64,"
                        // The stored base64 text becomes a data URI by adding the JPEG media-type
                        // prefix in front of it.
                        val imageDataUri= jpegPrefix+encodedImage
                        val result = "final string::  "+imageDataUri
                            System.out.println(result)
                            data.profileThumbnailString = imageDataUri
                           data.name = view!!.findViewById<EditText>(R.id.et_member_name).text.toString()


                        // The non-cancelable dialog stays open until the observer below gets a
                        // response and cancels it.
                        viewModel.updateUser(token, data)
                    }
                    else{
                        progressDialog.cancel()
                    }

            }

        // The observer is tied to this fragment's lifecycle. If `editProfileLiveData` is null, the
        // safe call means nothing is observed.
        viewModel.editProfileLiveData?.observe(this, object :
            Observer<UserProfileResponse> {
            override fun onChanged(userProfileResponse: UserProfileResponse?) {

                // Success needs both status 200 and a non-null `data`. Any other response shows
                // the response's `error` text.
                if (userProfileResponse?.status == 200 && userProfileResponse?.data != null ) {
                    Log.i("mutableliveDate::","inside result from edit")

                    progressDialog.cancel()

               var userInfo = userProfileResponse.data

                    // The PNG data-URI prefix is removed, so the saved thumbnail is plain base64
                    // text.
                    var profileString =   userInfo.profileThumbnailString.toString().replace("data:image/png;base64,","")
                    userInfo.profileThumbnailString = profileString
                    var userJson = Gson().toJson(userInfo)
                    // `commit` writes synchronously, so the next Update click reads this saved
                    // object.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(Constant.USER_OBJECT,userJson)?.commit()
                    Toast.makeText(activity, " Updated successfully", Toast.LENGTH_LONG).show()
                } else {
                    progressDialog.cancel()
                    Toast.makeText(activity, userProfileResponse?.error, Toast.LENGTH_LONG).show()
                }

            }
        })
    }

    /**
     * The cropper result comes back to `onActivityResult` with `CROP_IMAGE_ACTIVITY_REQUEST_CODE`.
     */
    private fun startCropImageActivity(imageUri: Uri) {
        Log.i("CropAtv inside fragment","image crop")
        CropImage.activity(imageUri)
            .setGuidelines(CropImageView.Guidelines.ON)
            .setMultiTouchEnabled(true)
            .start(context!!,this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val imageUri = CropImage.getPickImageResultUri(activity!!, data)

            // Check whether reading external storage needs a permission first.
            if (CropImage.isReadExternalStoragePermissionsRequired(activity!!, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri
                // The URI is kept in `mCropImageUri` so `onRequestPermissionsResult` can start
                // cropping after permission is granted.
                requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 0)
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri)
            }
        }
        // This is a separate `if`, not an `else`, because a crop result arrives in its own
        // `onActivityResult` call with its own request code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            var result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val logMessage = "bitmap ::" +result.originalUri
                System.out.println(logMessage)
                // The cropped image is read from `result.uri`. `originalUri` above is only logged.
                var bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver,result.uri)
                val baos = ByteArrayOutputStream()
                // JPEG at quality 100 keeps the most detail, at the cost of a larger base64
                // string.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                val imageBytes = baos.toByteArray()
                val encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT)
                // `apply` writes in the background. The Update click later reads this key to
                // decide whether to send anything.
                sharedPreferences.edit().putString(Constant.ENCODED_STRING,encodedImage).apply()
                val decodedByteArray = Base64.decode(encodedImage,
                    Base64.DEFAULT)
                // The bytes are decoded back from the stored text and shown, so the preview
                // matches what will be uploaded.
                Glide.with(activity!!).asBitmap().load(decodedByteArray).into(view!!.findViewById<CircleImageView>(R.id.imV_setting_profile_image))
                view!!.findViewById<Button>(R.id.bt_update).setTextColor(ContextCompat.getColor(activity!!,R.color.colorWhite))
                view!!.findViewById<Button>(R.id.bt_update).setEnabled(true)
                view!!.findViewById<Button>(R.id.bt_update).getBackground().setColorFilter(ContextCompat.getColor(activity!!,R.color.colorBlue), PorterDuff.Mode.MULTIPLY)
            }
        }

    }

    /**
     * This field is set only when a storage-permission request is made, and it holds the picked
     * image until that request returns.
     */
    private var mCropImageUri: Uri? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        // An empty `grantResults`, as when the request is interrupted, falls through to the cancel
        // toast. The request code itself is not checked.
        if (mCropImageUri != null && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // required permissions granted, start crop image activity
            Log.i("onRequestPermisiion::","required permissions granted start crop image activity")
            startCropImageActivity(mCropImageUri!!)
        } else {
            Toast.makeText(activity, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()

        }
    }


}
