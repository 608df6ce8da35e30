package com.garlevio.darmoresidence.ui.signin

import com.garlevio.darmoresidence.model.login.PasswordResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.RequestBody

import retrofit2.Response

internal suspend fun SignInPresenter.requestDoLoginPassword(
    response: Ref.ObjectRef<Response<PasswordResponse>>,
    requestBody: RequestBody
) {
    try {
        response.element = api.postLoginPassword(requestBody)
    } catch (e: Exception) {
        // On failure response.element keeps its earlier value. The error touches the view, so it
        // is reported on the main thread.
        withContext(Dispatchers.Main) {
            onDoLoginError(e)
        }
    }
}
