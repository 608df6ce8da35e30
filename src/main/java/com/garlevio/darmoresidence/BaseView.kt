/*
 * Generic view contract that binds a presenter of type T and shows or hides progress.
 */
package com.garlevio.darmoresidence

interface BaseView<T> {
    fun attachPresenter(presenter: T)
    fun detachPresenter()
    fun showProgress()
    fun hideProgress()
}
