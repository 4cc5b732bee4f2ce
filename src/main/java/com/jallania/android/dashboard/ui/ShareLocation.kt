/*
 * Lets the user pick how long a vehicle's location link stays valid, and turns that choice into an
 * expiry time, a readable expiry text and an encoded key. A fixed-interval spinner covers common
 * choices. Its Other entry reveals a radio group and a second spinner, whose list is hours or days
 * depending on dayhours. Both spinner listeners write the same key and linkExpiry fields, so the
 * latest selection is what the next button forwards to EmailLocation. The screen closes itself
 * when EmailLocation returns result code 0.
 */
package com.jallania.android.dashboard.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.TextView
import com.jallania.android.R
import com.jallania.android.utils.JwtTokenDecoder
import com.jallania.android.utils.TimeManager
import kotlinx.android.synthetic.main.share_location.*
import java.util.ArrayList
import java.util.Date

class ShareLocation : AppCompatActivity() {
    var vehicleId: String? =null
    var key :String?=null
    var radioButton: RadioButton?=null
    var hourTypeAdapter : ArrayAdapter<String>?=null
    var customeHourTypeAdapter: ArrayAdapter<String>? = null
    var customeDaysTypeAdapter :ArrayAdapter<String>? = null
    var linkExpiry:String?="";
    /**
     * 0 means the custom spinner counts hours and 1 means days; the radio group sets it and the
     * custom listener reads it.
     */
    var dayhours = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_location)
        vehicleId = intent.getStringExtra("vid")
        val vehicleNo = intent.getStringExtra("vehicleNo")
        tv_vechileId.text = vehicleNo
        radioButton = findViewById(radio_group.checkedRadioButtonId)

        // Any button whose text is not exactly Hours is treated as days, and the custom spinner's
        // adapter is swapped to match.
        radio_group.setOnCheckedChangeListener { group, checkedId ->
        val selectedRadioButton = group.findViewById<RadioButton>(checkedId)
            if(selectedRadioButton.text == "Hours") {
                dayhours =0
                spinner_custome_duration.adapter = customeHourTypeAdapter
            }
            else {
                dayhours=1
                // Refill so repeated switching does not duplicate the day entries
                (customeDaysTypeAdapter as ArrayAdapter<String>).clear()
                (customeDaysTypeAdapter as ArrayAdapter<String>).addAll(ArrayList(resources.getStringArray(R.array.DayList).toList()))
                spinner_custome_duration.adapter = customeDaysTypeAdapter
            }
        }
        hourTypeAdapter = object : ArrayAdapter<String>(
            this, android.R.layout.simple_spinner_dropdown_item, mutableListOf()
        ) {
            // Draws the placeholder at position 0 in gray and every other row in black; the two
            // custom adapters below repeat this and the disabled placeholder.
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view: TextView =
                    super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(Color.BLACK)
                }
                return view
            }

            // The first entry is a placeholder and cannot be picked
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }
        customeHourTypeAdapter = object : ArrayAdapter<String>(
            this, android.R.layout.simple_spinner_dropdown_item, mutableListOf()
        ) {
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view: TextView =
                    super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(Color.BLACK)
                }
                return view
            }

            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }
        customeDaysTypeAdapter = object : ArrayAdapter<String>(
            this, android.R.layout.simple_spinner_dropdown_item, mutableListOf()

        ) {
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val view: TextView =
                    super.getDropDownView(position, convertView, parent) as TextView
                if (position == 0) {
                    view.setTextColor(Color.GRAY)
                } else {
                    view.setTextColor(Color.BLACK)
                }
                return view
            }

            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }

        (hourTypeAdapter as ArrayAdapter<String>).addAll(arrayListOf("select Intervel","1 Hours","5 Hours","10 Hours","24 Hours","Other"))
        spinner_duration.adapter =  hourTypeAdapter
        (customeHourTypeAdapter as ArrayAdapter<String>).addAll(ArrayList(resources.getStringArray(R.array.HourList).toList()))
        spinner_custome_duration.adapter = customeHourTypeAdapter
        // key stays null and linkExpiry stays empty until a real duration is picked. Both are
        // forwarded as they stand.
        bt_next.setOnClickListener {
            val intent = Intent(this@ShareLocation,EmailLocation::class.java)
            intent.putExtra("key",key)
            intent.putExtra("linkexp",linkExpiry)
            // Request code 0; onActivityResult ignores it and checks only the result code.
            startActivityForResult(intent, 0)

        }
        spinner_duration.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                // Position 0 is the placeholder, so selecting it changes nothing.
                if(position > 0) {
                    // Example: 5 Hours splits to 5, while Other stays Other and opens the custom
                    // controls.
                    val hours = p0?.getItemAtPosition(position).toString().split(" ")[0]
if(hours=="Other"){
    tv_custom_duration.visibility = View.VISIBLE
    radio_group.visibility =View.VISIBLE
    spinner_custome_duration.visibility = View.VISIBLE

}else{
    Log.i("Time to inc", hours)
    // Date reads the returned value as epoch milliseconds, and the same value is encoded with the
    // vehicle id into key, so the link and the expiry text agree.
    val expireMs = TimeManager.addTime(Integer.parseInt(hours))
    linkExpiry= Date(expireMs).toString()
    // The cast fails if the intent carried no vid extra.
    key = JwtTokenDecoder.encoded(vehicleId as String,expireMs)
                    // Choosing a fixed interval hides the custom controls again; key has already
                    // been overwritten, so an earlier custom choice is dropped.
                    tv_custom_duration.visibility = View.GONE
                    radio_group.visibility =View.GONE
                    spinner_custome_duration.visibility = View.GONE
}

                }

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
        spinner_custome_duration.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                if(position > 0) {
                    // Entries in HourList and DayList must begin with an integer, or parseInt
                    // throws NumberFormatException.
                    val hours = p0?.getItemAtPosition(position).toString().split(" ")[0]
                    // The leading number counts hours or days, as the radio group chose.
                    if (dayhours==0) {
                        Log.i("Time in Hours", hours)
                        val expireMs = TimeManager.addTime(Integer.parseInt(hours))
                        linkExpiry= Date(expireMs).toString()
                        key = JwtTokenDecoder.encoded(vehicleId as String,expireMs)
                    }else{
                        // Example: with dayhours 1, an entry beginning with 3 takes its expiry
                        // from TimeManager.addTimeInDays(3) instead of addTime(3).
                        val expireMs = TimeManager.addTimeInDays(Integer.parseInt(hours))
                        linkExpiry= Date(expireMs).toString()
                        Log.i("Time in Days", hours)
                        key = JwtTokenDecoder.encoded(vehicleId as String,expireMs)
                    }

                }

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 0 arrives both after a sent email and after a plain back or cancel, so this
        // screen closes in either case.
        if(resultCode==0){
            finish()
        }
    }
}
