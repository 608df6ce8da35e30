/*
 * Handles JSON messages that JavaScript in a WebView sends through postMessage, which the
 * JavascriptInterface annotation exposes. Depending on the message's act value, it either copies
 * the data to the clipboard and shows a toast, or opens the data as a URI with an ACTION_VIEW
 * intent.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.JavascriptInterface
import android.widget.Toast

import org.json.JSONException

class WebAppInterface(private val mContext: Context) {
    @JavascriptInterface
    @Throws(JSONException::class)
    fun postMessage(json: String) {
        val msg = Message(json)
        println(msg.act)
        println(msg.data)
        // The message is ignored if act is neither copy nor redirect, or if data is null.
        if (msg.act.equals("copy") && msg.data != null) {
            copyTextToClipboard(msg.data.toString())
        } else if (msg.act.equals("redirect") && msg.data != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(msg.data))
            // If no activity can handle the URI, the exception message is printed and the redirect
            // is dropped.
            try {
                mContext.startActivity(intent);
            } catch (e: ActivityNotFoundException) {
                println(e.message)
            }
        }
    }

    private fun copyTextToClipboard(textToCopy: String) {
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("text", textToCopy)
        clipboard.setPrimaryClip(clip)

        // Display a toast message to indicate that the text has been copied
        Toast.makeText(mContext, "Text copied to clipboard", Toast.LENGTH_LONG).show()
    }
}
