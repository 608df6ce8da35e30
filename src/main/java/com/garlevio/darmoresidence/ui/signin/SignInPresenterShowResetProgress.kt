package com.garlevio.darmoresidence.ui.signin

/**
 * Does nothing when mView is null, so no progress is shown.
 */
internal fun SignInPresenter.showResetPasswordProgress() {
    mView?.showProgress()
}
