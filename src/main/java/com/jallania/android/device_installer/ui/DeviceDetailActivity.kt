/*
 * Shows live details of one device, identified by the "imei" intent extra. onCreate asks
 * DeviceViewModel for that device's details, and a Timer repeats the request every 15 seconds
 * after a one-second start. The refresh button repeats the request on demand. Replies reach the
 * screen only through the LiveData observed in startObserving, which fills the text views.
 * onDestroy cancels the timer so polling ends with the activity.
 */
package com.jallania.android.device_installer.ui

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.jallania.android.R
import com.jallania.android.device_installer.model.DeviceManagerResponse
import com.jallania.android.device_installer.viewmodel.DeviceViewModel
import com.jallania.android.utils.TimeManager

import java.util.Timer
import java.util.TimerTask

class DeviceDetailActivity : AppCompatActivity() {
    lateinit var viewModel: DeviceViewModel
    lateinit var imei: String
    lateinit var timer: Timer
    lateinit var  progressDialog : ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.device_detail_layout)
        // ScannerFragment puts this extra, either from a scanned barcode or from a typed value.
        imei=intent.getStringExtra("imei")
        // The provider returns the instance kept for this activity, so it survives configuration
        // changes; the DeviceViewModel() built here only supplies the class.
        viewModel= ViewModelProviders.of(this).get(DeviceViewModel()::class.java)
        viewModel.deviceDetail(imei)
        timer= Timer()
         // The task runs on the Timer's own background thread, so its results reach the views only
         // through the observed LiveData. With a 1000 ms delay and a 15000 ms period, polls run at
         // about 1 s, 16 s, 31 s and so on.
         timer.schedule(object : TimerTask(){
            override fun run() {
                viewModel.deviceDetail(imei)
            }
        },1000,15000)
         // Only the refresh button shows this dialog. It is dismissed when any reply or failure
         // arrives.
         progressDialog=ProgressDialog(this)
         // The dialog cannot be cancelled, so it stays up until the next emission is observed.
         findViewById<ImageView>(R.id.bt_referesh).setOnClickListener(object :View.OnClickListener{
             override fun onClick(v: View?) {
                 progressDialog.setMessage("Please Wait...")
                 progressDialog.setCancelable(false)
                 progressDialog.show()
                 viewModel.deviceDetail(imei)
             }
         })
        // The observer is tied to this activity's lifecycle, so it receives updates only while the
        // activity is started and stops after it is destroyed.
        startObserving()

    }


    private fun startObserving(){
        viewModel.getDeviceResponse().observe(this, object : Observer<DeviceManagerResponse>{
            override fun onChanged(response: DeviceManagerResponse?) {
                // Timer polls also reach this line; dismissing a dialog that is not showing has no
                // effect.
                progressDialog.dismiss()
                // A null response, or one with null data, leaves every view as it was.
                if (response?.data!=null){
                    findViewById<ImageView>(R.id.bt_referesh).clearAnimation()
                    if (response.data.time!=null){
                        // updatedAt is preferred and time is the fallback, but only when time is
                        // non-null. An "N/A" result keeps the previous text.
                        var time= TimeManager.getTimeDifference(response.data.updatedAt?: response.data.time)
                        if (!time.equals("N/A")){
                         findViewById<TextView>(R.id.tv_timeAgo).text=time+" ago"
                        }
                    }
                    findViewById<TextView>(R.id.tv_imei).text=response.data.imei
                    findViewById<TextView>(R.id.tv_battery_level).text=response.data.attributes?.battery
                    // 0 maps to OFF and 1 maps to ON; any other value maps to N/A, including null
                    // attributes. The acc and ignition fields below use the same mapping.
                    when(response.data.attributes?.chargingValue){
                        0->{
                            findViewById<TextView>(R.id.tv_battery_status).text="OFF"
                        }
                        1->{
                            findViewById<TextView>(R.id.tv_battery_status).text="ON"
                        }else->{
                            findViewById<TextView>(R.id.tv_battery_status).text="N/A"
                        }
                    }
                    findViewById<TextView>(R.id.tv_signal).text=response.data.attributes?.signalStrength
                    when(response.data.attributes?.acc){
                        0->{
                            findViewById<TextView>(R.id.tv_acc).text="OFF"
                        }
                        1->{
                            findViewById<TextView>(R.id.tv_acc).text="ON"
                        }else->{
                        findViewById<TextView>(R.id.tv_acc).text="N/A"
                    }
                    }

                    when(response.data.attributes?.ignitionValue){
                        0->{
                            findViewById<TextView>(R.id.tv_ignitian).text="OFF"
                        }
                        1->{
                            findViewById<TextView>(R.id.tv_ignitian).text="ON"
                        }else->{
                        findViewById<TextView>(R.id.tv_ignitian).text="N/A"
                    }
                    }



                    // When attributes is null, toString on the null value shows the text "null".
                    findViewById<TextView>(R.id.tv_satalite).text=response.data.attributes?.satellitesGpsQualityInfo.toString()
                }



            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops further polls, so no more requests are sent after the activity ends.
        timer.cancel()
    }

}
