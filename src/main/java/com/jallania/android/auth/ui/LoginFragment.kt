/*
 * Runs a login screen with three ways in: a mobile number with a one-time code, a mobile number
 * with a password, and Google sign-in. Click handlers and text watchers set up in onViewCreated
 * switch one shared input field between OTP and password modes and send requests through
 * LoginViewModel. The answers come back through LiveData observers registered in
 * onActivityCreated. A successful login writes the token to two preference stores, then opens
 * DrawerActivity at once if a module list is already saved, or fetches that list first and opens
 * DrawerActivity from the module observer. OtpCountDownTimer locks the number field during the
 * resend window, and isTimerStart and otpMobileNo carry that state between the mode toggles.
 */
package com.jallania.android.auth.ui

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.KeyListener
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.jallania.android.DrawerActivity
import com.jallania.android.R
import com.jallania.android.SignUpFragment
import com.jallania.android.auth.model.ApiResponse
import com.jallania.android.auth.model.Data
import com.jallania.android.auth.model.GoogleRequest
import com.jallania.android.auth.model.GoogleUser
import com.jallania.android.auth.model.Login
import com.jallania.android.auth.model.ModuleResponse
import com.jallania.android.auth.model.ValidateOTP
import com.jallania.android.auth.ui.viewmodel.LoginViewModel
import com.jallania.android.constant.Constant
import com.jallania.android.organisation.ui.OrganisationFragment
import com.jallania.android.utils.JwtTokenDecoder
import com.jallania.android.utils.requireView
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException

class LoginFragment : Fragment() {
    /**
     * Set true on each tick and false in onFinish, so it stays false until the first tick arrives;
     * the OTP card click reads it to decide whether to restore and lock the number.
     */
    var isTimerStart: Boolean = false
    /**
     * The number the last send or resend went to, read back by the OTP card click while the
     * countdown runs.
     */
    lateinit var otpMobileNo: String
    /**
     * Copied from context in onCreateView; every color lookup and toast reads it, so any use
     * before onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var cntx: Context
    /**
     * The default preference store holds the token, the mobile number and the module list;
     * sharedPrefRN below receives only the token.
     */
    lateinit var sharePreference: SharedPreferences
    lateinit var sharedPrefRN: SharedPreferences
    lateinit var viewModel: LoginViewModel
    lateinit var progressDialog: ProgressDialog
    lateinit var countDown: CountDownTimer
    /**
     * The mobile field's original key listener, captured once so the field can be made read-only
     * by setting null and made editable again by putting this back.
     */
    lateinit var keyLisner: KeyListener
    lateinit var googleClient: GoogleSignInClient

    companion object {
        fun newInstance() = LoginFragment()
    }

    /**
     * Builds the dialog, timer, ViewModel handle and Google client here, so each new view gets a
     * fresh dialog, timer and client; the layout is inflated last and returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Log.i("LoginFragment", "onCreateView Call::")
        // When context is null, cntx stays unassigned and the next line throws.
        context?.let {
            cntx = it
        }
        sharedPrefRN = cntx.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE)
        sharePreference = PreferenceManager.getDefaultSharedPreferences(cntx)
        // The ViewModel is scoped to this fragment; the LoginViewModel() instance is built only to
        // get its class, and the provider hands back the retained instance.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel().javaClass)
        progressDialog = ProgressDialog(activity)
        // 120000 ms with a 1000 ms interval gives about 120 onTick calls one second apart, then
        // onFinish.
        countDown = OtpCountDownTimer(120000, 1000)
        // Asks for an ID token for the web client id and for the email; RetriveAccessToken later
        // reads the account's email and displayName.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        googleClient = GoogleSignIn.getClient(activity as FragmentActivity, options)
        return inflater.inflate(R.layout.login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("LoginFragment", "onViewCreated Call::")

        // A gray card marks the selected mode (the card click handlers set selected gray and the
        // other white), so OTP mode is shown as selected from the start.
        requireView().findViewById<CardView>(R.id.otpCard).setBackgroundColor(resources.getColor(R.color.colorGray))
        // Captured before any handler sets the listener to null, so this is always the field's
        // working listener.
        keyLisner = requireView().findViewById<EditText>(R.id.etMobileNo).keyListener
        activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // commitNow replaces the container synchronously with the sign-up screen.
        requireView().findViewById<TextView>(R.id.tvSignUp).setOnClickListener {
            val transaction = fragmentManager?.beginTransaction()
            if (transaction != null) {
                transaction.replace(R.id.container, SignUpFragment()).commitNow()
            }
        }

        // Request code 101 is the one onActivityResult checks for.
        requireView().findViewById<SignInButton>(R.id.google_sign_in_button).setOnClickListener {
            val signInIntent: Intent = googleClient.getSignInIntent()
            startActivityForResult(signInIntent, 101)
        }

        // Does nothing unless both fields are non-empty. The mode is read from Send OTP's
        // visibility: visible means OTP mode, so 1234 typed with Send OTP shown goes to
        // validateOTP(code, number); invisible, as the password card leaves it, sends loginRequest
        // with "password", the number and the text as password.
        requireView().findViewById<Button>(R.id.btLogin).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.editEnterOtp).text.toString().length != 0) {
                if (requireView().findViewById<EditText>(R.id.etMobileNo).text.toString().length != 0) {
                    if (requireView().findViewById<TextView>(R.id.btSendOtp).visibility == View.VISIBLE) {
                        viewModel.validateOTP(ValidateOTP(requireView().findViewById<EditText>(R.id.editEnterOtp).text.toString(),
                                requireView().findViewById<EditText>(R.id.etMobileNo).text.toString()))
                        // The dialog stays up until one of the observers dismisses it.
                        startProgressDialog()
                    } else {
                        viewModel.loginRequest(Login("password",
                                requireView().findViewById<EditText>(R.id.etMobileNo).text.toString(),
                                requireView().findViewById<EditText>(R.id.editEnterOtp).text.toString()))
                        startProgressDialog()
                    }

                }
            }
        }

        // Colors Send OTP only as a hint: blue at exactly 10 digits in OTP mode, gray below 10;
        // above 10 it keeps whatever color it last had.
        requireView().findViewById<EditText>(R.id.etMobileNo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (requireView().findViewById<TextView>(R.id.btSendOtp).visibility == View.VISIBLE) {
                    if (requireView().findViewById<EditText>(R.id.etMobileNo).text.toString().length == 10) {
                        requireView().findViewById<TextView>(R.id.btSendOtp).setTextColor(ContextCompat.getColor(cntx, R.color.colorBlue))
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            // onTextChanged runs before afterTextChanged for the same edit, so at length 9 gray is
            // set and at length 10 gray is skipped and blue is applied.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (requireView().findViewById<EditText>(R.id.etMobileNo).text.toString().length < 10) {
                    requireView().findViewById<TextView>(R.id.btSendOtp).setTextColor(ContextCompat.getColor(cntx, R.color.colorGray))
                }
            }

        })

        // Password mode: Send OTP is made INVISIBLE, which is also the flag the login button
        // reads, the code field is masked and cleared, and the number field becomes editable even
        // while a countdown is still running.
        requireView().findViewById<CardView>(R.id.passwordCard).setOnClickListener {
            requireView().findViewById<TextView>(R.id.btSendOtp).visibility = View.INVISIBLE
            requireView().findViewById<EditText>(R.id.editEnterOtp).typeface = Typeface.DEFAULT
            requireView().findViewById<EditText>(R.id.editEnterOtp).transformationMethod = PasswordTransformationMethod()
            requireView().findViewById<EditText>(R.id.editEnterOtp).setHint(R.string.passwordHint)
            requireView().findViewById<EditText>(R.id.editEnterOtp).inputType = InputType.TYPE_CLASS_TEXT
            requireView().findViewById<EditText>(R.id.editEnterOtp).setText("")
            requireView().findViewById<CardView>(R.id.passwordCard).setBackgroundColor(ContextCompat.getColor(cntx, R.color.colorGray))
            requireView().findViewById<CardView>(R.id.otpCard).setBackgroundColor(ContextCompat.getColor(cntx, R.color.colorWhite))
            requireView().findViewById<EditText>(R.id.etMobileNo).keyListener = keyLisner
            requireView().findViewById<EditText>(R.id.etMobileNo).setTextColor(ContextCompat.getColor(cntx, R.color.colorBlack))
        }

        requireView().findViewById<CardView>(R.id.otpCard).setOnClickListener {
            // While the countdown runs, switching back to OTP mode puts back the number the OTP
            // was sent to and locks the field again. otpMobileNo is assigned before
            // countDown.start(), so it is set whenever isTimerStart is true.
            if (isTimerStart) {
                requireView().findViewById<EditText>(R.id.etMobileNo).setText(otpMobileNo)
                requireView().findViewById<EditText>(R.id.etMobileNo).keyListener = null
            }

            // Making Send OTP visible again switches the login button back to OTP validation.
            requireView().findViewById<TextView>(R.id.btSendOtp).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.editEnterOtp).setHint(R.string.otpHint)
            requireView().findViewById<EditText>(R.id.editEnterOtp).setText("")
            // Only the input type is reset here; the typeface and the masking applied by the
            // password card are left as they are.
            requireView().findViewById<EditText>(R.id.editEnterOtp).inputType = InputType.TYPE_CLASS_NUMBER
            requireView().findViewById<CardView>(R.id.otpCard).setBackgroundColor(ContextCompat.getColor(cntx, R.color.colorGray))
            requireView().findViewById<CardView>(R.id.passwordCard).setBackgroundColor(ContextCompat.getColor(cntx, R.color.colorWhite))
        }

        // Acts only at exactly 10 characters. The button label doubles as state: after the first
        // send it reads "Resend OTP", so later clicks call resendOTP with "login" instead of
        // sendOtp.
        requireView().findViewById<TextView>(R.id.btSendOtp).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etMobileNo).text.toString().length == 10) {
                if (requireView().findViewById<TextView>(R.id.btSendOtp).text == "Resend OTP")
                    viewModel.resendOTP(requireView().findViewById<EditText>(R.id.etMobileNo).text.toString(), "login")
                else
                    viewModel.sendOtp(Login("jallania", requireView().findViewById<EditText>(R.id.etMobileNo).text.toString(), null))
                // Recorded before countDown.start so the OTP card click can restore the number
                // once isTimerStart turns true.
                otpMobileNo = requireView().findViewById<EditText>(R.id.etMobileNo).text.toString()
                requireView().findViewById<TextView>(R.id.tvResendOTP).visibility = View.VISIBLE
                countDown.start()
                requireView().findViewById<TextView>(R.id.btSendOtp).text = "Resend OTP"
                // Disabled until the timer's onFinish, so a second send cannot restart the
                // countdown early.
                requireView().findViewById<TextView>(R.id.btSendOtp).isEnabled = false
                requireView().findViewById<TextView>(R.id.btSendOtp).setTextColor(ContextCompat.getColor(cntx, R.color.colorGray))
                requireView().findViewById<EditText>(R.id.etMobileNo).setTextColor(ContextCompat.getColor(cntx, R.color.colorGray))
                // A null key listener makes the field read-only until onFinish or the password
                // card puts keyLisner back.
                requireView().findViewById<EditText>(R.id.etMobileNo).keyListener = null
            }
        }

        // Tints the login button blue with white text once both fields have text, and gray with
        // black text when the code field empties; the click handler checks the lengths again on
        // its own.
        requireView().findViewById<EditText>(R.id.editEnterOtp).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                if (requireView().findViewById<EditText>(R.id.editEnterOtp).text.toString().length > 0 && requireView().findViewById<EditText>(R.id.etMobileNo).text.toString().length > 0) {
                    requireView().findViewById<Button>(R.id.btLogin).setTextColor(ContextCompat.getColor(cntx, R.color.colorWhite))
                    requireView().findViewById<Button>(R.id.btLogin).background.setColorFilter(ContextCompat.getColor(cntx, R.color.colorBlue), PorterDuff.Mode.MULTIPLY)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (requireView().findViewById<EditText>(R.id.editEnterOtp).text.toString().length < 1) {
                    requireView().findViewById<Button>(R.id.btLogin).setTextColor(ContextCompat.getColor(cntx, R.color.colorBlack))
                    requireView().findViewById<Button>(R.id.btLogin).background.setColorFilter(ContextCompat.getColor(cntx, R.color.colorGray), PorterDuff.Mode.MULTIPLY)
                }
            }

        })


    }

    /**
     * Reuses the one dialog built in onCreateView; setCancelable(false) keeps it up until an
     * observer dismisses it.
     */
    fun startProgressDialog() {
        progressDialog.setMessage("Please Wait...")
        progressDialog.setCancelable(false)
        progressDialog.show()
    }


    /**
     * Inner so it can reach the fragment's views, keyLisner and isTimerStart; onFinish undoes what
     * the Send OTP click locked, re-enabling the button, hiding the countdown text and unlocking
     * the number.
     */
    inner class OtpCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            requireView().findViewById<TextView>(R.id.btSendOtp).isEnabled = true
            requireView().findViewById<TextView>(R.id.tvResendOTP).visibility = View.INVISIBLE
            requireView().findViewById<EditText>(R.id.etMobileNo).keyListener = keyLisner
            requireView().findViewById<TextView>(R.id.btSendOtp).setTextColor(ContextCompat.getColor(cntx, R.color.colorBlue))
            requireView().findViewById<EditText>(R.id.etMobileNo).setTextColor(ContextCompat.getColor(cntx, R.color.colorBlack))
            isTimerStart = false
        }

        /**
         * On the first tick millisUntilFinished is just under 120000, so the text shows 119 or 120
         * secs depending on timing.
         */
        override fun onTick(millisUntilFinished: Long) {
            isTimerStart = true
            try {
                // Integer division truncates, so 1999 ms shows "1 secs".
                requireView().findViewById<TextView>(R.id.tvResendOTP).text = "Resend OTP in next :- " + millisUntilFinished / 1000 + " secs"
            } catch (e: Exception) {
                // requireView throws once the view is gone; the exception stops the timer here
                // instead of reaching the main looper.
                countDown.cancel()
                return
            }
        }

    }

    /**
     * Only request code 101 is handled; other codes just print and fall through to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        println(requestCode)
        println(resultCode)
        if (requestCode == 101) {
            // if the request code is the same we started with
            // the signin completed task will contain the data we need
            val completedTask = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException on a failed or cancelled sign-in; it is caught
                // below, so no message is shown and no dialog is open.
                val account: GoogleSignInAccount = completedTask.getResult(ApiException::class.java)
                // GoogleAuthUtil.getToken blocks on the network and must run off the main thread,
                // so the account is handed to an AsyncTask.
                RetriveAccessToken().execute(account)
            } catch (e: ApiException) {
                // sign-in cancelled or failed
            }
        }
    }

    /**
     * Fetches an OAuth token for the account's email with scope "oauth2:profile email" and sends
     * it to googleLogin; it returns that token, or an empty string when the account is null or has
     * no display name.
     */
    private inner class RetriveAccessToken : AsyncTask<GoogleSignInAccount, Void, String>() {
        override fun doInBackground(vararg account: GoogleSignInAccount?): String {
            val acc = account[0]
            acc?.let {
                if (it.displayName != null) {
                    val oAuth = GoogleAuthUtil.getToken(activity,
                            it.email, "oauth2:profile email")
                    // Posts from the background thread; the result reaches the Google observer in
                    // onActivityCreated.
                    viewModel.googleLogin(GoogleRequest("google", GoogleUser("google", it.displayName, oAuth)))
                    return oAuth
                }
            }
            return ""
        }

    }

    /**
     * Observers use the fragment as lifecycle owner, so they only deliver while it is started and
     * are removed when it is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.i("LoginFragment", "onActivityCreated Call::")
        // This one LiveData carries three outcomes. loginType "jallania" means an OTP was sent
        // (matching the sendOtp request). "password" with a token means a password login. A null
        // loginType with a token means OTP validation.
        viewModel.getResponse().observe(this, object : Observer<ApiResponse> {
            override fun onChanged(response: ApiResponse?) {
                Log.i("auth respose::", response.toString())
                response?.let { res ->
                    if (res.status == 200 && res.data != null) {
                        if (res.data.loginType != null && res.data.loginType == "jallania") {
                            Toast.makeText(cntx, "Otp Send To MobileNo " + (res.data.mobileNumber), Toast.LENGTH_SHORT).show()
                        }
                        if (res.data.loginType != null && res.data.loginType == "password" && res.data.token != null) {
                            // commit() writes synchronously, so the token is stored before
                            // DrawerActivity starts; the same token goes under "token" in both
                            // stores.
                            sharePreference.edit().putString("token", res.data.token).commit()
                            sharedPrefRN.edit().putString("token", res.data.token).commit()
                            if (res.data.mobileNumber != null && res.data.mobileNumber.length != 0)
                                sharePreference.edit().putString(Constant.MOBILENO, res.data.mobileNumber).commit()
                            // Only the presence of MODULE_LIST is checked. When it is missing,
                            // getModuleList runs and the dialog stays up until the module observer
                            // handles the reply.
                            if (sharePreference.contains(Constant.MODULE_LIST)) {
                                progressDialog.dismiss()
                                val intent = Intent(activity, DrawerActivity::class.java)
                                startActivity(intent)
                                activity?.finish()
                            } else {
                                viewModel.getModuleList(res.data.token)
                            }
                        }

                        if (res.data.loginType == null && res.data.token != null) { // if loginType is null it is OTP login
                            sharePreference.edit().putString("token", res.data.token).commit()
                            sharedPrefRN.edit().putString("token", res.data.token).commit()
                            if (res.data.mobileNumber != null && res.data.mobileNumber.length != 0)
                                sharePreference.edit().putString(Constant.MOBILENO, res.data.mobileNumber).commit()
                            if (sharePreference.contains(Constant.MODULE_LIST)) {
                                progressDialog.dismiss()
                                Toast.makeText(cntx, "OTP is Valid ::", Toast.LENGTH_SHORT).show()
                                // Stops the resend countdown so its callbacks do not touch views
                                // after the activity finishes.
                                countDown.cancel()
                                val intent = Intent(activity, DrawerActivity::class.java)
                                startActivity(intent)
                                activity?.finish()
                            } else {
                                viewModel.getModuleList(res.data.token)
                            }

                        }
                    } else {
                        progressDialog.dismiss()
                        // Errors containing "user not exists with mobileNumber" open the sign-up
                        // screen; a null error or the literal text "null" shows "otp not valid".
                        // The toast after this block runs in every error case.
                        if (res.error != null && res.error != "null") {
                            if (res.error.contains("user not exists with mobileNumber")) {
                                val transaction = fragmentManager?.beginTransaction()
                                if (transaction != null) {
                                    transaction.replace(R.id.container, SignUpFragment()).commitNow()
                                }
                            }
                        } else
                            Toast.makeText(cntx, "otp not valid", Toast.LENGTH_SHORT).show()
                        Toast.makeText(cntx, res.error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
        // With ?. no module observer is registered when moduleListLiveData is null.
        viewModel.moduleListLiveData?.observe(this, object : Observer<ModuleResponse> {
            override fun onChanged(response: ModuleResponse?) {
                Log.i("modulelist:", response.toString())
                val status = response?.status
                if (response != null && status != null && status == 200) {
                    progressDialog.dismiss()
                    countDown.cancel()
                    // The whole data value is saved as one string, its toString(), in a
                    // one-element set; the login observers check only that MODULE_LIST exists, not
                    // what it contains.
                    val set = mutableSetOf<String>()
                    set.add(response.data.toString())
                    println("set list which saved in shared Preference:::" + set)
                    sharePreference.edit().putStringSet(Constant.MODULE_LIST, set).commit()
                    val intent = Intent(activity, DrawerActivity::class.java)
                    startActivity(intent)
                    activity?.finish()
                } else {
                    // A non-200 or null response closes the dialog, so the user can try again.
                    progressDialog.dismiss()
                    Log.i("modulelist:", response?.error.toString())
                    response?.error?.let { Toast.makeText(cntx, it.toString(), Toast.LENGTH_SHORT).show() }
                }
            }
        })

        // For an existing user with a token, the token is stored and getOrgId picks the route: an
        // org id leads to the drawer or a module fetch, none leads to OrganisationFragment. A
        // "new" user goes to sign-up. Any other loginType or userType only dismisses the dialog.
        viewModel.getGoogleLoginResponse().observe(this, object : Observer<Data> {
            override fun onChanged(googleResponse: Data?) {
                println("google response")
                progressDialog.dismiss()
                if (googleResponse != null && googleResponse.loginType == "google") {

                    if (googleResponse.userType.equals("existing") && googleResponse.token != null && googleResponse.token.length != 0) {
                        // existing user
                        sharePreference.edit().putString("token", googleResponse.token).commit()
                        sharedPrefRN.edit().putString("token", googleResponse.token).commit()
                        if (googleResponse.mobileNumber != null && googleResponse.mobileNumber.length != 0)
                            sharePreference.edit().putString(Constant.MOBILENO, googleResponse.mobileNumber).commit()
                        // Decodes the org id from the token itself instead of asking the server.
                        if (JwtTokenDecoder.getOrgId(googleResponse.token) != null) {
                            // org id is avail to the already registered user with organisation
                            if (sharePreference.contains(Constant.MODULE_LIST)) {
                                val intent = Intent(activity, DrawerActivity::class.java)
                                startActivity(intent)
                                activity?.finish()
                            } else {
                                viewModel.getModuleList(googleResponse.token)

                            }
                        } else {
                            val transaction = fragmentManager?.beginTransaction()
                            if (transaction != null) {
                                transaction.replace(R.id.container, OrganisationFragment()).commitNow()
                            }
                        }

                    }

                    // Checked separately from the existing-user block, so a "new" user never
                    // stores a token.
                    if (googleResponse.userType.equals("new")) {
                        val transaction = fragmentManager?.beginTransaction()
                        if (transaction != null) {
                            transaction.replace(R.id.container, SignUpFragment()).commitNow()
                        }
                        Toast.makeText(cntx, "SignUp First", Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }

    /**
     * This and the other lifecycle overrides below only log the callback name under the
     * LoginFragment tag and call the superclass.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Log.i("LoginFragment", "onAttach Call::")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("LoginFragment", "onCreate Call::")
    }

    override fun onStart() {
        super.onStart()
        Log.i("LoginFragment", "onStart Call::")
    }

    override fun onStop() {
        super.onStop()
        Log.i("LoginFragment", "onStop Call::")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i("LoginFragment", "onDestroy Call::")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i("LoginFragment", "onDestroyView Call::")
    }

    override fun onDetach() {
        super.onDetach()
        Log.i("LoginFragment", "onDetach Call::")
    }

    override fun onResume() {
        super.onResume()
        Log.i("LoginFragment", "onResume Call::")
    }

    override fun onPause() {
        super.onPause()
        Log.i("LoginFragment", "onPause Call::")
    }
}
