/*
 * Fetches the user's booking history once, in onCreate, and lists it. loadListBills sends a
 * session-only JSON body on an IO coroutine. On the main thread, a "000" status hands the payload
 * to onGetDataListBills, which refills listBookingHistory and attaches a new adapter; any other
 * result shows a warning dialog. goToDetailBill passes only the reservation number on, through
 * preferences.
 */
package com.garlevio.darmoresidence.ui.account.accountactivity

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
import com.garlevio.darmoresidence.model.PayloadResponse
import com.garlevio.darmoresidence.model.room.ListHotelResponse
import com.garlevio.darmoresidence.ui.adapter.ListBookingHistoryAdapter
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
 * The signed-in user's hotel bills. A tapped bill is written to "detailAccountActivity" and
 * DetailAccountBillsActivity shows it.
 */
class AccountBillsActivity : BaseActivity() {

    val api: ApiService = ApiFactory.apiService
    private lateinit var rvAccountBills: RecyclerView
    private lateinit var txtNoDataBills: TextView
    private val listBookingHistory = ArrayList<PayloadResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme must supply an action bar, since !! throws on null; the layout provides its
        // own back button.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_account_bills)
        init()
    }

    fun init() {
        rvAccountBills = findViewById(R.id.rvAccountBills)
        txtNoDataBills = findViewById(R.id.txtNoDataBills)
        rvAccountBills.layoutManager = LinearLayoutManager(this)

        findViewById<ImageView>(R.id.btnBackAccountBills).setOnClickListener {
            super.onBackPressed()
        }

        loadListBills()
    }

    fun loadListBills() {
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        // A missing token falls back to a single space rather than null.
        val accessToken = userLogin.getString("accessToken", " ") ?: " "
        val userId = userLogin.getString("userId", " ")

        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val session = JSONObject()
        session.put("userId", userId)
        session.put("timestamp", formatter.format(Instant.now()))

        // Unlike the areas request, this body has a session and no payload part, so the user is
        // identified only by session.userId.
        val mobileReqJsonObject = JSONObject()
        mobileReqJsonObject.put("session", session)
        val jsonRequestBody = mobileReqJsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        var response: Response<ListHotelResponse>? = null

        GlobalScope.launch(Dispatchers.IO) {
            // The timeout is 100000 ms; a timeout or a thrown call leaves response null.
            withTimeoutOrNull(100000) {
                try {
                    response = api.getListBookingHistory(accessToken, jsonRequestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getListBookingHistory: " + e.message)
                }
            }
            withContext(Dispatchers.Main) {
                val statusCode = response?.body()?.status?.statusCode
                // A null status becomes "null" through toString, so timeouts, exceptions and any
                // code other than "000" all reach the error dialog; e.g. a reply with status 001
                // shows it too.
                if (statusCode.toString() == "000") {
                    // A "000" reply with no payload is shown as an empty list, not as an error.
                    onGetDataListBills(response?.body()?.payload ?: emptyList())
                } else {
                    dialogError("Failed to get your hotel bills. Please try again")
                }
            }
        }
    }

    fun onGetDataListBills(data: List<PayloadResponse>) {
        // Refilling in place keeps listBookingHistory as the one list that the adapter is built
        // on.
        listBookingHistory.clear()
        listBookingHistory.addAll(data)

        // An empty reply shows txtNoDataBills, and the RecyclerView still gets an adapter, just
        // with no rows.
        txtNoDataBills.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE

        // A new adapter is attached on every load, and its click callback is set right after in
        // the same main-thread call, so every row is clickable once it is drawn.
        val adapter = ListBookingHistoryAdapter(listBookingHistory)
        rvAccountBills.adapter = adapter

        adapter.setOnItemClickCallback(object : ListBookingHistoryAdapter.OnItemClickCallback {
            override fun onItemClicked(data: PayloadResponse) {
                goToDetailBill(data)
            }
        })
    }

    /**
     * The chosen bill travels through "detailAccountActivity"; commit() stores it before the
     * detail screen reads it.
     */
    fun goToDetailBill(data: PayloadResponse) {
        val editor = getSharedPreferences("detailAccountActivity", Context.MODE_PRIVATE).edit()
        // Only reservationNumber is written; no other bill field is passed on.
        editor.putString("reservationNumber", data.reservationNumber)
        // commit writes synchronously, so the number is stored before the next line starts the
        // detail activity.
        editor.commit()

        startActivity(Intent(this, DetailAccountBillsActivity::class.java))
    }

    fun dialogError(msg: String) {
        // Every error dialog on this screen gets the title "Warning".
        dialogSkeletonUI(msg, "Warning")
    }
}
