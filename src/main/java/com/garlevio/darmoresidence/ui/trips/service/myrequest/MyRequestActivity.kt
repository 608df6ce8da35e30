/*
 * Shows the activity_my_request layout with the action bar hidden. Its back button calls
 * super.onBackPressed() to close the screen; nothing is loaded.
 */
package com.garlevio.darmoresidence.ui.trips.service.myrequest

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.garlevio.darmoresidence.R

/**
 * Plain screen opened from a notification payload: a title and a back button.
 */
class MyRequestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // supportActionBar!! throws when the theme has no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_my_request)

        findViewById<Button>(R.id.btnBack).setOnClickListener {
            super.onBackPressed()
        }
    }
}
