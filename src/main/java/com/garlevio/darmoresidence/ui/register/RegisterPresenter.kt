/*
 * Each request runs on Dispatchers.IO, wrapped by showProgress and hideProgress on the main
 * thread. Every view call goes through mView?, so after onDestroy the work still finishes but
 * nothing is shown. The two OTP requests share sendOtpRequest and differ only in the endpoint and
 * whether the countdown starts. Verifying and creating the user have their own coroutines because
 * their success steps differ. A thrown exception goes to onConnectionError, while an answer with a
 * status other than "000" shows its statusDesc or the HTTP code.
 */
package com.garlevio.darmoresidence.ui.register

import android.content.ContentValues
import android.util.Log
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.login.UsernameResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Registration by phone number: the number gets an OTP, the verified number gets its biodata, and
 * the created user is signed in at once. The view is nullable so that onDestroy can detach it;
 * answers that arrive later are dropped.
 */
class RegisterPresenter(private var mView: RegisterContract.View?) : RegisterContract.Presenter {

    private val api: ApiService = ApiFactory.apiService

    override fun doRegisterPhoneNumber(phoneNumber: String) {
        val requestBody = jsonBody(JSONObject().put("phoneNumber", phoneNumber))
        // Sends the first OTP for this number; on success the view's resend countdown starts.
        sendOtpRequest(startCountdown = true) { api.registerPhoneNumber(requestBody) }
    }

    override fun resendOTP(phoneNumber: String) {
        // The view starts its own countdown when it asks for a resend.
        val requestBody = jsonBody(JSONObject().put("phoneNumber", phoneNumber))
        sendOtpRequest(startCountdown = false) { api.resendOTP(requestBody) }
    }

    /**
     * The code is sent as entered, with no check here. A "000" status moves the view on to the
     * biodata form.
     */
    override fun doVerifyOTP(otp: String, phoneNumber: String) {
        val requestBody = jsonBody(
            JSONObject()
                .put("phoneNumber", phoneNumber)
                .put("otp", otp)
        )
        GlobalScope.launch(Dispatchers.IO) {
            // Views may only be touched on the main thread, hence the switch before showProgress.
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            try {
                // Not wrapped in a timeout, so the call lasts as long as the Retrofit client lets
                // it.
                val response = api.verifyRegisterOTP(requestBody)
                withContext(Dispatchers.Main) {
                    mView?.hideProgress()
                    val body = response.body()
                    // A null body turns the status into "null", which is not "000", so an
                    // unreadable answer is handled as a refusal.
                    if (body?.status?.statusCode.toString() == "000") {
                        mView?.goToCreateUser()
                    } else {
                        mView?.dialogError(statusText(body?.status?.statusDesc, response))
                    }
                }
            } catch (e: Exception) {
                onConnectionError(e)
            }
        }
    }

    /**
     * password and confirmPassword are sent as given; nothing here compares them.
     */
    override fun doCreateUser(
        phoneNumber: String,
        fullname: String,
        email: String,
        password: String,
        confirmPassword: String
    ) {
        val requestBody = jsonBody(
            JSONObject()
                .put("phoneNumber", phoneNumber)
                .put("fullname", fullname)
                .put("email", email)
                .put("password", password)
                .put("confirmPassword", confirmPassword)
        )
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            try {
                val response = api.createUser(requestBody)
                withContext(Dispatchers.Main) {
                    mView?.hideProgress()
                    val body = response.body()
                    // The new user's session and profile come together, and both are needed to
                    // sign in.
                    val userLogin = body?.payload?.userLogin
                    val myProfile = body?.payload?.myProfile
                    if (body?.status?.statusCode.toString() == "000" && userLogin != null && myProfile != null) {
                        // autoLogin receives both parts of the answer together.
                        mView?.autoLogin(userLogin, myProfile)
                    } else {
                        mView?.dialogError(statusText(body?.status?.statusDesc, response))
                    }
                }
            } catch (e: Exception) {
                onConnectionError(e)
            }
        }
    }

    /**
     * Drops the view reference so that coroutines still running cannot reach a destroyed screen.
     * Nothing in this class sets it again.
     */
    override fun onDestroy() {
        mView = null
    }

    /**
     * Sends a request that issues an OTP to the phone number. On success the OTP pane is shown
     * (and, for the first OTP, the resend countdown starts); otherwise the answer's status text
     * is shown.
     */
    private fun sendOtpRequest(startCountdown: Boolean, request: suspend () -> Response<UsernameResponse>) {
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.showProgress()
            }
            try {
                // request is the suspending Retrofit call passed in, run here on the IO thread.
                val response = request()
                withContext(Dispatchers.Main) {
                    mView?.hideProgress()
                    val body = response.body()
                    if (body?.status?.statusCode.toString() == "000") {
                        // The pane changes first, then the countdown starts (first OTP only), then
                        // the success dialog opens on top.
                        mView?.goToOTP()
                        if (startCountdown) {
                            mView?.runTimerResendOTP()
                        }
                        mView?.dialogSukses(body?.status?.statusDesc ?: "OTP has been sent")
                    } else {
                        mView?.dialogError(statusText(body?.status?.statusDesc, response))
                    }
                }
            } catch (e: Exception) {
                onConnectionError(e)
            }
        }
    }

    /**
     * Shared by all requests. It hides the progress first so the view is not left spinning behind
     * the message, then logs the exception message.
     */
    private suspend fun onConnectionError(e: Exception) {
        withContext(Dispatchers.Main) {
            mView?.hideProgress()
            mView?.onError("Can't connect to the server. Please try again")
        }
        Log.d(ContentValues.TAG, "catch register: ${e.message}")
    }

    /**
     * For example, an HTTP 500 answer, whose body Retrofit leaves null, gives "Request failed
     * (500)".
     */
    private fun statusText(statusDesc: String?, response: Response<*>): String =
        statusDesc ?: "Request failed (${response.code()})"

    /**
     * Serialises the JSON object as an application/json request body for Retrofit.
     */
    private fun jsonBody(json: JSONObject): RequestBody =
        json.toString().toRequestBody("application/json".toMediaTypeOrNull())
}
