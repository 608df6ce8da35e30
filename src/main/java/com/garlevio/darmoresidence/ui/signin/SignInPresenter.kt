/*
 * Runs the network steps of signing in: identifier login, password login, sending a verification
 * code, checking an OTP and resetting a password. Each public method checks its inputs, builds a
 * JSON body, launches a GlobalScope coroutine on the IO dispatcher for the call and switches to
 * Main for every view call it makes. A result counts as a success only when the body status code
 * reads "000"; the other outcomes go to onError or dialogError. Password login and reset get their
 * responses back through Ref holders that the internal helpers fill. After onDestroy, coroutines
 * that are already running keep going, but their mView?. calls do nothing.
 */
package com.garlevio.darmoresidence.ui.signin

import android.content.ContentValues
import android.os.CountDownTimer
import android.util.Log
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.login.PasswordResponse
import com.garlevio.darmoresidence.model.login.UsernameResponse
import java.io.IOException
import kotlin.jvm.internal.Ref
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
import retrofit2.awaitResponse

/**
 * mView is a nullable var so that onDestroy can drop it. Each coroutine reads it at the moment of
 * every call, not at launch.
 */
class SignInPresenter(private var mView: SignInContract.View?) : SignInContract.Presenter {

    /**
     * Sends only the identifier. A successful HTTP answer with a body is passed to
     * LoginUsernameProcess together with the view and the identifier.
     */
    override fun doLogin(emailOrTelp: String) {
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject().apply {
                put("emailOrTelp", emailOrTelp)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            GlobalScope.launch(Dispatchers.IO) {
                // Progress is shown before the request starts and hidden in every path. The
                // IOException path then shows the error dialog.
                withContext(Dispatchers.Main) {
                    mView?.showProgress()
                }
                try {
                    // awaitResponse suspends until Retrofit finishes. Transport failures arrive as
                    // the IOException caught below, while a non-2xx status does not throw and
                    // reaches the isSuccessful check.
                    val response = api.loginRequest(requestBody).awaitResponse()
                    withContext(Dispatchers.Main) {
                        mView?.hideProgress()
                        if (response.isSuccessful){
                            // A successful response with a null body ends silently once the
                            // progress is hidden.
                            response.body()?.let { loginResponse ->

                                val loginUsernameProcess = LoginUsernameProcess(mView, loginResponse, emailOrTelp)
                                // This runs on Main, because it sits inside the withContext(Main)
                                // block.
                                loginUsernameProcess.run()

                            }
                        } else {
                            // message() is the HTTP reason phrase, not a field of the body.
                            mView?.onError(response.message().toString())
                        }
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        mView?.hideProgress()
                        mView?.dialogError("Something went wrong")
                    }
                }
            }
        } else {
            // Empty input sends no request. The coroutine only posts the error on Main.
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    showEmptyLoginError()
                }
            }
        }
    }

    /**
     * Unlike doLogin, this calls a suspend API method that returns the Response directly. It pairs
     * that call with a countdown timer and a 100-second cap.
     */
    override fun doLoginPassword(emailOrTelp: String, pass: String, loginType: String) {
        // Filled by requestDoLoginPassword inside the coroutine. It stays null when the request
        // fails or times out, which the countdown reads as "no answer yet".
        val response = Ref.ObjectRef<Response<PasswordResponse>>()
        // Only the identifier is checked for emptiness. The password is sent as given, even when
        // empty.
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject().apply {
                put("loginType", loginType)
                put("requiredPassword", true)
                put("emailOrTelp", emailOrTelp)
                put("password", pass)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            GlobalScope.launch(Dispatchers.IO) {
                // The countdown is started on Main (it needs a Looper) and cancelled below once
                // the request has ended.
                val countdown = withContext(Dispatchers.Main) {
                    mView?.showProgress()
                    // The timer receives the same Ref that the request fills. Its return value
                    // becomes the result of withContext, so it lands in countdown.
                    startDoLoginCountdown(response)
                }

                // withTimeoutOrNull cancels the block after 100_000 ms and yields null. That
                // result is ignored: the countdown has reported the server as unreachable by then.
                withTimeoutOrNull(100_000) { // timeout after 100s
                    requestDoLoginPassword(response, requestBody)
                }
                withContext(Dispatchers.Main) {
                    // Cancelling here, after the request has ended in any way, keeps the timer
                    // from firing later. This runs on Main, like the start.
                    countdown.cancel()
                    mView?.hideProgress()
                    // A failed request has already been reported by onDoLoginError.
                    response.element?.let { loginPassword ->
                        val body = loginPassword.body()
                        // The answer carries the session and the profile together in its payload.
                        val userLogin = body?.payload?.userLogin
                        val myProfile = body?.payload?.myProfile
                        // A null body or status turns the left side into the text "null". That
                        // fails the check and goes to onError, as does a missing userLogin or
                        // myProfile.
                        if (body?.status?.statusCode.toString() == "000" && userLogin != null && myProfile != null) {
                            mView?.onLoginSuccess(userLogin, myProfile)
                        } else {
                            // When the body or its statusDesc is null, the HTTP reason phrase is
                            // shown instead.
                            mView?.onError(body?.status?.statusDesc ?: loginPassword.message())
                        }
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    showEmptyLoginError()
                }
            }
        }
    }

    /**
     * Asks the server to send a verification code for the identifier. Status "000" moves the view
     * to OTP entry.
     */
    override fun sendVerif(emailOrTelp: String) {
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject().apply {
                put("emailOrTelp", emailOrTelp)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.showProgress()
                }
                try {
                    val response = api.sendVerifikasiRequest(requestBody).awaitResponse()
                    withContext(Dispatchers.Main) {
                        mView?.hideProgress()
                        if (response.isSuccessful){
                            response.body()?.let { sendVerifResponse ->
                                if (sendVerifResponse.status?.statusCode.toString() == "000") {
                                    mView?.showVerifyOTP()
                                } else {
                                    // A missing statusDesc becomes the text "null" through
                                    // toString().
                                    mView?.onError(sendVerifResponse.status?.statusDesc.toString())
                                }
                            }
                        } else {
                            mView?.onError(response.message().toString())
                        }
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        mView?.hideProgress()
                        mView?.dialogError("Something went wrong")
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    showEmptyLoginError()
                }
            }
        }
    }

    /**
     * On success, userId is passed on as a string to showChangePassword. If it is absent,
     * toString() turns it into "null".
     */
    override fun verifyOTP(phoneNumber: String, otp: String) {
        // Both the phone number and the OTP must be non-empty, or only an error is shown.
        if (phoneNumber.isNotEmpty() && otp.isNotEmpty()) {
            val jsonObject = JSONObject().apply {
                put("phoneNumber", phoneNumber)
                put("otp", otp)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.showProgress()
                }
                try {
                    val response = api.verifyOTPRequest(requestBody).awaitResponse()
                    withContext(Dispatchers.Main) {
                        mView?.hideProgress()
                        if (response.isSuccessful){
                            response.body()?.let { verifyOtpResponse ->
                                if (verifyOtpResponse.status?.statusCode.toString() == "000") {
                                    mView?.showChangePassword(verifyOtpResponse.userId.toString())
                                } else {
                                    mView?.onError(verifyOtpResponse.status?.statusDesc.toString())
                                }
                            }
                        } else {
                            mView?.onError(response.message().toString())
                        }
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        mView?.hideProgress()
                        mView?.dialogError("Something went wrong")
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.onError("No. Telepon atau OTP masih kosong")
                }
            }
        }
    }

    /**
     * Only the new and confirm passwords are checked for emptiness, and nothing here compares
     * them. There is no isSuccessful check either: handleResetPasswordResponse reads the body
     * status whatever the HTTP code is.
     */
    override fun resetPassword(userId: String, otp: String, newPassword: String, confirmPassword: String) {
        if (newPassword.isNotEmpty() && confirmPassword.isNotEmpty()) {
            val jsonObject = JSONObject().apply {
                put("userId", userId)
                put("otp", otp)
                put("newPassword", newPassword)
                put("confirmPassword", confirmPassword)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    showResetPasswordProgress()
                }
                val response = Ref.ObjectRef<Response<UsernameResponse>>()
                val haveRespon = Ref.BooleanRef()
                // This is called directly in the IO coroutine. haveRespon turns true only when the
                // API call returns without throwing.
                requestResetPassword(response, requestBody, haveRespon)
                // A failed request has already been reported by onResetPasswordError.
                if (haveRespon.element) {
                    withContext(Dispatchers.Main) {
                        handleResetPasswordResponse(response)
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.onError("Password masih kosong")
                }
            }
        }
    }

    /**
     * The launched GlobalScope coroutines are not cancelled. Only their view calls stop having an
     * effect.
     */
    override fun onDestroy() {
        mView = null
    }

    /**
     * Read once from ApiFactory.apiService when the presenter is constructed.
     */
    private val api: ApiService = ApiFactory.apiService

    /**
     * Must run on Main, as every caller here ensures.
     */
    internal fun showEmptyLoginError() {
        mView?.onError("Phone Number or Email is empty")
    }

    /**
     * CountDownTimer.start() returns the timer itself, which lets doLoginPassword cancel it later.
     */
    internal fun startDoLoginCountdown(response: Ref.ObjectRef<Response<PasswordResponse>>): CountDownTimer {
        return DoLoginCountdownTimer(this, response).start()
    }

    internal suspend fun requestDoLoginPassword(
        response: Ref.ObjectRef<Response<PasswordResponse>>,
        requestBody: RequestBody
    ) {
        try {
            // postLoginPassword is a suspend method returning a Response, so an HTTP error status
            // does not throw. The response is stored and judged in doLoginPassword.
            response.element = api.postLoginPassword(requestBody)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // Any Exception lands here, not only an IOException, and its message is shown on
                // Main.
                onDoLoginError(e)
            }
        }
    }

    /**
     * An exception without a message is shown as the text "null". The same message is logged under
     * ContentValues.TAG.
     */
    internal fun onDoLoginError(e: Exception) {
        mView?.onError(e.message.toString())
        Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
    }

    internal fun showResetPasswordProgress() {
        mView?.showProgress()
    }

    internal suspend fun requestResetPassword(
        response: Ref.ObjectRef<Response<UsernameResponse>>,
        requestBody: RequestBody,
        haveRespon: Ref.BooleanRef
    ) {
        try {
            response.element = api.resetPassword(requestBody)
            // Set only after the call returns. A throw skips this line and goes to the catch.
            haveRespon.element = true
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                onResetPasswordError(haveRespon, e)
            }
        }
    }

    internal suspend fun onResetPasswordError(
        haveRespon: Ref.BooleanRef,
        e: Exception
    ) {
        // Hides the progress here, because resetPassword skips handleResetPasswordResponse when
        // haveRespon is false.
        mView?.hideProgress()
        mView?.onError("Can't connect to the server. Please try again")
        // BooleanRef already starts as false, so this keeps the flag false after a failure.
        haveRespon.element = false
        Log.d(ContentValues.TAG, "catch verifyOTP: ${e.message}")
    }

    /**
     * Reads the status from the body even for non-2xx responses. A null body gives "null", which
     * takes the onError branch.
     */
    internal fun handleResetPasswordResponse(response: Ref.ObjectRef<Response<UsernameResponse>>) {
        // Status code "000" marks a successful reset
        if (response.element?.body()?.status?.statusCode.toString() == "000") {
            // On success, the view is sent to sign-in first, then the success dialog is shown with
            // the server's statusDesc.
            mView?.goToSignIn()
            mView?.dialogSuccess(response.element?.body()?.status?.statusDesc.toString())
        } else {
            mView?.onError(response.element?.body()?.status?.statusDesc.toString())
        }
        // Runs after both branches, so the progress is hidden only once the result has been shown.
        mView?.hideProgress()
    }
}
