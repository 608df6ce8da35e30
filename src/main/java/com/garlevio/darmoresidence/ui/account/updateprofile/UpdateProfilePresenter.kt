/*
 * Builds each profile request for UpdateProfileActivity and turns the server's answer into calls
 * on the view. The session-bound changes wrap their fields in the session envelope through
 * requestBody and pass the access token. The three password-reset steps send bare JSON with no
 * token through Retrofit Calls. All of them go through send, which turns the loading indicator on
 * and off, runs the call on an IO coroutine with a 100-second limit and picks success or error on
 * the main thread.
 */
package com.garlevio.darmoresidence.ui.account.updateprofile

import android.content.ContentValues
import android.util.Log
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.PayloadResponse
import com.garlevio.darmoresidence.model.SessionResponse
import com.garlevio.darmoresidence.model.login.PasswordResponse
import com.garlevio.darmoresidence.model.login.UsernameResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * Sends every profile change of UpdateProfileActivity to the server. The view is nullable so that
 * onDestroy can detach it; answers that arrive after that are dropped.
 */
class UpdateProfilePresenter(private var mView: UpdateProfileContract.View?) : UpdateProfileContract.Presenter {

    private val api: ApiService = ApiFactory.apiService

    /**
     * Saves name, address, birth place and birth date together; on success they are written to
     * "myProfile" through setLocalName.
     */
    override fun doUpdateName(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val payloadJson = JSONObject()
        payloadJson.put("name", payload.name)
        payloadJson.put("address", payload.address)
        payloadJson.put("birthdayPlace", payload.birthdayPlace)
        payloadJson.put("birthdayDate", payload.birthdayDate)
        val body = requestBody(sessionModel, payloadJson)

        send("updateProfile", "Failed to update your profile. Please try again", { api.updateProfile(accessToken, body) }) {
            // toString() stores a null field as the text "null".
            mView?.setLocalName(
                payload.name.toString(),
                payload.address.toString(),
                payload.birthdayPlace.toString(),
                payload.birthdayDate.toString()
            )
            mView?.dialogSukses("Updating your profile data was successful")
        }
    }

    /**
     * Checks the current password; when it is right the view asks for the new e-mail address.
     */
    override fun verifyPassword(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val payloadJson = JSONObject()
        payloadJson.put("password", payload.password)
        val body = requestBody(sessionModel, payloadJson)

        send("verifyPassword", "Wrong password, please check again", { api.verifyPassword(accessToken, body) }) {
            mView?.showChangeEmail()
        }
    }

    /**
     * Makes the given address the user's e-mail; on success it is written to "myProfile".
     */
    override fun sendEmail(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val payloadJson = JSONObject()
        payloadJson.put("email", payload.email)
        val body = requestBody(sessionModel, payloadJson)

        send("changeEmail", "Failed to change your email. Please try again", { api.changeEmail(accessToken, body) }) {
            mView?.setLocalEmail(payload.email.toString())
            mView?.dialogSukses("Your email has been changed")
        }
    }

    /**
     * Sends an OTP to the new phone number; the view then asks for it.
     */
    override fun sendOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val payloadJson = JSONObject()
        payloadJson.put("phoneNumber", payload.phoneNumber)
        val body = requestBody(sessionModel, payloadJson)

        send("sendOTPPhoneNumber", "Failed to send the OTP. Please try again", { api.sendOTPPhoneNumber(accessToken, body) }) {
            mView?.showVerifyOTP()
        }
    }

    /**
     * Checks the OTP of the new phone number; on success the number is written to "myProfile".
     */
    override fun verifyOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val payloadJson = JSONObject()
        payloadJson.put("phoneNumber", payload.phoneNumber)
        payloadJson.put("otp", payload.otp)
        val body = requestBody(sessionModel, payloadJson)

        send("verifyOTPPhoneNumber", "Wrong OTP, please check again", { api.verifyOTPPhoneNumber(accessToken, body) }) {
            // Only after the server accepts the OTP is the new number passed to
            // setLocalPhoneNumber, so an unconfirmed number is never stored locally.
            mView?.setLocalPhoneNumber(payload.phoneNumber.toString())
            mView?.dialogSukses("Your phone number has been changed")
        }
    }

    /**
     * Change password, step 1: sends a code to the given e-mail or phone number.
     */
    override fun sendVerify(emailOrTelp: String) {
        val jsonObject = JSONObject().apply {
            put("emailOrTelp", emailOrTelp)
        }
        // The body is a plain {"emailOrTelp":…} with no session envelope, and the call carries no
        // access token.
        val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // awaitResponse suspends on the Retrofit Call and returns its Response, which lets a
        // Call-returning endpoint fit send's suspend lambda.
        send("sendVerifikasiRequest", "Email or phone number is not registered", { api.sendVerifikasiRequest(body).awaitResponse() }) {
            mView?.openDialogVerifyOTP()
        }
    }

    /**
     * Change password, step 2: checks the code sent in step 1.
     */
    override fun verifyOTPResetPassword(emailOrTelp: String, otp: String) {
        // Only a JSONException from building the body is caught here; failures of the request
        // itself are reported by send.
        try {
            FPverifyOTP(emailOrTelp, otp)
        } catch (e: JSONException) {
            mView?.dialogError("Failed to verify the OTP. Please try again")
        }
    }

    @Throws(JSONException::class)
    override fun FPverifyOTP(emailOrTelp: String, otp: String) {
        val jsonObject = JSONObject().apply {
            // The e-mail-or-phone value is sent under the "phoneNumber" key.
            put("phoneNumber", emailOrTelp)
            put("otp", otp)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        send("verifyOTPRequest", "Wrong OTP, please check again", { api.verifyOTPRequest(body).awaitResponse() }) {
            mView?.openDialogResetPassword()
        }
    }

    /**
     * Change password, step 3: sets the new password with the verified code.
     */
    override fun resetPassword(userId: String, otp: String, newPassword: String, confirmPassword: String) {
        // The checks run in order, stop at the first failure and send no request: an empty field
        // is reported before a mismatch, and "abc" against "abd" gives the mismatch message.
        if (newPassword.isEmpty() || confirmPassword.isEmpty()) {
            mView?.dialogError("Password is empty")
            return
        }
        if (newPassword != confirmPassword) {
            mView?.dialogError("Password and confirm password do not match")
            return
        }
        val jsonObject = JSONObject().apply {
            put("userId", userId)
            put("otp", otp)
            put("newPassword", newPassword)
            put("confirmPassword", confirmPassword)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        send("resetPasswordRequest", "Failed to change your password. Please try again", { api.resetPasswordRequest(body).awaitResponse() }) {
            mView?.updateStatusPassword()
            mView?.dialogSukses("Your password has been changed")
        }
    }

    override fun onDestroy() {
        // With the view gone, every reply still pending ends at the mView? calls without effect.
        mView = null
    }

    /**
     * {"session":{"userId":…,"timestamp":…},"payload":{…}} as application/json.
     */
    private fun requestBody(sessionModel: SessionResponse, payload: JSONObject): RequestBody {
        // The timestamp comes from the caller's SessionResponse; nothing here stamps the current
        // time.
        val session = JSONObject()
        session.put("userId", sessionModel.userId)
        session.put("timestamp", sessionModel.timestamp)

        val mobileReqJsonObject = JSONObject()
        mobileReqJsonObject.put("session", session)
        mobileReqJsonObject.put("payload", payload)

        return mobileReqJsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    /**
     * Runs one call with the loading indicator on. Status "000" runs onSuccess; anything else,
     * no answer included, shows the server's reason or the fallback.
     */
    private fun send(name: String, fallback: String, call: suspend () -> Response<*>, onSuccess: () -> Unit) {
        // Written by the IO block and read on the main thread; it stays null on an exception or a
        // timeout.
        var response: Response<*>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                // loadingOn runs on the main thread before the request starts, and loadingOff
                // below runs on every outcome, so the indicator never stays on.
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = call()
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch $name: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                // Only PasswordResponse and UsernameResponse bodies expose a status this method
                // can read; any other body type, or a null body, gives a null status and ends in
                // the error branch.
                val status = when (val body = response?.body()) {
                    is PasswordResponse -> body.status
                    is UsernameResponse -> body.status
                    else -> null
                }
                // Both conditions must hold, so a 2xx reply carrying any code other than "000" is
                // still reported as an error.
                if (response?.isSuccessful == true && status?.statusCode == "000") {
                    onSuccess()
                } else {
                    // An empty or missing statusDesc falls back to the caller's text, so a
                    // timed-out verifyOTP shows "Wrong OTP, please check again".
                    mView?.dialogError(statusDesc(status?.statusDesc, fallback))
                }
            }
        }
    }

    private fun statusDesc(desc: String?, fallback: String): String =
        if (desc.isNullOrEmpty()) fallback else desc
}
