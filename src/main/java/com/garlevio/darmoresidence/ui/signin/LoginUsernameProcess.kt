/*
 * Holds one username-check answer and the typed email or phone number, and run() turns them into
 * exactly one view call.
 */
package com.garlevio.darmoresidence.ui.signin

import com.garlevio.darmoresidence.model.login.UsernameResponse

/**
 * Picks the next sign-in step from the answer to the username check. An accepted username whose
 * account signs in with a password opens the password pane; one that signs in with a one-time
 * code opens the OTP screen. A refused username shows the answer's status text, or names the
 * input when the answer carries none.
 */
class LoginUsernameProcess(
    private val mView: SignInContract.View?,
    private val response: UsernameResponse,
    private val emailOrTelp: String
) {

    fun run() {
        if (response.status?.statusCode.toString() == "000") {
            // Only an explicit true selects the password pane; false or a missing payload both
            // lead to the OTP screen.
            if (response.payload?.requiredPassword == true) {
                mView?.goToPassword()
            } else {
                mView?.goVerifyOTP()
            }
        } else {
            // An answer without statusDesc names the input instead, e.g. "0812 is not registered".
            mView?.onError(response.status?.statusDesc ?: "$emailOrTelp is not registered")
        }
    }
}
