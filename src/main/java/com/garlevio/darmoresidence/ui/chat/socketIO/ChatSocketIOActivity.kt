/*
 * Shows the activity_chat_socket_io layout with the action bar hidden. Its back button calls
 * super.onBackPressed() to close the screen; nothing is loaded or sent.
 */
package com.garlevio.darmoresidence.ui.chat.socketIO

import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.garlevio.darmoresidence.R

/**
 * Plain screen opened from a notification payload: a title and a back button.
 */
class ChatSocketIOActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // supportActionBar!! throws when the theme has no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_chat_socket_io)

        findViewById<Button>(R.id.btnBack).setOnClickListener {
            super.onBackPressed()
        }
    }
}
