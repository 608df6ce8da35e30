/*
 * Runs the OTP step of registering during a booking. init reads the guest's biodata from the
 * "modelBiodata" preferences and starts the resend countdown. verifyOTP sends the phone number and
 * code, and only a "000" status leads on to createUser. createUser's answer must carry both
 * userLogin and myProfile before onLoginSuccess stores them and leaves the screen. resendOTP can
 * run only while statusSendOTP is true, which the countdown sets when it finishes and clears on
 * every tick, so resends are at least 60 seconds apart. Each request runs on Dispatchers.IO inside
 * a 100-second withTimeoutOrNull and hands its result to the main thread, where a missing or
 * refused answer becomes a warning dialog.
 */
package com.garlevio.darmoresidence.ui.book.room.detail

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.MainActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.login.MyProfileResponse
import com.garlevio.darmoresidence.model.login.PasswordResponse
import com.garlevio.darmoresidence.model.login.UserLoginResponse
import com.garlevio.darmoresidence.model.login.UsernameResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Registers a signed-out guest while booking a room. RoomDetailActivity has already had an OTP
 * sent to the phone number and put the guest's biodata into "modelBiodata" (fullName, phoneNumber,
 * email, address, isBooking). Here the guest enters the OTP; a verified number becomes an account
 * with that biodata (no password: it signs in by OTP), the session and profile are stored, and the
 * guest goes back to the booking.
 */
class VerifyOTPActivity : BaseActivity() {

    val api: ApiService = ApiFactory.apiService

    private lateinit var btnBack: ImageView
    private lateinit var txtPhoneInfo: TextView
    private lateinit var txtInputOTP: EditText
    private lateinit var btnVerifyOTP: Button
    lateinit var txtResendOTP: TextView

    /**
     * Biodata copied from "modelBiodata" in init. phoneNumber is reused by every request, and
     * isBooking decides where onLoginSuccess goes.
     */
    var fullName = ""
    var phoneNumber = ""
    var email = ""
    var address = ""
    var isBooking = ""

    /**
     * Resend is allowed only after the countdown has finished.
     */
    var statusSendOTP: Boolean = false

    /**
     * The theme must provide an action bar, since supportActionBar!! throws when there is none.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_verify_o_t_p)
        init()
    }

    fun init() {
        btnBack = findViewById(R.id.btnBack)
        txtPhoneInfo = findViewById(R.id.txtPhoneInfo)
        txtInputOTP = findViewById(R.id.txtInputOTP)
        btnVerifyOTP = findViewById(R.id.btnVerifyOTP)
        txtResendOTP = findViewById(R.id.txtResendOTP)

        // Missing keys read as the "" default given here.
        val biodata = getSharedPreferences("modelBiodata", Context.MODE_PRIVATE)
        fullName = biodata.getString("fullName", "").toString()
        phoneNumber = biodata.getString("phoneNumber", "").toString()
        email = biodata.getString("email", "").toString()
        address = biodata.getString("address", "").toString()
        isBooking = biodata.getString("isBooking", "").toString()

        txtPhoneInfo.text = "Enter the OTP code sent to $phoneNumber"

        // Leaves this screen without verifying; the biodata stays in its preferences.
        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        btnVerifyOTP.setOnClickListener {
            verifyOTP(txtInputOTP.text.toString())
        }

        // Taps before the countdown ends are ignored rather than queued.
        txtResendOTP.setOnClickListener {
            if (statusSendOTP) {
                resendOTP()
            }
        }

        // The first OTP was sent just before this screen opened.
        runTimerResendOTP()
    }

    /**
     * Verifies the code for phoneNumber. Only a statusCode of "000" goes on to createUser;
     * anything else shows the server's statusDesc or a default text.
     */
    fun verifyOTP(otp: String) {
        if (otp.isEmpty()) {
            dialogError("OTP is empty")
            return
        }
        val verifyBody = jsonBody(JSONObject().put("phoneNumber", phoneNumber).put("otp", otp))

        GlobalScope.launch(Dispatchers.IO) {
            var resp: Response<UsernameResponse>? = null
            // After 100 seconds the block is cancelled and resp stays null, the same as after a
            // caught exception, so both fall through to the error dialog.
            withTimeoutOrNull(100_000) {
                try {
                    resp = api.verifyRegisterOTP(verifyBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch verifyRegisterOTP: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                // toString() on a null chain gives "null", which never equals "000", so a missing
                // answer takes the error branch.
                val statusCode = resp?.body()?.status?.statusCode.toString()
                if (statusCode == "000") {
                    createUser()
                } else {
                    dialogError(resp?.body()?.status?.statusDesc ?: "Failed to verify otp. Please try again")
                }
            }
        }
    }

    /**
     * The verified number becomes an account with the guest's biodata and no password.
     */
    fun createUser() {
        // Uses the same keys as RegisterPresenter.doCreateUser, with address added.
        val body = jsonBody(
            JSONObject()
                .put("phoneNumber", phoneNumber)
                .put("fullname", fullName)
                .put("email", email)
                .put("password", "")
                .put("confirmPassword", "")
                .put("address", address)
        )

        GlobalScope.launch(Dispatchers.IO) {
            var resp: Response<PasswordResponse>? = null
            withTimeoutOrNull(100_000) {
                try {
                    resp = api.createUser(body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch createUser: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = resp?.body()?.status?.statusCode.toString()
                val userLogin = resp?.body()?.payload?.userLogin
                val myProfile = resp?.body()?.payload?.myProfile
                // onLoginSuccess needs both parts, so a "000" answer that lacks either one still
                // shows an error.
                if (statusCode == "000" && userLogin != null && myProfile != null) {
                    onLoginSuccess(userLogin, myProfile, resp?.body()?.status?.statusDesc.toString())
                } else {
                    dialogError(resp?.body()?.status?.statusDesc ?: "Failed to register. Please try again")
                }
            }
        }
    }

    /**
     * Asks for a fresh code for the same number. On success the countdown restarts, so the next
     * resend waits another 60 seconds.
     */
    fun resendOTP() {
        val body = jsonBody(JSONObject().put("phoneNumber", phoneNumber))

        GlobalScope.launch(Dispatchers.IO) {
            var resp: Response<UsernameResponse>? = null
            withTimeoutOrNull(100_000) {
                try {
                    resp = api.resendOTP(body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch resendOTP: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = resp?.body()?.status?.statusCode.toString()
                if (statusCode == "000") {
                    dialogSukses(resp?.body()?.status?.statusDesc.toString())
                    // Cleared here because CountDownTimer.start() posts its first tick rather than
                    // running it at once, so a tap in between would otherwise send again.
                    statusSendOTP = false
                    runTimerResendOTP()
                } else {
                    dialogError(resp?.body()?.status?.statusDesc ?: "Failed to send otp. Please try again")
                }
            }
        }
    }

    /**
     * Stores the session and profile like the sign-in screens do. A booking goes on where it was
     * left (RoomDetailActivity, now signed in); otherwise the app starts again at MainActivity.
     */
    fun onLoginSuccess(userLogin: UserLoginResponse, myProfile: MyProfileResponse, msg: String) {
        // commit() writes synchronously, so the session is stored before finish() and the next
        // screen can read it.
        val loginEditor = getSharedPreferences("userLogin", Context.MODE_PRIVATE).edit()
        loginEditor.putString("userId", userLogin.userId)
        loginEditor.putString("accessToken", userLogin.accessToken)
        loginEditor.putString("expired", userLogin.expired)
        loginEditor.commit()

        val profileEditor = getSharedPreferences("myProfile", Context.MODE_PRIVATE).edit()
        profileEditor.putString("userId", myProfile.userId)
        profileEditor.putString("name", myProfile.name)
        profileEditor.putString("email", myProfile.email)
        profileEditor.putString("statusEmail", myProfile.statusEmail)
        profileEditor.putString("phoneNumber", myProfile.phoneNumber)
        profileEditor.putString("statusPhoneNumber", myProfile.statusPhoneNumber)
        profileEditor.putString("address", myProfile.address)
        profileEditor.putString("birthdayPlace", myProfile.birthdayPlace)
        profileEditor.putString("birthdayDate", myProfile.birthdayDate)
        profileEditor.commit()

        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()

        // With "yes" the screen just finishes and returns to the booking below it. Any other
        // value, including an unset one, restarts the app at MainActivity.
        if (isBooking == "yes") {
            finish()
        } else {
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK with NEW_TASK removes every screen of the task, so back cannot return to
            // the registration steps.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Runs 60 seconds with a tick each second. timer starts at 60 and drops before each label
     * update, so the first tick shows 59. Each call starts a new timer object.
     */
    fun runTimerResendOTP() {
        var timer = 60
        object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timer--
                txtResendOTP.text = "Resend OTP ($timer)"
                // Kept false on every tick so the resend tap stays disabled until onFinish.
                statusSendOTP = false
            }

            override fun onFinish() {
                txtResendOTP.text = "Resend OTP"
                statusSendOTP = true
            }
        }.start()
    }

    fun dialogError(msg: String) {
        dialogSkeletonUI(msg, "Warning")
    }

    fun dialogSukses(msg: String) {
        dialogSkeletonUI(msg, "Verify OTP")
    }

    /**
     * Serialises the JSON object as an application/json request body for Retrofit.
     */
    private fun jsonBody(json: JSONObject): RequestBody =
        json.toString().toRequestBody("application/json".toMediaTypeOrNull())
}
