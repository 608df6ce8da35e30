/*
 * Shows a help web page in a WebView, with a loading dialog run by a timer. init builds the
 * dialog, wires the back image, enables JavaScript, keeps link clicks in the same WebView and
 * loads the page. It then starts a five-second timer whose ticks show the dialog and whose finish
 * dismisses it. The dialog closes when the timer ends, not when the page finishes loading.
 * onDestroy cancels the timer and dismisses the dialog.
 */
package com.garlevio.darmoresidence.ui.account.helpcenter

import android.app.ProgressDialog
import android.os.Bundle
import android.os.CountDownTimer
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.darmoresidence.R

class HelpCenterActivity : AppCompatActivity() {
    var url: String = "https://helpcenter.example/knowledgecenter"
    private var progressDialog: ProgressDialog? = null
    private var timer: CountDownTimer? = null
    private lateinit var btnBack: ImageView
    private lateinit var wvHelpCenter: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_help_center3)
        init()
    }

    fun init() {
        progressDialog = ProgressDialog(this)
        btnBack = findViewById(R.id.btnBackHelp)
        wvHelpCenter = findViewById(R.id.wvHelpCenter)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        wvHelpCenter.settings.javaScriptEnabled = true
        wvHelpCenter.webViewClient = object : WebViewClient() {
            // Returning true after loading the link here keeps navigation inside this WebView
            // instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null && view != null) {
                    view.loadUrl(url)
                }
                return true
            }
        }
        wvHelpCenter.loadUrl(url)

        // Show the loading dialog for the first five seconds while the page loads
        timer = object : CountDownTimer(5000, 1000) {
            // This runs about once a second, so show() is called again while the dialog is already
            // showing.
            override fun onTick(millisUntilFinished: Long) {
                loadingOn()
            }

            override fun onFinish() {
                loadingOff()
            }
        }.start()
    }

    override fun onDestroy() {
        // A screen left within the five seconds stops its timer, so no tick shows the dialog again.
        timer?.cancel()
        loadingOff()
        super.onDestroy()
    }

    fun loadingOn() {
        progressDialog?.setMessage("Waiting for Your Help Center...")
        progressDialog?.show()
    }

    fun loadingOff() {
        progressDialog?.dismiss()
    }
}
