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

        var response: Response<PasswordResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = api.updateProfile(accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch updateProfile: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                val statusCode = response?.body()?.status?.statusCode
                if (statusCode.toString() == "000") {
                    mView?.setLocalName(
                        payload.name.toString(),
                        payload.address.toString(),
                        payload.birthdayPlace.toString(),
                        payload.birthdayDate.toString()
                    )
                    mView?.dialogSukses("Updating your profile data was successful")
                } else {
                    mView?.dialogError(statusDesc(response?.body()?.status?.statusDesc, "Failed to update your profile. Please try again"))
                }
            }
        }
    }

    /**
     * Checks the current password; when it is right the view asks for the new e-mail address.
     */
    override fun verifyPassword(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val payloadJson = JSONObject()
        payloadJson.put("password", payload.password)
        val body = requestBody(sessionModel, payloadJson)

        var response: Response<PasswordResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = api.verifyPassword(accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch verifyPassword: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                val statusCode = response?.body()?.status?.statusCode
                if (statusCode.toString() == "000") {
                    mView?.showChangeEmail()
                } else {
                    mView?.dialogError(statusDesc(response?.body()?.status?.statusDesc, "Wrong password, please check again"))
                }
            }
        }
    }

    /**
     * Makes the given address the user's e-mail; on success it is written to "myProfile".
     */
    override fun sendEmail(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val payloadJson = JSONObject()
        payloadJson.put("email", payload.email)
        val body = requestBody(sessionModel, payloadJson)

        var response: Response<PasswordResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = api.changeEmail(accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch changeEmail: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                val statusCode = response?.body()?.status?.statusCode
                if (statusCode.toString() == "000") {
                    mView?.setLocalEmail(payload.email.toString())
                    mView?.dialogSukses("Your email has been changed")
                } else {
                    mView?.dialogError(statusDesc(response?.body()?.status?.statusDesc, "Failed to change your email. Please try again"))
                }
            }
        }
    }

    /**
     * Sends an OTP to the new phone number; the view then asks for it.
     */
    override fun sendOTP(payload: PayloadResponse, accessToken: String, sessionModel: SessionResponse) {
        val payloadJson = JSONObject()
        payloadJson.put("phoneNumber", payload.phoneNumber)
        val body = requestBody(sessionModel, payloadJson)

        var response: Response<PasswordResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = api.sendOTPPhoneNumber(accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch sendOTPPhoneNumber: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                val statusCode = response?.body()?.status?.statusCode
                if (statusCode.toString() == "000") {
                    mView?.showVerifyOTP()
                } else {
                    mView?.dialogError(statusDesc(response?.body()?.status?.statusDesc, "Failed to send the OTP. Please try again"))
                }
            }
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

        var response: Response<PasswordResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = api.verifyOTPPhoneNumber(accessToken, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch verifyOTPPhoneNumber: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                val statusCode = response?.body()?.status?.statusCode
                if (statusCode.toString() == "000") {
                    mView?.setLocalPhoneNumber(payload.phoneNumber.toString())
                    mView?.dialogSukses("Your phone number has been changed")
                } else {
                    mView?.dialogError(statusDesc(response?.body()?.status?.statusDesc, "Wrong OTP, please check again"))
                }
            }
        }
    }

    /**
     * Change password, step 1: sends a code to the given e-mail or phone number.
     */
    override fun sendVerify(emailOrTelp: String) {
        val jsonObject = JSONObject().apply {
            put("emailOrTelp", emailOrTelp)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<UsernameResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = api.sendVerifikasiRequest(body).awaitResponse()
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch sendVerifikasiRequest: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                if (isSuccess(response)) {
                    mView?.openDialogVerifyOTP()
                } else {
                    mView?.dialogError(statusDesc(response?.body()?.status?.statusDesc, "Email or phone number is not registered"))
                }
            }
        }
    }

    /**
     * Change password, step 2: checks the code sent in step 1.
     */
    override fun verifyOTPResetPassword(emailOrTelp: String, otp: String) {
        try {
            FPverifyOTP(emailOrTelp, otp)
        } catch (e: JSONException) {
            mView?.dialogError("Failed to verify the OTP. Please try again")
        }
    }

    @Throws(JSONException::class)
    override fun FPverifyOTP(phoneNumber: String, otp: String) {
        val jsonObject = JSONObject().apply {
            put("phoneNumber", phoneNumber)
            put("otp", otp)
        }
        val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<UsernameResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = api.verifyOTPRequest(body).awaitResponse()
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch verifyOTPRequest: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                if (isSuccess(response)) {
                    mView?.openDialogResetPassword()
                } else {
                    mView?.dialogError(statusDesc(response?.body()?.status?.statusDesc, "Wrong OTP, please check again"))
                }
            }
        }
    }

    /**
     * Change password, step 3: sets the new password with the verified code.
     */
    override fun resetPassword(userId: String, otp: String, newPassword: String, confirmPassword: String) {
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

        var response: Response<UsernameResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                mView?.loadingOn()
            }
            withTimeoutOrNull(100000) {
                try {
                    response = api.resetPasswordRequest(body).awaitResponse()
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch resetPasswordRequest: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                mView?.loadingOff()
                if (isSuccess(response)) {
                    mView?.updateStatusPassword()
                    mView?.dialogSukses("Your password has been changed")
                } else {
                    mView?.dialogError(statusDesc(response?.body()?.status?.statusDesc, "Failed to change your password. Please try again"))
                }
            }
        }
    }

    override fun onDestroy() {
        mView = null
    }

    /**
     * {"session":{"userId":…,"timestamp":…},"payload":{…}} as application/json.
     */
    private fun requestBody(sessionModel: SessionResponse, payload: JSONObject): RequestBody {
        val session = JSONObject()
        session.put("userId", sessionModel.userId)
        session.put("timestamp", sessionModel.timestamp)

        val mobileReqJsonObject = JSONObject()
        mobileReqJsonObject.put("session", session)
        mobileReqJsonObject.put("payload", payload)

        return mobileReqJsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
    }

    private fun isSuccess(response: Response<UsernameResponse>?): Boolean =
        response != null && response.isSuccessful && response.body()?.status?.statusCode == "000"

    private fun statusDesc(desc: String?, fallback: String): String =
        if (desc.isNullOrEmpty()) fallback else desc
}
