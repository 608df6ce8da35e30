/*
 * Shows one hotel bill in full. init binds every view, reads the reservation number from the
 * "detailAccountActivity" preferences and hands it to loadDetailBill. loadDetailBill wraps the
 * number in a session envelope holding the user id and a UTC timestamp, then posts it on an IO
 * coroutine. It waits up to 100 seconds and goes back to the main thread to judge the status code.
 * fillDetailBill then fills the header, totals, dates and transaction rows from the response body.
 * init has to run after setContentView, because every findViewById needs the inflated layout.
 */
package com.garlevio.darmoresidence.ui.account.accountactivity

import android.content.ContentValues
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.room.RoomResponse
import com.garlevio.darmoresidence.model.room.TransactionResponse
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref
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
 * One hotel bill: the reservation chosen in AccountBillsActivity arrives through
 * "detailAccountActivity", is loaded from the server and fills the screen with fillDetailBill.
 */
class DetailAccountBillsActivity : BaseActivity() {

    /**
     * Read once when the activity is built; every request this screen makes goes through it.
     */
    val api: ApiService = ApiFactory.apiService

    private lateinit var txtRoomName: TextView
    private lateinit var txtPoint: TextView
    private lateinit var txtPrice: TextView
    private lateinit var txtReservationNumber: TextView
    private lateinit var txtGuestName: TextView
    private lateinit var txtCheckIn: TextView
    private lateinit var txtCheckOut: TextView
    private lateinit var txtPaymentType: TextView
    private lateinit var txtAddress: TextView
    private lateinit var txtRoomType: TextView
    private lateinit var txtBedType: TextView
    private lateinit var txtBuildingName: TextView
    private lateinit var txtRoomNumber: TextView
    private lateinit var txtRoomRate: TextView
    private lateinit var txtTax: TextView
    private lateinit var txtService: TextView
    private lateinit var txtTotal: TextView
    private lateinit var txtTotalDeposite: TextView
    private lateinit var txtBalance: TextView
    private lateinit var txtCashier: TextView
    private lateinit var txtBillNo: TextView
    private lateinit var txtAddressCompany: TextView
    private lateinit var txtBillHotel: TextView
    private lateinit var rvTransactionBills: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws a NullPointerException if the theme gives this activity no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_detail_account_bills)
        init()
    }

    fun init() {
        txtRoomName = findViewById(R.id.txtRoomName)
        txtPoint = findViewById(R.id.txtPoint)
        txtPrice = findViewById(R.id.txtPrice)
        txtReservationNumber = findViewById(R.id.txtReservationNumber)
        txtGuestName = findViewById(R.id.txtGuestName)
        txtCheckIn = findViewById(R.id.txtCheckIn)
        txtCheckOut = findViewById(R.id.txtCheckOut)
        txtPaymentType = findViewById(R.id.txtPaymentType)
        txtAddress = findViewById(R.id.txtAddress)
        txtRoomType = findViewById(R.id.txtRoomType)
        txtBedType = findViewById(R.id.txtBedType)
        txtBuildingName = findViewById(R.id.txtBuildingName)
        txtRoomNumber = findViewById(R.id.txtRoomNumber)
        txtRoomRate = findViewById(R.id.txtRoomRate)
        txtTax = findViewById(R.id.txtTax)
        txtService = findViewById(R.id.txtService)
        txtTotal = findViewById(R.id.txtTotal)
        txtTotalDeposite = findViewById(R.id.txtTotalDeposite)
        txtBalance = findViewById(R.id.txtBalance)
        txtCashier = findViewById(R.id.txtCashier)
        txtBillNo = findViewById(R.id.txtBillNo)
        txtAddressCompany = findViewById(R.id.txtAddressCompany)
        txtBillHotel = findViewById(R.id.txtBillHotel)
        rvTransactionBills = findViewById(R.id.rvTransactionBills)
        // Rows stack vertically; the adapter itself is only set once the bill has loaded, in
        // onGetDataTransactions.
        rvTransactionBills.layoutManager = LinearLayoutManager(this)

        findViewById<ImageView>(R.id.btnBackDetailAccountBills).setOnClickListener {
            // The on-screen back arrow finishes the screen the same way a system back press does.
            super.onBackPressed()
        }

        // A missing key yields the empty default, and that empty reservation number is still sent
        // to the server.
        val reservationNumber = getSharedPreferences("detailAccountActivity", Context.MODE_PRIVATE)
            .getString("reservationNumber", "")
        loadDetailBill(reservationNumber.toString())
    }

    fun loadDetailBill(reservationNumber: String) {
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ") ?: " "
        val userId = userLogin.getString("userId", " ")

        // An Instant has no calendar fields of its own, so the formatter needs withZone to print a
        // date; the timestamp is always UTC, whatever the device's zone.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val session = JSONObject()
        session.put("userId", userId)
        session.put("timestamp", formatter.format(Instant.now()))

        val payload = JSONObject()
        payload.put("reservationNumber", reservationNumber)

        // The body has the shape
        // {"session":{"userId":…,"timestamp":…},"payload":{"reservationNumber":…}} and is sent as
        // application/json.
        val mobileReqJsonObject = JSONObject()
        mobileReqJsonObject.put("session", session)
        mobileReqJsonObject.put("payload", payload)
        val jsonRequestBody = mobileReqJsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // A mutable holder that the IO block writes and the main-thread block reads; it stays null
        // if the call throws or runs out of time.
        val resDetail = Ref.ObjectRef<Response<RoomResponse>?>()

        GlobalScope.launch(Dispatchers.IO) {
            // 100000 ms is 100 seconds; on timeout the block is cancelled and resDetail stays
            // null, which fails the status check below.
            withTimeoutOrNull(100000) {
                try {
                    resDetail.element = api.getDetailBill(accessToken, jsonRequestBody)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getDetailBill: " + e.message)
                }
            }
            // Views may only be touched on the main thread, so both the check and the filling move
            // there.
            withContext(Dispatchers.Main) {
                val statusCode = resDetail.element?.body()?.status?.statusCode
                // toString() turns a missing code into "null", so a timeout, an exception, a
                // non-2xx reply (Retrofit's body() is then null) or a body with no status all end
                // in the error dialog.
                if (statusCode.toString() == "000") {
                    fillDetailBill(resDetail)
                } else {
                    dialogError("Failed to get the bill detail. Please try again")
                }
            }
        }
    }

    /**
     * Runs on the main thread, called from loadDetailBill. Each optional amount or text is set
     * only when present, so a missing value leaves the layout's own text in place.
     */
    private inline fun fillDetailBill(resDetail: Ref.ObjectRef<Response<RoomResponse>?>)
    {
        val data = resDetail.element?.body()
        data?.payload?.dataTax?.tax?.let { setTax(it) }
        data?.payload?.dataTax?.service?.let { setService(it) }
        data?.payload?.dataTax?.gross?.let { setTotal(it) }

        data?.payload?.totalDeposite?.let { setTotalDeposite(it) }
        // Only the first transaction supplies balance, cashier and bill number, and get(0) throws on
        // an empty list.
        data?.payload?.transaction?.get(0)?.balance?.let { setBalance(it) }
        data?.payload?.transaction?.get(0)?.cashier?.let { setCashier(it) }
        data?.payload?.transaction?.get(0)?.billNo?.let { setBillNo(it) }
        data?.payload?.alamatKantor?.let { setAddressCompany(it) }
        data?.payload?.billHotel?.let { setBillHotel(it) }
        // The !! throws if the body, payload or totalDeposite is null. Past this line the compiler
        // treats data as non-null, so later lines skip ?. on data.
        Log.e("TAG", "DETAIL Total Deposite: " + data?.payload?.totalDeposite!!)

        txtRoomName.text = data.payload?.room
        // A null poin still renders, as "null Points", because toString() on a null value yields
        // "null".
        txtPoint.text = data.payload?.poin.toString() + " Points"

        // Drop the last two characters of the formatted amount
        var price = setCurrencyFormat(data.payload?.price.toString())
        // Example: a price of 150000 formats as "150,000.00" (with the default locale's
        // separators), loses its trailing "00" and shows as "Rp. 150,000.-".
        price = price?.substring(0, price.length - 2)
        txtPrice.text = "Rp. $price-"

        // Plain text fields take the payload values as they are; a null value leaves the view
        // empty.
        txtReservationNumber.text = data.payload?.reservationNumber

        txtGuestName.text = data.payload?.guestName

        val fmt = SimpleDateFormat("yyyy-MMM-DD")
        val checkinDateL = fmt.parse(data.payload?.checkinDate)
        val checkoutDateL = fmt.parse(data.payload?.checkoutDate)

        var checkInDate = data.payload?.checkinDate
        var checkOutDate = data.payload?.checkoutDate

        // Check-in and check-out are shown exactly as the server's strings.
        txtCheckIn.text = checkInDate
        txtCheckOut.text = checkOutDate

        txtPaymentType.text = data.payload?.paymentType

        txtAddress.text = data.payload?.address

        txtRoomType.text = data.payload?.roomType

        txtBedType.text = data.payload?.bedType

        txtBuildingName.text = data.payload?.buildingName

        txtRoomNumber.text = data.payload?.roomNumber

        // The same trim as the price: a rate of 350000 shows as "Rp. 350,000.-".
        var roomRate = setCurrencyFormat(data.payload?.roomRate.toString())
        roomRate = roomRate?.substring(0, roomRate.length - 2)
        txtRoomRate.text = "Rp. $roomRate-"

        // The whole transaction list goes on, not just the first entry.
        data.payload?.transaction?.let { onGetDataTransactions(it) }

    }

    /**
     * ArrayList(data) copies the list, so later changes to the caller's list do not reach the
     * rows; each call installs a new adapter.
     */
    fun onGetDataTransactions(data: List<TransactionResponse>) {
        rvTransactionBills.adapter = ListTransactionBillAdapter(ArrayList(data))
    }

    /**
     * The Int is turned into text only so that setCurrencyFormat can parse it back as a Double;
     * 12500 shows as "Rp. 12,500.00", with both decimals kept.
     */
    fun setTax(tax: Int) {
        txtTax.text = "Rp. " + setCurrencyFormat(tax.toString())
    }

    fun setService(service: Int) {
        txtService.text = "Rp. " + setCurrencyFormat(service.toString())
    }

    fun setTotal(total: Int) {
        txtTotal.text = "Rp. " + setCurrencyFormat(total.toString())
    }

    fun setTotalDeposite(totalDeposite: Int) {
        txtTotalDeposite.text = "Rp. " + setCurrencyFormat(totalDeposite.toString())
    }

    fun setBalance(balance: Int) {
        txtBalance.text = "Rp. " + setCurrencyFormat(balance.toString())
    }

    fun setCashier(cashier: String) {
        txtCashier.text = cashier
    }

    fun setBillNo(billNo: String) {
        txtBillNo.text = billNo
    }

    fun setAddressCompany(addressCompany: String) {
        txtAddressCompany.text = addressCompany
    }

    /**
     * Unlike the other amounts, this one carries its own label: 900000 shows as "Hotel Bill: Rp.
     * 900,000.00".
     */
    fun setBillHotel(billHotel: Int) {
        txtBillHotel.text = "Hotel Bill: Rp. " + setCurrencyFormat(billHotel.toString())
    }

    /**
     * Two decimals with grouping; amount must parse as a Double, or this throws.
     */
    fun setCurrencyFormat(amount: String): String? {
        // The separators follow the device's default locale, so "1234.5" becomes "1,234.50" in an
        // English locale and may use other symbols elsewhere.
        val decimalFormat = DecimalFormat("###,###,##0.00")
        return decimalFormat.format(amount.toDouble())
    }

    /**
     * Every failure on this screen, whether a bad status, a timeout or an exception, goes through
     * this one dialog.
     */
    fun dialogError(msg: String) {
        dialogSkeletonUI(msg, "Warning")
    }
}
