package com.garlevio.darmoresidence.ui.signin

import android.content.ContentValues
import android.util.Log

internal fun SignInPresenter.onDoLoginError(e: Exception) {
    // A null message is shown as the text "null", not as an empty string.
    mView?.onError(e.message.toString())
    Log.d(ContentValues.TAG, "catch doLogin: ${e.message}")
}
