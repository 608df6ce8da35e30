/*
 * Lets the guest pick a voucher for the room being viewed. init finds the views, wires back and
 * row taps, and starts loadListVoucher. loadListVoucher builds a request from the "userLogin" and
 * "room" preferences and posts it off the main thread. A successful answer fills listVoucher and
 * the list rows in the same order, so a tapped position indexes the voucher directly.
 * chooseVoucher saves the voucher and closes the screen.
 */
package com.garlevio.darmoresidence.ui.book.room.detail

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.room.PayloadVoucherResponse
import com.garlevio.darmoresidence.model.room.VoucherResponse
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
 * Voucher choice for the room detail. Lists the hotel's vouchers for the room and stay kept in
 * the "room" preferences; the chosen one goes into "voucherDetail" (discCode, discountType,
 * canBeCombineVoucher), which RoomDetailActivity.onResume reads to reload the price with it.
 */
class PromoActivity : BaseActivity() {

    val api: ApiService = ApiFactory.apiService

    private lateinit var btnBack: ImageView
    private lateinit var llNoData: LinearLayout
    private lateinit var lvPromo: ListView

    /**
     * Holds the vouchers in row order. The row click reads listVoucher[position], so this list
     * must only change together with the adapter.
     */
    private val listVoucher = ArrayList<PayloadVoucherResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_promo)
        init()
    }

    fun init() {
        btnBack = findViewById(R.id.btnBack)
        llNoData = findViewById(R.id.llNoData)
        lvPromo = findViewById(R.id.lvPromo)

        btnBack.setOnClickListener {
            // Runs the activity's own back handling, which closes the screen without saving a
            // voucher.
            super.onBackPressed()
        }

        lvPromo.setOnItemClickListener { _, _, position, _ ->
            chooseVoucher(listVoucher[position])
        }

        loadListVoucher()
    }

    fun loadListVoucher() {
        val loginPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // Missing values fall back to placeholder strings, so a request is still sent when nothing
        // is stored.
        val accessToken = loginPreferences.getString("accessToken", " ")
        val userId = loginPreferences.getString("userId", "-")

        val room = getSharedPreferences("room", Context.MODE_PRIVATE)
        val apiKey = room.getString("apikey", " ").toString()

        val session = JSONObject()
        session.put("userId", userId)
        // The timestamp is the current instant, written as "yyyy-MM-dd HH:mm:ss" in UTC.
        session.put("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC).format(Instant.now()))

        val payload = JSONObject()
        payload.put("roomId", room.getString("roomId", " "))
        payload.put("startDate", room.getString("startDate", " "))
        payload.put("endDate", room.getString("endDate", " "))
        // guest and totalRoom are stored as text but sent as numbers. A stored value that is not
        // an integer throws NumberFormatException here, before any request is made.
        payload.put("guest", room.getString("guest", "1")!!.toInt())
        payload.put("totalRoom", room.getString("totalRoom", "1")!!.toInt())

        val data = JSONObject()
        data.put("session", session)
        data.put("payload", payload)
        val body = data.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var resp: Response<VoucherResponse>? = null
        // No progress view is shown; the list stays blank until the answer arrives.
        GlobalScope.launch(Dispatchers.IO) {
            withTimeoutOrNull(100_000) {
                try {
                    resp = api.getListVoucher(accessToken.toString(), apiKey, body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getListVoucher: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = resp?.body()?.status?.statusCode.toString()
                if (statusCode == "000") {
                    onGetDataVoucher(resp?.body()?.payload ?: emptyList())
                } else {
                    // On failure the no-data view appears, and rows from any earlier load stay in
                    // place.
                    llNoData.visibility = View.VISIBLE
                    dialogError(resp?.body()?.status?.statusDesc
                        ?: "Failed to get voucher list. Please try again")
                }
            }
        }
    }

    /**
     * Each row reads "<name> (<code>)" with the voucher's description below it.
     */
    fun onGetDataVoucher(data: List<PayloadVoucherResponse>) {
        // Clearing first keeps a reload from doubling the list.
        listVoucher.clear()
        listVoucher.addAll(data)
        // A voucher named "Weekend" with code "WKD10" and no description reads "Weekend (WKD10)";
        // a description adds a second line.
        val rows = listVoucher.map { voucher ->
            "${voucher.discName ?: ""} (${voucher.discCode ?: ""})" +
                if (voucher.description.isNullOrEmpty()) "" else "\n${voucher.description}"
        }
        lvPromo.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        llNoData.visibility = if (listVoucher.isEmpty()) View.VISIBLE else View.GONE
    }

    fun chooseVoucher(voucher: PayloadVoucherResponse) {
        val editor = getSharedPreferences("voucherDetail", Context.MODE_PRIVATE).edit()
        // Missing fields are stored as empty strings rather than left out.
        editor.putString("discCode", voucher.discCode ?: "")
        editor.putString("discountType", voucher.discountType ?: "")
        editor.putString("canBeCombineVoucher", voucher.canBeCombineVoucher ?: "")
        // commit() writes at once, so RoomDetailActivity.onResume reads the new code.
        editor.commit()
        // finish returns to the previous screen, whose onResume then reads the stored voucher.
        finish()
    }

    fun dialogError(msg: String) {
        dialogSkeletonUI(msg, "Warning")
    }
}
