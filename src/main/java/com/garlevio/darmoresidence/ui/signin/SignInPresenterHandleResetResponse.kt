package com.garlevio.darmoresidence.ui.signin

import com.garlevio.darmoresidence.model.login.UsernameResponse

import kotlin.jvm.internal.Ref

import retrofit2.Response

internal fun SignInPresenter.handleResetPasswordResponse(response: Ref.ObjectRef<Response<UsernameResponse>>) {
    // Status code "000" marks a successful reset
    if (response.element?.body()?.status?.statusCode.toString() == "000") {
        mView?.goToSignIn()
        mView?.dialogSuccess(response.element?.body()?.status?.statusDesc.toString())
    } else {
        mView?.onError(response.element?.body()?.status?.statusDesc.toString())
    }
    // Progress is hidden on both the success and the failure path.
    mView?.hideProgress()
}
