/*
 * Runs the OTP step of sign-in. On opening it reads the stored phone or email and posts a request
 * through ApiService; a "000" status starts a 60-second countdown that gates the resend link. The
 * typed code is then posted with the same identifier. A "000" reply is copied into
 * UserLoginResponse and MyProfileResponse, written to the userLogin and myProfile preference
 * files, and MainActivity replaces the task. Network calls run on the IO dispatcher inside scope
 * and switch to Main for dialogs and views, while statusSendOTP is shared by the request
 * callbacks, the timer and the resend listener.
 */
package com.garlevio.darmoresidence.ui.signin

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.darmoresidence.MainActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.login.MyProfileResponse
import com.garlevio.darmoresidence.model.login.PasswordResponse
import com.garlevio.darmoresidence.model.login.UserLoginResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

class SignInVerifyOTPActivity : AppCompatActivity() {

    val api: ApiService = ApiFactory.apiService
    /**
     * Filled in init from the signInOTP preferences and read again in verifyOTP; the resend
     * listener passes it to doLoginPassword.
     */
    var emailOrTelp: String = ""
    /**
     * Gates the resend link. The countdown's onFinish and a failed OTP request set it to true, so
     * resending stays blocked while a countdown is running.
     */
    var statusSendOTP: Boolean = false

    /** Runs this screen's requests; cancelled in onDestroy, so no answer reaches a closed screen. */
    private val scope = CoroutineScope(SupervisorJob())
    /**
     * Held so onDestroy can stop a running countdown; replaced on each call to runTimerResendOTP.
     */
    private var timerResendOTP: CountDownTimer? = null

    private lateinit var btnBack: ImageView
    private lateinit var btnSendOTP: TextView
    lateinit var txtResendOTP: TextView
    private lateinit var txtInputOTP: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity's theme provides no action bar, so this screen needs a
        // theme that has one.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_sign_in_verify_o_t_p)
        // init must run after setContentView, because its findViewById calls look up views in that
        // layout.
        init()
    }

    override fun onDestroy() {
        // Pending requests are cancelled before the views go away; the timer is cancelled too
        // because its ticks write to txtResendOTP.
        scope.cancel()
        timerResendOTP?.cancel()
        super.onDestroy()
    }

    fun init() {
        btnBack = findViewById(R.id.btnBack)
        btnSendOTP = findViewById(R.id.btnSendOTP)
        txtResendOTP = findViewById(R.id.txtResendOTP)
        txtInputOTP = findViewById(R.id.txtInputOTP)
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnSendOTP.setOnClickListener {
            verifyOTP(txtInputOTP.text.toString())
        }

        // Resending is only allowed once the countdown has finished
        txtResendOTP.setOnClickListener {
            if (statusSendOTP) {
                // Resending reuses the identifier read in init.
                doLoginPassword(emailOrTelp)
            }
        }

        val sharedPreferences = getSharedPreferences("signInOTP", Context.MODE_PRIVATE)
        emailOrTelp = sharedPreferences.getString("emailOrTelp", " ").toString()
        // An OTP is requested as soon as the screen opens. On success, the countdown starts and
        // resend is disabled; on failure resend stays open.
        doLoginPassword(emailOrTelp)
    }

    /**
     * Posts loginType telp, requiredPassword false and an empty password to postLoginPassword,
     * then acts on the status code. "000" shows the server message and starts the countdown, and
     * "001" shows the server message. Any other value shows a generic error, unless the catch
     * block already showed one. An empty identifier sends nothing and only shows an error dialog.
     */
    fun doLoginPassword(emailOrTelp: String) {
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject()
            jsonObject.put("loginType", "telp")
            jsonObject.put("requiredPassword", false)
            jsonObject.put("emailOrTelp", emailOrTelp)
            jsonObject.put("password", "")

            val jsonObjectString = jsonObject.toString()
            val requestBody =
                jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

            var response: Response<PasswordResponse>? = null;
            // Set by the catch block so one failure does not produce two dialogs, the exception
            // text and then the generic message.
            var errorShown = false
            scope.launch(Dispatchers.IO)
            {
                withContext(Dispatchers.Main) {

                }
                // 100000 ms is 100 seconds; if it runs out, response stays null, the status reads
                // "null" and the generic error is shown.
                withTimeoutOrNull(100000L) {
                    try {
                        response = api.postLoginPassword(requestBody)
                    } catch (e: Exception) {
                        // Dialogs need the main thread, so the switch happens here, and errorShown
                        // is set on the same thread that later reads it.
                        withContext(Dispatchers.Main) {
                            dialogError(e.message.toString())
                            errorShown = true
                            Log.d(TAG, "catch doLogin: " + e.message);
                        }
                    }
                }

                withContext(Dispatchers.Main)
                {

                    // On a null response or body, toString() gives the text "null". That matches
                    // neither "000" nor "001", so the generic error dialog is shown unless the
                    // caught error has been shown already.
                    val statusCode = response?.body()?.status?.statusCode.toString()
                    Log.e("TAG", "Status Code : " + statusCode)
                    // A failed request leaves resend open, so the guest can ask again.
                    statusSendOTP = true
                    if (statusCode.equals("000")) {
                        withContext(Dispatchers.Main) {
                            dialogSukses(response?.body()?.status?.statusDesc.toString())
                            // Resend is closed again right after success, and the countdown's
                            // onFinish reopens it.
                            statusSendOTP = false
                            runTimerResendOTP()
                        }
                    } else if (statusCode.equals("001")) {
                        dialogError(response?.body()?.status?.statusDesc.toString())
                    } else if (!errorShown) {
                        withContext(Dispatchers.Main) {
                            dialogError("Failed to verify otp. Please try again")
                        }
                    }
                }
            }

        } else {
            // Nothing is sent; the dialog goes through scope, so it is dropped if the screen has
            // been destroyed.
            scope.launch(Dispatchers.IO)
            {
                withContext(Dispatchers.Main)
                {
                    dialogError("Phone Number or Email is empty")
                }
            }
        }
    }


    /**
     * Posts the stored identifier as phoneNumber together with the typed code to loginVerifyOTP.
     * Unlike doLoginPassword, a caught exception is only logged, so a network failure or timeout
     * ends in the generic error dialog. An empty code sends nothing and shows "OTP is empty".
     */
    fun verifyOTP(otp: String) {
        if (otp.isNotEmpty()) {
            val jsonObject = JSONObject()
            val sharedPreferences = getSharedPreferences("signInOTP", Context.MODE_PRIVATE)
            // Read again from preferences here, so the code goes out with whatever identifier the
            // preferences hold at the time of the tap.
            emailOrTelp = sharedPreferences.getString("emailOrTelp", " ").toString()
            jsonObject.put("phoneNumber", emailOrTelp)
            jsonObject.put("otp", otp)

            val jsonObjectString = jsonObject.toString()
            val requestBody =
                jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

            var response: Response<PasswordResponse>? = null;
            scope.launch(Dispatchers.IO)
            {
                withContext(Dispatchers.Main) {

                }
                withTimeoutOrNull(100000L) {
                    try {
                        response = api.loginVerifyOTP(requestBody)
                    } catch (e: Exception) {
                        Log.d(TAG, "catch verifyOTPPCU: " + e.message);
                    }
                }

                withContext(Dispatchers.Main)
                {

                    val statusCode = response?.body()?.status?.statusCode.toString()
                    Log.e("TAG", "Status Code : " + statusCode)
                    // Only "000" signs the user in; "001" shows the server's description, and any
                    // other value, including "null", shows the generic message.
                    if (statusCode.equals("000")) {
                        withContext(Dispatchers.Main) {
                            val userLogin = UserLoginResponse()
                            // Each field is converted with toString(), so a value missing from the
                            // payload becomes the text "null" and is saved that way by
                            // onLoginSuccess.
                            userLogin.userId = response?.body()?.payload?.userLogin?.userId.toString()
                            userLogin.accessToken =
                                response?.body()?.payload?.userLogin?.accessToken.toString()
                            userLogin.expired = response?.body()?.payload?.userLogin?.expired.toString()

                            val myProfile = MyProfileResponse()
                            myProfile.userId = response?.body()?.payload?.myProfile?.userId.toString()
                            myProfile.name = response?.body()?.payload?.myProfile?.name.toString()
                            myProfile.email = response?.body()?.payload?.myProfile?.email.toString()
                            myProfile.statusEmail =
                                response?.body()?.payload?.myProfile?.statusEmail.toString()
                            myProfile.phoneNumber =
                                response?.body()?.payload?.myProfile?.phoneNumber.toString()
                            myProfile.statusPhoneNumber =
                                response?.body()?.payload?.myProfile?.statusPhoneNumber.toString()
                            myProfile.address =
                                response?.body()?.payload?.myProfile?.address.toString()
                            myProfile.birthdayPlace =
                                response?.body()?.payload?.myProfile?.birthdayPlace.toString()
                            myProfile.birthdayDate =
                                response?.body()?.payload?.myProfile?.birthdayDate.toString()
                            onLoginSuccess(userLogin, myProfile)
                        }
                    } else if (statusCode.equals("001")) {
                        dialogError(response?.body()?.status?.statusDesc.toString())
                    } else {
                        withContext(Dispatchers.Main) {
                            dialogError("Failed to verify otp. Please try again")
                        }
                    }
                }
            }

        } else {
            scope.launch(Dispatchers.IO)
            {
                withContext(Dispatchers.Main)
                {
                    dialogError("OTP is empty")
                }
            }
        }
    }

    /**
     * Writes the session and the profile to two separate preference files, then starts
     * MainActivity on a new cleared task and finishes this screen.
     */
    fun onLoginSuccess(userLogin: UserLoginResponse, myProfile: MyProfileResponse) {
        val sharedPreferenceLoginEditor =
            getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit()
        sharedPreferenceLoginEditor.putString("userId", userLogin.userId)
        sharedPreferenceLoginEditor.putString("accessToken", userLogin.accessToken)
        sharedPreferenceLoginEditor.putString("expired", userLogin.expired)
        // commit() writes synchronously, so this write has finished before MainActivity is
        // started.
        sharedPreferenceLoginEditor.commit()

        val sharedPreferenceMyProfileEditor =
            getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit()
        sharedPreferenceMyProfileEditor.putString("userId", myProfile.userId)
        sharedPreferenceMyProfileEditor.putString("name", myProfile.name)
        sharedPreferenceMyProfileEditor.putString("email", myProfile.email)
        sharedPreferenceMyProfileEditor.putString("statusEmail", myProfile.statusEmail)
        sharedPreferenceMyProfileEditor.putString("phoneNumber", myProfile.phoneNumber)
        sharedPreferenceMyProfileEditor.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        sharedPreferenceMyProfileEditor.putString("address", myProfile.address)
        sharedPreferenceMyProfileEditor.putString("birthdayPlace", myProfile.birthdayPlace)
        sharedPreferenceMyProfileEditor.putString("birthdayDate", myProfile.birthdayDate)
        sharedPreferenceMyProfileEditor.commit()

        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every activity in the current task, so back from
        // MainActivity does not return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Shows a modal warning whose OK button only dismisses it; the coroutine callers switch to
     * Main before calling it.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Same dialog as dialogError under a different title, shown when the OTP request returns
     * "000".
     */
    fun dialogSukses(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Login Authentication")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Starts a 60-second countdown with one-second ticks. While it runs, the resend link shows the
     * seconds left in gray and resend stays blocked; on finish the orange label returns and resend
     * opens.
     */
    fun runTimerResendOTP() {
        // Counts down for the label and is decremented before display, so the first tick, which
        // fires at start, reads "Resend OTP (59)".
        var timer = 60
        timerResendOTP = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timer--
                txtResendOTP.text = "Resend OTP (" + timer + ")"
                txtResendOTP.setTextColor(
                    getResources().getColor(
                        R.color.gray
                    )
                );
                // Repeated on every tick, which keeps resend closed for the whole countdown.
                statusSendOTP = false
            }

            override fun onFinish() {
                txtResendOTP.text = "Resend OTP"
                txtResendOTP.setTextColor(
                    getResources().getColor(
                        R.color.flatorange
                    )
                );
                // Apart from a failed request in doLoginPassword, this is the only place that
                // reopens resend.
                statusSendOTP = true
            }
        }.start()
    }


}
