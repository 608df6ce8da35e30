/*
 * Runs the voucher screen in three steps: onCreate reads the subtotal, hotel API key, token and
 * user id from preference files; loadVoucher fetches the offers; and checkVoucher validates a code
 * when the apply button or a list row is tapped. Both network calls build the same
 * session-plus-payload body through requestBody. Each runs on Dispatchers.IO with a 100-second
 * limit and switches to the main thread before touching views. listVoucher is shared between
 * loadVoucher and the inner adapter, and saveVoucher writes the accepted voucher and then
 * finishes.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.model.detailresto.VoucherRestoResponse
import java.text.DecimalFormat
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

/**
 * Voucher choice of the restaurant order. Reads the order subtotal that DetailOrderRestaurantActivity
 * stored in "detailVoucherResto"/"total", lists the restaurant vouchers from the API, and checks the
 * chosen (or typed) code against that total through the API. A valid voucher is stored in
 * "detailVoucherResto": voucherCode, totalDiskon (the discount, whole Rupiah), nominalDiskon (the
 * voucher's value: a percentage or an amount) and tipeDiskon ("%" or an amount type), then the
 * screen closes and the order summary re-reads it in its onResume.
 */
class VoucherActivity : BaseActivity() {

    private val api = ApiFactory.apiService
    /**
     * Changed only on the main thread, inside loadVoucher; the inner adapter reads it directly, so
     * any change must be followed by a notify call.
     */
    private val listVoucher = ArrayList<VoucherRestoResponse>()
    private lateinit var rvVoucherResto: RecyclerView
    private lateinit var txtVoucherEmpty: TextView
    private lateinit var etVoucherCode: EditText

    /**
     * Kept as the stored text; each request converts it with toIntOrNull, so "150000" sends
     * 150000, while a non-numeric or decimal value such as "150000.5" sends 0.
     */
    var total: String = "0"
    var apiKeyHotel: String = ""
    var token: String = ""
    var userId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        setContentView(R.layout.activity_voucher_resto)

        total = getSharedPreferences("detailVoucherResto", MODE_PRIVATE)
            .getString("total", "0").toString()
        apiKeyHotel = getSharedPreferences("detailHotelService", MODE_PRIVATE)
            .getString("apiKeyHotel", "-").toString()
        val sharedPref = getSharedPreferences("userLogin", MODE_PRIVATE)
        // The defaults are single spaces, so a missing login sends a one-space token and user id
        // rather than empty ones.
        token = sharedPref.getString("accessToken", " ").toString()
        userId = sharedPref.getString("userId", " ").toString()

        findViewById<ImageView>(R.id.btnBackVoucher).setOnClickListener {
            super.onBackPressed()
        }
        txtVoucherEmpty = findViewById(R.id.txtVoucherEmpty)
        etVoucherCode = findViewById(R.id.etVoucherCode)
        rvVoucherResto = findViewById(R.id.rvVoucherResto)
        rvVoucherResto.layoutManager = LinearLayoutManager(this)
        rvVoucherResto.adapter = VoucherRestoAdapter()

        findViewById<Button>(R.id.btnApplyVoucher).setOnClickListener {
            val code = etVoucherCode.text.toString().trim()
            // Trimming first means a code made only of spaces counts as empty and never reaches
            // the API.
            if (code.isEmpty()) {
                dialogError("Please enter a voucher code")
            } else {
                checkVoucher(code)
            }
        }

        // Runs once per creation, so a recreated activity fetches the list again.
        loadVoucher()
    }

    /**
     * Wraps any payload in the envelope that both endpoints take: a session object carrying the
     * user id and the current time in UTC, to the second, then the payload; the whole object is
     * serialised as application/json.
     */
    private fun requestBody(payload: JSONObject) = JSONObject().apply {
        put("session", JSONObject().apply {
            put("userId", userId)
            put(
                "timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                    .format(Instant.now())
            )
        })
        put("payload", payload)
    }.toString().toRequestBody("application/json".toMediaTypeOrNull())

    /**
     * Fetches the offers for the current subtotal and replaces the whole list. An exception, a
     * timeout or any status other than "000" leaves the list empty and shows the empty text.
     */
    fun loadVoucher() {
        val body = requestBody(JSONObject().put("total", total.toIntOrNull() ?: 0))
        GlobalScope.launch(Dispatchers.IO) {
            // withTimeoutOrNull gives null after 100 000 ms, the same value as a caught exception,
            // so both cases end in the empty list.
            val response = withTimeoutOrNull(100_000) {
                try {
                    api.getListVoucherResto(apiKeyHotel, token, body)
                } catch (e: Exception) {
                    Log.d("TAG", "catch getListVoucherResto: " + e.message)
                    null
                }
            }
            withContext(Dispatchers.Main) {
                // Cleared before the reply is checked, so a reload never keeps entries from an
                // earlier answer.
                listVoucher.clear()
                if (response?.body()?.status?.statusCode == "000") {
                    // A "000" reply whose payload is null also leaves the list empty.
                    response.body()?.payload?.let { listVoucher.addAll(it) }
                }
                // A full refresh is needed because both the size and the content of the list may
                // have changed.
                rvVoucherResto.adapter?.notifyDataSetChanged()
                txtVoucherEmpty.visibility = if (listVoucher.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Asks the API whether the code applies to this total and what it takes off. Only an answer
     * with status "000" is stored; otherwise its statusDesc is shown.
     */
    fun checkVoucher(code: String) {
        // The code is sent with the same integer total that loadVoucher uses, so a non-numeric
        // stored total is sent as 0 here too.
        val payload = JSONObject()
        payload.put("voucherCode", code)
        payload.put("total", total.toIntOrNull() ?: 0)
        val body = requestBody(payload)
        GlobalScope.launch(Dispatchers.IO) {
            val response = withTimeoutOrNull(100_000) {
                try {
                    api.checkVoucherResto(apiKeyHotel, token, body)
                } catch (e: Exception) {
                    Log.d("TAG", "catch checkVoucherResto: " + e.message)
                    null
                }
            }
            withContext(Dispatchers.Main) {
                val voucher = response?.body()?.payload
                // toString turns a missing status into the text "null". A timeout, for example,
                // gives a null response, the chain gives null, and the "null" branch shows the
                // connection message. Any other code shows the server's statusDesc, or the fixed
                // fallback when that is absent.
                when (response?.body()?.status?.statusCode.toString()) {
                    "000" -> {
                        // A "000" answer without a payload is handled like a lost connection,
                        // because there is nothing to store.
                        if (voucher != null) {
                            saveVoucher(voucher)
                        } else {
                            dialogError("Connection lost. Please try again")
                        }
                    }
                    "null" -> dialogError("Connection lost. Please try again")
                    else -> dialogError(response?.body()?.status?.statusDesc ?: "Voucher can't be used")
                }
            }
        }
    }

    /**
     * Writes the four keys as strings, with defaults so that the reader always finds a value: a
     * missing code becomes "-", missing amounts become "0" and a missing type becomes "Rp".
     */
    private fun saveVoucher(voucher: VoucherRestoResponse) {
        val sp = getSharedPreferences("detailVoucherResto", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sp.edit()
        editor.putString("voucherCode", voucher.voucherCode ?: "-")
        editor.putString("totalDiskon", (voucher.totalDiskon ?: 0).toString())
        editor.putString("nominalDiskon", (voucher.nominalDiskon ?: 0).toString())
        editor.putString("tipeDiskon", voucher.tipeDiskon ?: "Rp")
        // commit writes the file synchronously before finish closes the screen.
        editor.commit()
        finish()
    }

    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        val text = formatter.format(amount.toDouble())
        return text.substring(0, text.length - 3)
    }

    fun dialogError(msg: String) {
        dialogSkeletonUI(msg, "Warning")
    }

    private class VoucherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtVoucherCode: TextView = itemView.findViewById(R.id.txtVoucherCode)
        val txtVoucherValue: TextView = itemView.findViewById(R.id.txtVoucherValue)
        val txtVoucherDesc: TextView = itemView.findViewById(R.id.txtVoucherDesc)
    }

    /** Rows of the voucher list; a tap checks that voucher's code. */
    private inner class VoucherRestoAdapter : RecyclerView.Adapter<VoucherViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoucherViewHolder =
            VoucherViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_voucher_resto, parent, false)
            )

        /**
         * Reads the activity's listVoucher directly, which is why the adapter is inner and takes
         * no list argument.
         */
        override fun getItemCount(): Int = listVoucher.size

        override fun onBindViewHolder(holder: VoucherViewHolder, position: Int) {
            val voucher = listVoucher[position]
            holder.txtVoucherCode.text = voucher.voucherCode + " - " + (voucher.voucherName ?: "")
            val value = voucher.nominalDiskon ?: 0
            // Only the exact type "%" is read as a percentage; any other type, including null, is
            // shown as an amount. nominalDiskon 10 with "%" gives "10% off", and 25000 with
            // another type gives "Rp. 25,000 off".
            holder.txtVoucherValue.text = if (voucher.tipeDiskon == "%") {
                "$value% off"
            } else {
                "Rp. " + setCurrencyFormat(value.toString()) + " off"
            }
            val min = voucher.minTransaction ?: 0
            val desc = voucher.description ?: ""
            // The minimum is appended only when it is positive: minTransaction 50000 with
            // description "Lunch" gives "Lunch (min. Rp. 50,000)", while 0 or null shows the
            // description alone.
            holder.txtVoucherDesc.text = if (min > 0) {
                "$desc (min. Rp. " + setCurrencyFormat(min.toString()) + ")"
            } else {
                desc
            }
            holder.itemView.setOnClickListener {
                // A tap runs the same check as the apply button but ignores the typed field; a row
                // whose code is null does nothing.
                voucher.voucherCode?.let { checkVoucher(it) }
            }
        }
    }
}
