package com.garlevio.darmoresidence.ui.signin

import android.content.ContentValues
import android.util.Log

import kotlin.jvm.internal.Ref

internal suspend fun SignInPresenter.onResetPasswordError(
    haveRespon: Ref.BooleanRef,
    e: Exception
) {
    mView?.hideProgress()
    mView?.onError("Can't connect to the server. Please try again")
    // Marks that no response arrived, whatever the flag held before.
    haveRespon.element = false
    Log.d(ContentValues.TAG, "catch verifyOTP: ${e.message}")
}
