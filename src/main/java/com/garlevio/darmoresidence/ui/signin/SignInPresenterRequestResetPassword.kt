package com.garlevio.darmoresidence.ui.signin

import com.garlevio.darmoresidence.model.login.UsernameResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.RequestBody

import retrofit2.Response

internal suspend fun SignInPresenter.requestResetPassword(
    response: Ref.ObjectRef<Response<UsernameResponse>>,
    requestBody: RequestBody,
    haveRespon: Ref.BooleanRef
) {
    try {
        response.element = api.resetPassword(requestBody)
        // Set only after the call returns. An exception skips this line and leaves the flag to
        // onResetPasswordError.
        haveRespon.element = true
    } catch (e: Exception) {
        // Error handling updates the view, so it switches to the main thread.
        withContext(Dispatchers.Main) {
            onResetPasswordError(haveRespon, e)
        }
    }
}
