/*
 * Contract for presenters, giving them one onDestroy teardown hook.
 */
package com.garlevio.darmoresidence

interface BasePresenter {
    fun onDestroy()
}
