/*
 * Shows one promotion's title, period, description and image from the "detailPromotion"
 * preferences, which must be filled before this screen starts. Each missing text falls back to
 * "-", and Glide loads the image. The whole preference file is cleared once the screen is
 * finishing.
 */
package com.garlevio.darmoresidence.ui.account.promotion

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.R

class DetailPromotionActivity : AppCompatActivity() {
    private lateinit var txtJudul: TextView
    private lateinit var txtPeriode: TextView
    private lateinit var txtDescription: TextView
    private lateinit var gambarPromotion: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_detail_promotion)
        init()
    }

    fun init() {
        txtJudul = findViewById(R.id.txtJudul)
        txtPeriode = findViewById(R.id.txtPeriode)
        txtDescription = findViewById(R.id.txtDescription)
        gambarPromotion = findViewById(R.id.gambarPromotion)

        findViewById<ImageView>(R.id.btnBackPromotion).setOnClickListener {
            super.onBackPressed()
        }

        val pref = getSharedPreferences("detailPromotion", Context.MODE_PRIVATE)

        txtJudul.text = pref.getString("judulPromotion", "-")
        // Builds the period as start, " sd ", end; with neither date stored it reads "- sd -".
        txtPeriode.text = pref.getString("tglMulaiPromo", "-") + " sd " + pref.getString("tglAkhirPromo", "-")
        txtDescription.text = pref.getString("deskripsiPromo", "-")

        // Glide loads through the application context rather than the activity; when the image key
        // is missing, "-" is passed as the source.
        Glide.with(applicationContext)
            .load(pref.getString("gambarPromotion", "-"))
            .fitCenter()
            .into(gambarPromotion)
    }

    override fun onDestroy() {
        // The promotion details are only kept until this screen is left for good, so a recreated
        // screen shows them again
        if (isFinishing) removeDataDetail()
        super.onDestroy()
    }

    fun removeDataDetail() {
        val pref = getSharedPreferences("detailPromotion", Context.MODE_PRIVATE)
        val editor = pref.edit()

        // clear drops every key in the file, not only the ones read in init.
        editor.clear()
        // commit() writes synchronously, so the clear is stored before the screen is gone.
        editor.commit()
    }
}
