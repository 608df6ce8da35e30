package com.garlevio.darmoresidence.ui.signin

import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.login.PasswordResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response
import retrofit2.awaitResponse

/**
 * The view is nullable so that onDestroy can detach it. Every callback goes through mView?, so
 * results that arrive after detaching are dropped.
 */
class SignInPresenter(private var mView: SignInContract.View?) : SignInContract.Presenter {

    override fun doLogin(emailOrTelp: String) {
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject().apply {
                put("emailOrTelp", emailOrTelp)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            // The request runs on the IO dispatcher. Each view call switches to Main, because the
            // view is only touched from the main thread.
            GlobalScope.launch(Dispatchers.IO) {
                // Progress is shown before the request starts and hidden in the success and
                // HTTP-error paths. The IOException path calls only onRetry.
                withContext(Dispatchers.Main) {
                    mView?.showProgress()
                }
                try {
                    // awaitResponse returns non-2xx statuses as a Response, not as an exception,
                    // so they reach the else branch. Network failures throw IOException instead.
                    val response = api.loginRequest(requestBody).awaitResponse()
                    withContext(Dispatchers.Main) {
                        mView?.hideProgress()
                        if (response.isSuccessful){
                            // A successful response with a null body hides the progress and then
                            // calls nothing else on the view.
                            response.body()?.let { loginResponse ->

                                val loginUsernameProcess = LoginUsernameProcess(mView, loginResponse, emailOrTelp)
                                loginUsernameProcess.run()

                            }
                        } else {
                            mView?.onError(response.message().toString())
                        }
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        mView?.onRetry("Something went wrong")
                    }
                }
            }
        } else {
            // Empty input sends no request. The coroutine only posts the toast on Main.
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.showToast("Username harus diisi")
                }
            }
        }
    }

    override fun doLoginPassword(emailOrTelp: String, pass: String, loginType: String) {
        // This is assigned inside the coroutine before it is read, so the lateinit is always
        // initialised at the isSuccessful check.
        lateinit var response: Response<PasswordResponse>
        if (emailOrTelp.isNotEmpty()) {
            val jsonObject = JSONObject().apply {
                put("loginType", loginType)
                put("requiredPassword", true)
                put("emailOrTelp", emailOrTelp)
                put("password", pass)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.showProgress()
                }

                // withTimeoutOrNull cancels the block after 100_000 ms and yields null. That
                // result is ignored, and no view callback is made for the timeout itself.
                withTimeoutOrNull(100_000) { // timeout after 100s
                    try {
                        response = api.loginPasswordRequest(requestBody).await()
                        withContext(Dispatchers.Main) {
                            mView?.hideProgress()
                            if (response.isSuccessful) {
                                response.body()?.let { resposneLoginPaw ->
                                    mView?.navigate(resposneLoginPaw.token, resposneLoginPaw.message)
                                }
                            } else {
                                response.body()?.let { loginPasword ->
                                    mView?.onError(loginPasword.message)
                                }
                            }
                        }
                    } catch (throwable: Throwable) {
                        withContext(Dispatchers.Main) {
                            mView?.onRetry(throwable.message.toString())
                        }
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.showToast("Username harus diisi")
                }
            }
        }
    }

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
                            response.body()?.let { sendVerifiRespon ->
                                mView?.navigate(sendVerifiRespon.userId, sendVerifiRespon.emailOrTelp)
                            }
                        } else {
                            mView?.onError(response.message().toString())
                        }
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        mView?.onRetry("Something went wrong")
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.showToast("Username harus diisi")
                }
            }
        }
    }

    override fun verifyOTP(phoneNumber: String, otp: String) {
        // Both the phone number and the OTP must be non-empty, or only a toast is shown.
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
                            response.body()?.let { resetPasswordRequest ->
                                mView?.navigate(resetPasswordRequest.userId, resetPasswordRequest.message)
                            }
                        } else {
                            mView?.onError(response.message().toString())
                        }
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        mView?.onRetry("Something went wrong")
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.showToast("No. Telepon atau OTP masih kosong")
                }
            }
        }
    }

    override fun resetPassword(userId: String, otp: String, newPassword: String, confirmPassword: String) {
        // Only the two password fields are checked for emptiness. userId and otp are sent as
        // given, and this method does not compare newPassword with confirmPassword.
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
                    mView?.showProgress()
                }
                try {
                    val response = api.resetPasswordRequest(requestBody).awaitResponse()
                    withContext(Dispatchers.Main) {
                        mView?.hideProgress()
                        if (response.isSuccessful){
                            response.body()?.let { sendVerifiRespon ->
                                mView?.navigate(sendVerifiRespon.userId, sendVerifiRespon.message)
                            }
                        } else {
                            mView?.onError(response.message().toString())
                        }
                    }
                } catch (e: IOException) {
                    withContext(Dispatchers.Main) {
                        mView?.onRetry("Something went wrong")
                    }
                }
            }
        } else {
            GlobalScope.launch(Dispatchers.IO) {
                withContext(Dispatchers.Main) {
                    mView?.showToast("Password masih kosong")
                }
            }
        }
    }

    /**
     * Launched GlobalScope coroutines are not cancelled here. Their requests still complete, but
     * the nulled view receives nothing.
     */
    override fun onDestroy() {
        mView = null
    }

    /**
     * This is resolved once, when the presenter is constructed, and shared by every request
     * method.
     */
    private val api: ApiService = ApiFactory.apiService
}
