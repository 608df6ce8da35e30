/*
 * Defines the sign-in contract between a view and its presenter. The presenter takes identifiers,
 * passwords and one-time codes for login, verification and password reset. The view supplies
 * entered credentials and shows loading, dialogs and navigation.
 */
package com.garlevio.darmoresidence.ui.signin

import com.garlevio.darmoresidence.BasePresenter
import com.garlevio.darmoresidence.BaseView
import com.garlevio.darmoresidence.model.login.MyProfileResponse
import com.garlevio.darmoresidence.model.login.UserLoginResponse

interface SignInContract {
    interface View : BaseView<Presenter> {
        fun loadingOn()

        fun loadingOff()

        fun hideSoftKeyboard()

        fun onError(msg: String)

        fun getEmail(): String

        fun getPassword() : String

        fun goToPassword()

        fun goVerifyOTP()

        fun goToSignIn()

        /**
         * Hands over the login result and the profile response together, so both are available in
         * one callback.
         */
        fun onLoginSuccess(userLogin: UserLoginResponse, myProfile: MyProfileResponse)

        fun dialogSuccess( msg :  String)

        fun dialogError( msg: String)

        fun showVerifyOTP()

        /**
         * The user id given here has the same form as the first argument to the presenter's
         * resetPassword.
         */
        fun showChangePassword(userId: String)

    }

    interface Presenter : BasePresenter{
        fun doLogin(emailOrTelp : String)
        fun doLoginPassword(emailOrTelp : String, pass: String, loginType :String)

        fun resetPassword(userId: String ,otp: String, newPassword: String, confirmPassword: String)

        fun sendVerif(emailOrTelp: String)

        fun verifyOTP(phoneNumber: String,otp: String)
    }
}
