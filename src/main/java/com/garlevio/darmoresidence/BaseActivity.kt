package com.garlevio.darmoresidence

import androidx.appcompat.app.AppCompatActivity

/**
 * Common superclass for the app's activities; adds nothing to AppCompatActivity yet.
 */
abstract class BaseActivity: AppCompatActivity(){

}
