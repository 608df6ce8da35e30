package com.garlevio.darmoresidence

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Common superclass for the app's activities; adds a plain message dialog.
 */
abstract class BaseActivity: AppCompatActivity(){

    /**
     * Shows a dialog with the given title and message and an OK button that closes it. Returns the
     * shown dialog so the caller can keep it and dismiss it later.
     */
    fun dialogSkeletonUI(msg: String, title: String): AlertDialog {
        return AlertDialog.Builder(this)
            .setTitle(title)
            .setIcon(R.mipmap.ic_dip)
            .setMessage(msg)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
