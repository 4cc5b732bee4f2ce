/*
 * Runs the sign-up screen: the user enters a name, email and 10-digit mobile number, asks for an
 * OTP, then submits all four fields to SignUpViewModel. Asking for an OTP starts a 120-second
 * OtpCountDownTimer that locks the mobile field and the send link; the timer's onFinish unlocks
 * them, using the key listener saved in onViewCreated. onCreateView must run first, because it
 * creates the view model, dialog, preferences and timer that the later callbacks use. The response
 * observer set in onActivityCreated hides the progress dialog and saves the returned token. It
 * then routes either to DrawerActivity or to OrganisationFragment.
 */
package com.jallania.android

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.jallania.android.auth.model.ApiResponse
import com.jallania.android.auth.model.SignUp
import com.jallania.android.auth.model.User
import com.jallania.android.auth.ui.LoginFragment
import com.jallania.android.auth.ui.viewmodel.SignUpViewModel
import com.jallania.android.organisation.ui.OrganisationFragment
import com.jallania.android.utils.JwtTokenDecoder
import com.jallania.android.utils.requireView

@Suppress("NAME_SHADOWING")
class SignUpFragment : Fragment() {
    /**
     * Set in onCreateView; onViewCreated sends requests through it and onActivityCreated observes
     * its response.
     */
    private var signUpViewModel: SignUpViewModel? = null
    lateinit var progressDialog: ProgressDialog
    /**
     * Named preferences file; a successful sign-up writes the same token here and into the default
     * preferences.
     */
    lateinit var sharedPrefRN: SharedPreferences
    lateinit var sharePreference: SharedPreferences
    // Original key listener of the mobile number field, restored once the OTP timer ends
    var keyLisner: KeyListener? = null
    /**
     * Created in onCreateView with 120000 ms total and 1000 ms ticks, so the lock lasts two
     * minutes with about one update per second.
     */
    lateinit var countDown: OtpCountDownTimer

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i("SignUpFragment", "onCreateView Call::")
        // Scoped to this fragment, so the same view model and its response are reused while the
        // fragment lives.
        signUpViewModel = ViewModelProviders.of(this).get(SignUpViewModel::class.java)
        progressDialog = ProgressDialog(activity)
        sharedPrefRN = (activity as FragmentActivity).getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE)
        sharePreference = PreferenceManager.getDefaultSharedPreferences(activity)
        countDown = OtpCountDownTimer(120000, 1000)
        return inflater.inflate(R.layout.signup_activity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("SignUpFragment", "onViewCreated Call::")
        // Saved before the send-OTP click sets the field's listener to null; onFinish puts it back
        // so the number becomes editable again.
        keyLisner = requireView().findViewById<EditText>(R.id.etSMobileNo).keyListener
        requireView().findViewById<TextView>(R.id.tvLogin).setOnClickListener {
            fragmentManager?.beginTransaction()
                ?.replace(R.id.container, LoginFragment.newInstance())
                ?.commitNow()
            }

        // Checks run nested: name over 1 character, email over 1, mobile exactly 10, OTP over 1. A
        // failed check shows nothing, so a name of "A" silently blocks sign-up; only a bad email
        // pattern raises a toast.
        requireView().findViewById<Button>(R.id.btSignUp).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etName).text.length > 1) {
                if (requireView().findViewById<EditText>(R.id.etEmail).text.length > 1) {
                    if (requireView().findViewById<EditText>(R.id.etSMobileNo).text.length == 10) {
                        if (requireView().findViewById<EditText>(R.id.etSEnterOtp).text.length > 1) {
                            val mail = requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                            if (mail.trim().matches(Patterns.EMAIL_ADDRESS.toRegex())) {
                                progressDialog.setMessage("Please Wait...")
                                progressDialog.setCancelable(false)
                                progressDialog.show()
                                // The view model answers through getResponse, and that observer
                                // dismisses the dialog shown above.
                                signUpViewModel?.signUp(SignUp(requireView().findViewById<EditText>(R.id.etSEnterOtp).text.toString(),
                                    User(
                                        requireView().findViewById<EditText>(R.id.etSMobileNo).text.toString(),
                                        requireView().findViewById<EditText>(R.id.etName).text.toString(),
                                        "jallania",requireView().findViewById<EditText>(R.id.etEmail).text.toString()
                                    )
                                ))
                            } else {
                                Toast.makeText(context,"Email Id not valid",Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
        }
        // Colors the send-OTP link blue once the number reaches 10 characters and gray below 10.
        // Going from 10 to 11 characters matches neither test, so the link stays blue.
        requireView().findViewById<EditText>(R.id.etSMobileNo).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (requireView().findViewById<EditText>(R.id.etSMobileNo).text.toString().length == 10){
                    requireView().findViewById<TextView>(R.id.tvSendOtp).setTextColor(ContextCompat.getColor(context as FragmentActivity, R.color.colorBlue))
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (requireView().findViewById<EditText>(R.id.etSMobileNo).text.toString().length < 10){
                    requireView().findViewById<TextView>(R.id.tvSendOtp).setTextColor(ContextCompat.getColor(context as FragmentActivity, R.color.colorGray))
                }
            }
        })

        // Turns the sign-up button blue above 2 OTP characters and gray below 2; exactly 2 changes
        // nothing. Typing 1, 2, 3 characters gives gray, gray, blue, and deleting from 3 back to 2
        // leaves it blue.
        requireView().findViewById<EditText>(R.id.etSEnterOtp).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                if (requireView().findViewById<EditText>(R.id.etSEnterOtp).text.toString().length > 2){
                    requireView().findViewById<Button>(R.id.btSignUp).setTextColor(ContextCompat.getColor(context as FragmentActivity, R.color.colorWhite))
                    requireView().findViewById<Button>(R.id.btSignUp).background.setColorFilter(ContextCompat.getColor(context as FragmentActivity, R.color.colorBlue), PorterDuff.Mode.MULTIPLY)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (requireView().findViewById<EditText>(R.id.etSEnterOtp).text.toString().length < 2){
                    requireView().findViewById<Button>(R.id.btSignUp).setTextColor(ContextCompat.getColor(context as FragmentActivity, R.color.colorBlack))
                    requireView().findViewById<Button>(R.id.btSignUp).background.setColorFilter(ContextCompat.getColor(context as FragmentActivity, R.color.colorGray), PorterDuff.Mode.MULTIPLY)
                }
            }
        })

        // Only a 10-character number sends an OTP, tagged with the purpose "signup". The steps
        // that follow lock the number and the link until OtpCountDownTimer.onFinish reverses them.
        requireView().findViewById<TextView>(R.id.tvSendOtp).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.etSMobileNo).text.toString().length == 10){
                signUpViewModel?.sendOTP(requireView().findViewById<EditText>(R.id.etSMobileNo).text.toString(),"signup")
                requireView().findViewById<TextView>(R.id.tvSendOtp).setText("Resend OTP")
                requireView().findViewById<TextView>(R.id.tvSendOtp).setTextColor(ContextCompat.getColor(context as Context, R.color.colorBlue))
                // Restarting a CountDownTimer begins a new full 120 s count.
                countDown.start()
                Toast.makeText(activity,"otp send to mobile no " + requireView().findViewById<EditText>(R.id.etSMobileNo).text,Toast.LENGTH_LONG).show()
                requireView().findViewById<TextView>(R.id.tvSendOtp).setTextColor(ContextCompat.getColor(context as Context, R.color.colorGray))
                requireView().findViewById<EditText>(R.id.etSMobileNo).setTextColor(ContextCompat.getColor(context as Context, R.color.colorGray))
                // With no key listener the field takes no typing, so the number cannot change
                // while its OTP is pending.
                requireView().findViewById<EditText>(R.id.etSMobileNo).keyListener = null
                requireView().findViewById<TextView>(R.id.tvSendOtp).isEnabled = false
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.i("SignUpFragment", "onActivityCreated Call::")
        // Passing this ties the observer to the fragment's lifecycle, so responses stop being
        // delivered once the fragment is destroyed.
        signUpViewModel?.getResponse()?.observe(this, Observer<ApiResponse?> { response ->
            progressDialog.dismiss()
            // A 200 response with a null token only closes the dialog and leaves the user on this
            // screen.
            if (response != null && response.status == 200) {
                if (response.data.token != null) {
                    // commit writes synchronously, so the token is stored in both places before
                    // any navigation starts.
                    sharePreference.edit()
                        .putString("token", response.data.token).commit()
                    sharedPrefRN.edit()
                        .putString("token", response.data.token).commit()
                    // An org id in the token opens DrawerActivity and finishes the host activity;
                    // without one the user stays in this activity and is sent to
                    // OrganisationFragment to pick an organisation.
                    val orgId = JwtTokenDecoder.getOrgId(response.data.token)
                    if (orgId != null) {
                        val intent = Intent(activity, DrawerActivity::class.java)
                        startActivity(intent)
                        activity?.finish()
                    } else {
                        fragmentManager?.beginTransaction()?.replace(R.id.container, OrganisationFragment())?.commitNow()
                    }
                }
            } else {
                progressDialog.dismiss()
                // Skips the toast when error is null or is the literal string "null".
                if (response?.error != null && !response?.error.equals("null")) {
                    Toast.makeText(
                        context,
                        response?.error,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        })
    }


    /**
     * Cancelling the timer stops onTick and onFinish from touching this fragment's views after it
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDown.cancel()
        Log.i("SignUpFragment", "onDestroy Call::")
    }

    /**
     * This and the other lifecycle overrides below only log the callback name.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Log.i("SignUpFragment", "onAttach Call::")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i("SignUpFragment", "onCreate Call::")
    }

    override fun onStart() {
        super.onStart()
        Log.i("SignUpFragment", "onStart Call::")
    }

    override fun onStop() {
        super.onStop()
        Log.i("SignUpFragment", "onStop Call::")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.i("SignUpFragment", "onDestroyView Call::")
    }

    override fun onDetach() {
        super.onDetach()
        Log.i("SignUpFragment", "onDetach Call::")
    }

    override fun onResume() {
        super.onResume()
        Log.i("SignUpFragment", "onResume Call::")
    }

    override fun onPause() {
        super.onPause()
        Log.i("SignUpFragment", "onPause Call::")
    }

    /**
     * Inner class so its callbacks can reach requireView, context and the saved keyLisner of the
     * fragment.
     */
    inner class OtpCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            requireView().findViewById<TextView>(R.id.tvotpTimer).visibility = TextView.VISIBLE
            // Integer division rounds the remaining time down, so 119500 ms shows as 119 secs.
            requireView().findViewById<TextView>(R.id.tvotpTimer).text = "Resend OTP in next :- " + millisUntilFinished/1000 + " secs"
        }

        /**
         * Reverses the send-OTP lock: it enables the link, restores the key listener and the
         * normal text colors, and hides the countdown text.
         */
        override fun onFinish() {
           requireView().findViewById<TextView>(R.id.tvSendOtp).isEnabled = true
            requireView().findViewById<EditText>(R.id.etSMobileNo).keyListener = keyLisner
            requireView().findViewById<TextView>(R.id.tvSendOtp).setTextColor(ContextCompat.getColor(context as FragmentActivity, R.color.colorBlue))
            requireView().findViewById<EditText>(R.id.etSMobileNo).setTextColor(ContextCompat.getColor(context as FragmentActivity, R.color.colorBlack))
            requireView().findViewById<TextView>(R.id.tvotpTimer).visibility = TextView.INVISIBLE
        }

    }
}
