/*
 * Defines the view and presenter contract for registering by phone number, verifying an OTP with
 * resend, and creating a user. The view exposes getters for the form fields plus callbacks for
 * loading, dialogs, navigation and the resend timer. The presenter takes those values as explicit
 * arguments.
 */
package com.garlevio.darmoresidence.ui.register

import com.garlevio.darmoresidence.BasePresenter
import com.garlevio.darmoresidence.BaseView
import com.garlevio.darmoresidence.model.login.MyProfileResponse
import com.garlevio.darmoresidence.model.login.UserLoginResponse

interface RegisterContract {
    interface View : BaseView<Presenter>{
        fun loadingOn()
        fun loadingOff()
        fun goToOTP()
        fun goToCreateUser()
        fun goSignIn()
        fun dialogError(msg:String)
        fun onError(msg: String)
        fun dialogSukses(msg:String)
        fun runTimerResendOTP()
        fun getPhoneNumber():String
        fun getOTP():String
        fun getConfirmPassword():String
        fun getPassword():String
        fun getFullname():String
        fun getEmail():String
        /**
         * Receives both the login response and the profile.
         */
        fun autoLogin(userlogin: UserLoginResponse, profile: MyProfileResponse)
        fun hideSoftKeyboard()

    }
    interface Presenter:BasePresenter {
        fun doRegisterPhoneNumber (phoneNumber:String)
        fun doVerifyOTP(otp: String, phoneNumber:String)
        fun resendOTP(phoneNumber: String)
        fun doCreateUser(phoneNumber:String, fullname:String, email:String, password:String, confirmPassword:String)
    }
}
