/*
 * Renders the signed-in user's id as a QR code as wide as the screen. onCreate hides the action
 * bar, inflates the layout and wires the back image before calling init. init needs the inflated
 * views to find the ImageView. It then reads the id from the "userLogin" preferences and encodes
 * it with ZXing into a bitmap.
 */
package com.garlevio.darmoresidence.ui.account.cardmember

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.garlevio.darmoresidence.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.journeyapps.barcodescanner.BarcodeEncoder

class CardMemberActivity : AppCompatActivity() {
    private lateinit var qrCode: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_card_member)

        findViewById<ImageView>(R.id.btnBackCardMember).setOnClickListener {
            super.onBackPressed()
        }

        init()
    }

    fun init() {
        qrCode = findViewById(R.id.qrCode)
        // When no "userId" is stored, the fallback string is encoded instead, so the screen still
        // shows a code.
        val userId = getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("userId", " ")
        val writer = MultiFormatWriter()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels

        try {
            // Passing the width for both sizes keeps the code square: a 1080 px wide display
            // yields a 1080 by 1080 matrix.
            val matrix = writer.encode(userId, BarcodeFormat.QR_CODE, width, width)
            val encoder = BarcodeEncoder()
            val bitmap = encoder.createBitmap(matrix)
            qrCode.setImageBitmap(bitmap)
        } catch (e: WriterException) {
            e.printStackTrace()
        }
    }
}
