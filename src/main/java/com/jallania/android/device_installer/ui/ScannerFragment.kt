/*
 * Reads a one-dimensional barcode with the camera, or takes a typed IMEI, and opens
 * DeviceDetailActivity with the value as the "imei" extra. onCreateView builds a CodeScanner and
 * starts the preview if camera permission is held; otherwise it requests permission with code 121,
 * and onRequestPermissionsResult starts the preview once permission is granted. onPause releases
 * the camera and onResume restarts the preview. Tapping the scanner view also restarts it.
 */
package com.jallania.android.device_installer.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.CodeScannerView
import com.budiyev.android.codescanner.DecodeCallback
import com.budiyev.android.codescanner.ScanMode
import com.jallania.android.R
import com.google.zxing.Result

class ScannerFragment : Fragment() {
    lateinit var codeScanner: CodeScanner
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var rootView=inflater.inflate(R.layout.intaller_helper,null)
        val scannerView = rootView.findViewById<CodeScannerView>(R.id.scanner_view)
        val activity = requireActivity()
         // onPause and onResume use this lateinit field, so it must be set here, before those
         // callbacks run.
         codeScanner = CodeScanner(activity, scannerView)
        // In single mode the preview stops after one decode, and tapping the scanner view starts
        // it again.
        codeScanner.scanMode= ScanMode.SINGLE
        // Only one-dimensional formats are decoded, so QR codes are ignored.
        codeScanner.formats= CodeScanner.ONE_DIMENSIONAL_FORMATS
        codeScanner.decodeCallback=object : DecodeCallback{
            override fun onDecoded(result: Result) {
                // runOnUiThread moves the launch onto the main thread, whatever thread delivers
                // the decode.
                activity.runOnUiThread{
                    var intent= Intent(activity,
                        DeviceDetailActivity::class.java)
                    // The decoded text is passed on as it is, with no format check.
                    intent.putExtra("imei",result.text)
                    startActivity(intent)
                }

            }
        }
        scannerView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                codeScanner.startPreview()
            }
        })
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)== PackageManager.PERMISSION_DENIED){
            requestPermissions(arrayOf(Manifest.permission.CAMERA),121)
        }else{
            codeScanner.startPreview()
        }
        return  rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onCreateView, so view is set here.
        view!!.findViewById<ImageButton>(R.id.imv_imeiSubmit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Only an empty field is rejected; any other text is passed on, even whitespace
                // alone.
                if (view!!.findViewById<EditText>(R.id.et_imei).text.isNotEmpty()) {

                    var intent= Intent(activity,
                        DeviceDetailActivity::class.java)
                    intent.putExtra("imei",view!!.findViewById<EditText>(R.id.et_imei).text.toString())
                    startActivity(intent)
                }else{
                    Toast.makeText(activity,"Enter Valid imei",Toast.LENGTH_LONG).show()
                }



        }
        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode){
            121->{
                // An empty result array, as from an interrupted request, counts as a denial.
                if (grantResults.isNotEmpty() && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    codeScanner.startPreview()
                }else{
                    Toast.makeText(activity,"camera permission denied",Toast.LENGTH_LONG).show()
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Opens the camera again after onPause released it, once the permission is granted.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED){
            codeScanner.startPreview()
        }
    }

    override fun onPause() {
        // Releasing before super frees the camera every time the fragment pauses.
        codeScanner.releaseResources()
        super.onPause()
    }

}
