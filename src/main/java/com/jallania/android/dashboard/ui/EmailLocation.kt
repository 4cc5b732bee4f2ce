/*
 * Emails a vehicle-location share link built from the key and expiry text that ShareLocation
 * passes in. onCreate reads both extras, wires the buttons and registers the observer. The share
 * button sends through DashboardViewModel with the token saved in shared preferences. A reply
 * whose message mentions email sent closes the screen with result code 0.
 */
package com.jallania.android.dashboard.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Toast
import com.jallania.android.R
import com.jallania.android.dashboard.model.Email
import com.jallania.android.dashboard.viewmodel.DashboardViewModel
import com.google.gson.JsonElement
import kotlinx.android.synthetic.main.fragment_share_location.*

class EmailLocation : AppCompatActivity() {
    lateinit var viewModel: DashboardViewModel
    lateinit var key: String
    var linkExpiry: String = ""

    companion object {
        fun newInstance(): EmailLocation {
            return EmailLocation()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_share_location)
        // The instance built here only supplies its class; the provider returns the model scoped
        // to this activity, so the share button and the observer work on the same one.
        viewModel = ViewModelProviders.of(this@EmailLocation).get(DashboardViewModel()::class.java)
        key = intent.getStringExtra("key")
        linkExpiry = intent.getStringExtra("linkexp")
        et_link.hint = ("http://tracking.example/trip-share/vehicleLocation?key=$key")
        // Clearing the key listener stops typing into the link field, while the field still
        // displays the link as its hint.
        et_link.keyListener = null
        bt_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        bt_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (et_email.text.length != 0) {
                    var body ="<span>URL Link : <a href=\"http://tracking.example/trip-share/vehicleLocation?key=$key\">"+"http://tracking.example/trip-share/vehicleLocation?key=$key</a></span> <br>" + "<br><br> This link is valid till $linkExpiry"
                    viewModel.let {
                        val senderEmail = et_email.text.toString()
                        val sharedPreferences: SharedPreferences =
                            PreferenceManager.getDefaultSharedPreferences(this@EmailLocation)
                        // Falls back to an empty token when none was saved.
                        val jwtToken = sharedPreferences.getString("token", "")
                        it.sendEmail(Email("Shared Location with You",senderEmail, body),jwtToken)
                    }
                }
                else{
                    Toast.makeText(this@EmailLocation,"Please Enter Email",Toast.LENGTH_LONG).show()
                }
            }

        })
        observer()
    }

    fun observer() {
        viewModel.let {
            // Observed with this activity as the lifecycle owner, so updates stop once it is
            // destroyed.
            it.getEmailResponse()?.observe(this, object : Observer<JsonElement> {
                override fun onChanged(response: JsonElement?) {
                    // toString keeps the JSON quotes around the text, so a substring check is
                    // used; a null response or a missing message gives the text null and is
                    // ignored.
                    if(response?.asJsonObject?.get("message").toString().contains("email sent")){
                        Toast.makeText(this@EmailLocation,"email sent",Toast.LENGTH_LONG).show()
                        // 0 is also Activity.RESULT_CANCELED, the result a finish without
                        // setResult returns, so ShareLocation closes after both a sent email and a
                        // cancel.
                        setResult(0)
                        finish()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        setResult(0)
    }

}
