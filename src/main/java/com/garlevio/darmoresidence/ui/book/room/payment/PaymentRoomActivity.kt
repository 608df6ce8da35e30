/*
 * Opens the stored payment address in a WebView with JavaScript enabled and keeps any navigation
 * the page starts inside that view. The back button leaves the screen whatever page is shown.
 */
package com.garlevio.darmoresidence.ui.book.room.payment

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R

/**
 * Web payment page of a room booking. The page's address is the "urlPayment" that
 * RoomDetailActivity.goToPayment or DetailPemesananActivity.paymentNow stored in the "room"
 * preferences before starting this screen.
 */
class PaymentRoomActivity : BaseActivity() {

    private lateinit var btnBack: ImageView
    private lateinit var webViewPaymentRoom: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_payment_room)
        init()
    }

    fun init() {
        btnBack = findViewById(R.id.btnBack)
        webViewPaymentRoom = findViewById(R.id.webViewPaymentRoom)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        // Scripts on the loaded pages run only because this is set.
        webViewPaymentRoom.settings.javaScriptEnabled = true
        webViewPaymentRoom.webViewClient = object : WebViewClient() {
            // The payment page's own links stay inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                // Returning true tells the WebView that this client has handled the load, which
                // loadUrl has already started in the same view.
                return true
            }
        }

        val room = getSharedPreferences("room", Context.MODE_PRIVATE)
        // Read on every creation, so the most recently stored address is the one loaded.
        val urlPayment = room.getString("urlPayment", "").toString()
        webViewPaymentRoom.loadUrl(urlPayment)
    }
}
