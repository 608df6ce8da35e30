package com.garlevio.darmoresidence.ui.signin

/**
 * Does nothing when mView is null, and makes no request.
 */
internal fun SignInPresenter.showEmptyLoginError() {
    mView?.onError("Phone Number or Email is empty")
}
