/*
 * Runs a 60-second countdown beside a login request and, when it ends, checks the reference the
 * request fills in. Only when element is still null does it call onDoLoginError with a
 * ConnectException; ticks do nothing.
 */
package com.garlevio.darmoresidence.ui.signin

import android.os.CountDownTimer
import com.garlevio.darmoresidence.model.login.PasswordResponse
import java.net.ConnectException
import kotlin.jvm.internal.Ref
import retrofit2.Response

/**
 * Watches a pending password-login request. The caller cancels it as soon as the answer comes.
 * If it runs out first and no response has arrived, the server is reported as unreachable
 * through the presenter's onDoLoginError.
 */
class DoLoginCountdownTimer(
    private val presenter: SignInPresenter,
    private val response: Ref.ObjectRef<Response<PasswordResponse>>
) : CountDownTimer(COUNTDOWN_MILLIS, TICK_MILLIS) {

    override fun onTick(millisUntilFinished: Long) {
        // Nothing to show while waiting; the view already shows its progress.
    }

    override fun onFinish() {
        // Any response that arrived, even a refused one, counts as an answer, so only a missing
        // one is reported.
        if (response.element == null) {
            presenter.onDoLoginError(ConnectException("Can't connect to the server. Please try again"))
        }
    }

    companion object {
        /** Shorter than the request's own 100 s timeout, so the report comes before it is cut. */
        private const val COUNTDOWN_MILLIS = 60_000L
        private const val TICK_MILLIS = 1_000L
    }
}
