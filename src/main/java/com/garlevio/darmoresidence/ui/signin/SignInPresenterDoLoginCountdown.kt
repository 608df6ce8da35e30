package com.garlevio.darmoresidence.ui.signin

import android.os.CountDownTimer

import com.garlevio.darmoresidence.model.login.PasswordResponse

import kotlin.jvm.internal.Ref

import retrofit2.Response

/**
 * Starts the timer right away and returns it so the caller can cancel it.
 */
internal fun SignInPresenter.startDoLoginCountdown(response: Ref.ObjectRef<Response<PasswordResponse>>): CountDownTimer {
    return DoLoginCountdownTimer(this, response).start()
}
