/*
 * Lists the hotel's promotions. init binds the views and calls loadListPromotion. That method
 * posts only the session envelope (user id and UTC timestamp, with no payload) on an IO coroutine,
 * waits up to 100 seconds and returns to the main thread. A "000" status hands the payload to
 * onGetDataListPromotion. It refills the shared list, shows or hides the no-data text and installs
 * a fresh adapter whose taps lead to goToDetailPromotion. A failed, timed-out or thrown call shows
 * a warning dialog instead.
 */
package com.garlevio.darmoresidence.ui.account.promotion

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.promotion.ListPromotionResponse
import com.garlevio.darmoresidence.model.promotion.PromotionResponse
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * The hotel's promotions. The chosen one is written to "detailPromotion", which
 * DetailPromotionActivity shows once.
 */
class PromotionActivity : BaseActivity() {

    val api: ApiService = ApiFactory.apiService
    private lateinit var rvPromotion: RecyclerView
    private lateinit var txtNoDataPromotion: TextView
    /**
     * The same list object goes to every ListPromotionAdapter, so it is refilled in place and
     * never replaced.
     */
    private val listPromotion = ArrayList<PromotionResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_promotion)
        init()
    }

    fun init() {
        rvPromotion = findViewById(R.id.rvPromotion)
        txtNoDataPromotion = findViewById(R.id.txtNoDataPromotion)
        rvPromotion.layoutManager = LinearLayoutManager(this)

        findViewById<ImageView>(R.id.btnBackPromotionList).setOnClickListener {
            super.onBackPressed()
        }

        loadListPromotion()
    }

    fun loadListPromotion() {
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ") ?: " "
        val userId = userLogin.getString("userId", " ")

        // withZone is needed because an Instant has no calendar fields; the timestamp is always
        // UTC, whatever the device's zone.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val session = JSONObject()
        session.put("userId", userId)
        session.put("timestamp", formatter.format(Instant.now()))

        val mobileReqJsonObject = JSONObject()
        mobileReqJsonObject.put("session", session)
        val jsonRequestBody = mobileReqJsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // A captured local that the IO block writes and the main-thread block reads; it stays null
        // when no answer arrives before the timeout or the call throws.
        var response: Response<ListPromotionResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            withTimeoutOrNull(100000) {
                try {
                    response = api.getListPromotion(accessToken, jsonRequestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getListPromotion: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = response?.body()?.status?.statusCode
                // toString() turns a missing status into "null", so a timeout, a thrown call or a
                // non-2xx reply lands in the error branch.
                if (statusCode.toString() == "000") {
                    // A "000" reply with no payload counts as an empty list, which shows the
                    // no-data text.
                    onGetDataListPromotion(response?.body()?.payload ?: emptyList())
                } else {
                    dialogError("Failed to get promotions. Please try again")
                }
            }
        }
    }

    fun onGetDataListPromotion(data: List<PromotionResponse>) {
        // Clearing before addAll makes a reload replace the rows rather than add to them: loading
        // 4 promotions twice leaves 4 rows, not 8.
        listPromotion.clear()
        listPromotion.addAll(data)

        txtNoDataPromotion.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE

        // Each load builds a new adapter, so the click callback has to be attached again every
        // time, as done just below.
        val adapter = ListPromotionAdapter(listPromotion)
        rvPromotion.adapter = adapter

        adapter.setOnItemClickCallback(object : ListPromotionAdapter.OnItemClickCallback {
            override fun onItemClicked(data: PromotionResponse) {
                goToDetailPromotion(data)
            }
        })
    }

    /**
     * commit() stores the promotion before DetailPromotionActivity reads (and clears) it.
     */
    fun goToDetailPromotion(data: PromotionResponse) {
        val editor = getSharedPreferences("detailPromotion", Context.MODE_PRIVATE).edit()
        editor.putString("judulPromotion", data.judulPromotion)
        editor.putString("tglMulaiPromo", data.tglMulaiPromo)
        editor.putString("tglAkhirPromo", data.tglAkhirPromo)
        editor.putString("deskripsiPromo", data.deskripsiPromo)
        editor.putString("gambarPromotion", data.gambarPromotion)
        editor.commit()

        startActivity(Intent(this, DetailPromotionActivity::class.java))
    }

    fun dialogError(msg: String) {
        dialogSkeletonUI(msg, "Warning")
    }
}
