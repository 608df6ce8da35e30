/*
 * Shows a checkout page in a WebView. onCreate reads the URL from a preference file, enables
 * JavaScript and DOM storage, and registers the bridge object under the name Android. Every link
 * navigation then stays inside the same WebView. The system back press walks the WebView's history
 * first and leaves the screen only when there is nothing left to go back to, while the toolbar
 * back button leaves at once.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.darmoresidence.R

/**
 * Payment page of a restaurant order: loads the checkout URL that DetailOrderRestaurantActivity
 * stored in "paynowDetail"/"webView". The page talks back through WebAppInterface
 * (window.Android.postMessage(json)) to copy a text or open a link.
 */
class PayNowDetailRestoActivity : AppCompatActivity() {

    private lateinit var wvPayNow: WebView

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_pay_now_detail_resto)

        findViewById<ImageView>(R.id.btnBackPayNow).setOnClickListener {
            // This calls the superclass handler directly, bypassing the override below, so the
            // toolbar button closes the screen even when the page has history.
            super.onBackPressed()
        }

        // An absent key gives the empty default, which the check further down treats as nothing to
        // load, leaving a blank WebView.
        val url = getSharedPreferences("paynowDetail", MODE_PRIVATE).getString("webView", "")
            .toString()

        wvPayNow = findViewById(R.id.wvPayNow)
        wvPayNow.settings.javaScriptEnabled = true
        wvPayNow.settings.domStorageEnabled = true
        wvPayNow.addJavascriptInterface(WebAppInterface(this), "Android")
        wvPayNow.webViewClient = object : WebViewClient() {
            // Links stay inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                // Returning true tells the WebView that this callback handled the navigation;
                // loading the URL here keeps it in this view instead of handing it to another app.
                return true
            }
        }
        if (url.isNotEmpty()) {
            wvPayNow.loadUrl(url)
        }
    }

    override fun onBackPressed() {
        if (wvPayNow.canGoBack()) {
            wvPayNow.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
