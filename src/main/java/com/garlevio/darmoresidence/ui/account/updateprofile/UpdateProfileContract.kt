/*
 * Defines the contract between a profile-update screen and its presenter. The View offers loading
 * indicators, dialogs, OTP prompts and setters for local fields, and the Presenter offers the
 * operations that drive them. Authenticated calls take a PayloadResponse, an access token and a
 * SessionResponse. The password-reset path works from an email-or-phone string and an OTP instead.
 */
package com.garlevio.darmoresidence.ui.account.updateprofile

import com.garlevio.darmoresidence.BasePresenter
import com.garlevio.darmoresidence.BaseView
import com.garlevio.darmoresidence.model.PayloadResponse
import com.garlevio.darmoresidence.model.SessionResponse
import org.json.JSONException

interface UpdateProfileContract {

    interface View : BaseView<Presenter> {

        fun onError(msg: String)

        fun loadingOn()

        fun loadingOff()

        fun updateStatusPassword()

        fun setPhoneNumberText(phoneNumber: String)

        fun dialogSukses(msg:String)

        fun dialogError(msg:String)

        fun openDialogVerifyOTP()

        fun openDialogResetPassword()

        fun setLocalEmail(email: String)

        fun setLocalPhoneNumber(phoneNumber: String)

        /**
         * Fills four local profile fields in one call, in the order name, address, birthplace,
         * birthdate.
         */
        fun setLocalName(name: String,address: String, birthplace: String, birthdate: String)

        fun showVerifyOTP()

        fun showChangeEmail()

    }

    interface Presenter : BasePresenter {

        fun verifyPassword(payload: PayloadResponse,accessToken:String,sessionModel: SessionResponse)

        fun verifyOTP(payload: PayloadResponse,accessToken:String,sessionModel: SessionResponse)

        fun sendVerify(emailOrTelp:String)

        fun sendEmail(payload: PayloadResponse,accessToken:String,sessionModel: SessionResponse)

        fun sendOTP(payload: PayloadResponse,accessToken:String,sessionModel: SessionResponse)

        fun verifyOTPResetPassword(emailOrTelp:String,otp:String)

        fun resetPassword(userId:String,otp:String,newPassword:String,confirmPassword:String)

        fun doUpdateName(payload: PayloadResponse,accessToken:String,sessionModel: SessionResponse)

        /**
         * The Throws annotation lets Java callers see that a JSONException may escape this call.
         * Kotlin itself does not enforce it.
         */
        @Throws(JSONException::class)
        fun FPverifyOTP(emailOrTelp:String,otp:String)

    }

}
