/*
 * Shows a room booking summary, lists the hotel's extras and sends the booking to the server to
 * get a payment link. onCreate calls init, which reads the saved booking from shared preferences
 * into the labels and the static totals. init then calls loadListExtra, which fetches the extras
 * in a background coroutine and passes them to onGetDataAccomodation on the main thread. The
 * companion holds state shared across calls: loadDataOrderRoom rebuilds the chosen extras and the
 * payment label from the "dataRoomOrder" preferences, and paymentNow later sends those extras with
 * the booking. A "000" reply stores the payment URL in the "room" preferences before
 * PaymentRoomActivity opens.
 */
package com.garlevio.darmoresidence.ui.book.room.detail

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.model.room.PayloadVoucherResponse
import com.garlevio.darmoresidence.ui.adapter.ListAccomodationAdapter
import com.garlevio.darmoresidence.ui.book.room.payment.PaymentRoomActivity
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
import org.json.JSONArray
import org.json.JSONObject

class DetailPemesananActivity : AppCompatActivity(){

    private lateinit var txtTipeHotel: TextView
    private lateinit var txtJumlahKamar: TextView
    private lateinit var txtPeriode: TextView
    private lateinit var txtTotal: TextView
    /**
     * Holds the last non-empty extras list from the server; an empty reply leaves it unchanged.
     */
    private var dataAccomodation: List<PayloadVoucherResponse>? =null
    private lateinit var llNoData: LinearLayout
    private lateinit var btnPayment: RelativeLayout
    private lateinit var btnBack: ImageView

    val api = ApiFactory.apiService
    /**
     * Backing list handed to ListAccomodationAdapter; it is cleared and refilled on each non-empty
     * reply.
     */
    private var listAccomodation = ArrayList<PayloadVoucherResponse>()
    /**
     * Read from the "apiKey" preference in init (default "-") and sent by loadListExtra, so init
     * must set it before that request starts.
     */
    var apiKeyHotel = ""
    private var hotelId = ""

    /**
     * Static state, so it outlives any one instance of this screen and is shared with callers of
     * loadDataOrderRoom.
     */
    companion object{
        private lateinit var myContext: Context
        /**
         * Sum of price times quantity over the stored extras; init resets it to 0, and paymentNow
         * sends it as totalEkstra.
         */
        var totalOrderAccomodation = 0
        /**
         * Parsed from the "totalPembayaran" preference and sent as the booking total.
         */
        var totalPembayaran = 0
        /**
         * Discounted room total from preferences; it is the base that loadDataOrderRoom adds the
         * extras to.
         */
        var totalPembayaranDisc = 0
        /**
         * In this class, these three are only reset to zero by loadDataOrderRoom.
         */
        var totalPrice: Int = 0
        var totalTax: Float = 0.0f
        var totalService: Float = 0.0f
        /**
         * Extras with a nonzero quantity, filled by loadDataOrderRoom and read by paymentNow when
         * it builds the "ekstra" array.
         */
        private val dataOrderAccomodation = ArrayList<PayloadVoucherResponse>()
        /**
         * Kept as a string; loadDataOrderRoom parses it with toInt, which throws
         * NumberFormatException for a non-integer value.
         */
        var totalDiskon = "0"
        /** The open screen's payment label; onDestroy clears it so no closed screen is kept. */
        var txtPayment: TextView? = null

        /**
         * Rebuilds the extras order from the "dataRoomOrder" preferences, which hold dataSize and
         * indexed keys itemId0, itemPrice0, itemQuantity0 and so on. init() must have run first,
         * because myContext is lateinit and throws if it is unset.
         */
        public fun loadDataOrderRoom(){
            Log.e("TAG","loadDataOrderRestaurant")
            dataOrderAccomodation.clear()
            totalPrice = 0
            totalTax = 0.0f
            totalService = 0.0f
            val diskon = totalDiskon.toInt()


            //GET DATA EXTRA
            val preferences = myContext.getSharedPreferences("dataRoomOrder", Context.MODE_PRIVATE)
            // The size is stored as a string and defaults to "0", which makes both loops below
            // skip their bodies.
            var dataSize = preferences.getString("dataSize", "0")?.toInt()
            Log.e("TAG","DetailPemesanan : DATA SIZE : "+ dataSize)
            var itemPrice = 0
            var x = 0
            var y = dataSize!!-1
            // The guard plus the do-while visits indexes 0 through dataSize-1. For example, prices
            // 50000 and 25000 with quantities 1 and 3 give 50000 + 75000 = 125000.
            if (x <= y) {
                do {
                    val harga = preferences.getString("itemPrice"+x,"0")?.toInt()
                    val total = harga?.times(preferences.getString("itemQuantity"+x,"0")?.toInt()!!)
                    itemPrice += total!!
                    x++
                } while (x-1 < y)

            }

            // A second pass over the same indexes builds one entry per stored extra. A missing
            // quantity reads as "0", so that entry is dropped.
            var x1 = 0
            var y1 = dataSize-1
            if (x1 <= y1) {
                do {
                    var dataOrderRestaurant = PayloadVoucherResponse()
                    dataOrderRestaurant.idEkstra = preferences.getString("itemId"+x1,"")
                    dataOrderRestaurant.qtyEkstra = preferences.getString("itemQuantity"+x1,"0")?.toInt()
                    dataOrderRestaurant.harga = preferences.getString("itemPrice"+x1,"0")?.toInt()
                    dataOrderRestaurant.jenisHarga = preferences.getString("itemJenisHarga"+x1,"")
                    if (dataOrderRestaurant.qtyEkstra!=0){
                        dataOrderAccomodation.add(dataOrderRestaurant)
                    }

                    x1++
                } while (x1-1 < y1)

            }


            // Room total after vouchers plus extras. With totalPembayaranDisc 1000000 and itemPrice
            // 125000 this is "1,125,000.00".
            val totalBayar = setCurrencyFormat((totalPembayaranDisc+itemPrice).toString())
            // With no extras, the label shows no amount. Otherwise substring drops the last three
            // characters, which are the ".00" decimals.
            if (itemPrice==0){
                txtPayment?.text = "PAYMENT"
            }else{
                txtPayment?.text = "PAYMENT - Rp. ${totalBayar.substring(0, totalBayar.length - 3)}"
            }
            // Stored for paymentNow's totalEkstra field. With a zero size the loop never ran, so
            // the value is 0 either way.
            totalOrderAccomodation = itemPrice
            if (dataSize==0){
                totalOrderAccomodation=0
            }
        }

        public fun setCurrencyFormat(amount: String): String {
            val double = amount.toDouble()
            val dec = DecimalFormat("###,###,##0.00")
            return "${dec.format(double)}"
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the theme provides no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_detail_pemesanan)

        init()
    }

    /**
     * Order matters here: myContext and txtPayment are set before anything can call
     * loadDataOrderRoom, and apiKeyHotel is read before loadListExtra sends it.
     */
    fun init(){
        // Stored for the companion's loadDataOrderRoom, which has no context of its own. The
        // application context is kept, not this screen, so a closed screen is not held.
        myContext = applicationContext
        llNoData = findViewById(R.id.llNoData)
        txtTipeHotel = findViewById(R.id.txtTipeHotel)
        txtJumlahKamar = findViewById(R.id.txtJumlahKamar)
        txtPeriode = findViewById(R.id.txtPeriode)
        txtTotal = findViewById(R.id.txtTotal)
        txtPayment = findViewById(R.id.txtPayment)
        btnBack = findViewById(R.id.btnBack)
        btnPayment = findViewById(R.id.btnPayment)
        // Calls the base back handling, so the screen closes like a system back press.
        btnBack.setOnClickListener { super.onBackPressed() }

        val recyclerView1: RecyclerView =
            findViewById(R.id.rvAccomodation)
        recyclerView1.setHasFixedSize(true)
        recyclerView1.layoutManager = LinearLayoutManager(this)


        //COLOR
        val preferencesSetting = getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // The stored color has no leading '#', so one is added. The button is only recolored when
        // the value differs from the default, and parseColor throws on a malformed value.
        val primaryColor = preferencesSetting.getString("colorPrimary","FF40C4FF" )
        if (primaryColor != "FF40C4FF") {
            btnPayment.setBackgroundColor(Color.parseColor("#$primaryColor"))
        }
        btnPayment.setOnClickListener {
            paymentNow()
        }


        //GET PREFERENCES DETAIL PEMESANAN
        val preferences = getSharedPreferences("DetailPemesananRoom", Context.MODE_PRIVATE)
        txtTipeHotel.text = preferences.getString("tipe","-")
        txtJumlahKamar.text = preferences.getString("jumlahKamar","-") + " Room"
        txtPeriode.text = preferences.getString("periode","-")
        // The label shows the discounted total from preferences, while totalPembayaran keeps the
        // undiscounted figure that paymentNow sends.
        txtTotal.text = setCurrencyFormat(preferences.getString("totalPembayaranDisc","0").toString())
        totalPembayaran = preferences.getString("totalPembayaran","0")!!.toInt()
        totalPembayaranDisc = preferences.getString("totalPembayaranDisc","0")!!.toInt()
        // Clears any extras total left in the static field by an earlier screen until
        // loadDataOrderRoom recomputes it.
        totalOrderAccomodation = 0
        apiKeyHotel = preferences.getString("apiKey","-").toString()
        hotelId = preferences.getString("hotelId","-").toString()
        Log.e("TAG","DATA HOTEL ID : "+hotelId)

        loadListExtra()
    }

    override fun onDestroy() {
        txtPayment = null
        super.onDestroy()
    }

    /**
     * Builds {session:{userId,timestamp}, payload:{hotelId, booking, voucher, bookingDetail and,
     * when extras exist, ekstra and totalEkstra}} and posts it with the stored access token.
     */
    fun paymentNow(){

        //DATA SESSION
        var session = JSONObject()

        //GET USER LOGIN
        val userLogin = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = userLogin.getString("accessToken", " ")
        val userId = userLogin.getString("userId","-")

        //GET BOOK ROOM DETAIL
        val bookDetailPrefs = getSharedPreferences("bookingRoomDetail", Context.MODE_PRIVATE)

        //GET TIMESTAMP
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val timeStamp = formatter.format(Instant.now())
        session.put("userId",userId)
        session.put("timestamp",timeStamp)


        var booking = JSONObject()
        booking.put("orderName",bookDetailPrefs.getString("orderName", " "))
        booking.put("orderEmail",bookDetailPrefs.getString("orderEmail", " "))
        booking.put("orderAddress",bookDetailPrefs.getString("orderAddress", " "))
        booking.put("orderTelp",bookDetailPrefs.getString("orderTelp", " "))
        booking.put("qtyPerson",bookDetailPrefs.getString("qtyPerson", " "))
        booking.put("qtyRoom",bookDetailPrefs.getString("qtyRoom", " "))
        booking.put("checkinDate",bookDetailPrefs.getString("checkinDate", " "))
        booking.put("checkoutDate",bookDetailPrefs.getString("checkoutDate", " "))
        booking.put("total",totalPembayaran)

        var bookingDetail = JSONObject()
        bookingDetail.put("roomId",bookDetailPrefs.getString("roomId", " "))
        bookingDetail.put("price",bookDetailPrefs.getString("price", " "))
        bookingDetail.put("room",bookDetailPrefs.getString("room", " "))
        bookingDetail.put("dataSoc",bookDetailPrefs.getString("dataSoc", " "))

        val discCode = bookDetailPrefs.getString("discCode","");
        val discCode2 = bookDetailPrefs.getString("discCode2","");

        // The array always has at least one entry: the first code, or "-" when it is empty. The
        // second code is added only when set, so an empty first code with a second code "X" yields
        // [{"discCode":"-"},{"discCode":"X"}].
        val discArray = JSONArray()
        val voucher = JSONObject()
        val voucher2 = JSONObject()
        if (!discCode.isNullOrEmpty()){
            voucher.put("discCode",discCode)
            discArray.put(voucher)
        }else{
            voucher.put("discCode","-")
            discArray.put(voucher)
        }

        if (!discCode2.isNullOrEmpty()){
            voucher2.put("discCode",discCode2)
            discArray.put(voucher2)
        }



        //DATA EXTRA
        val order = JSONArray()
        val preferences = getSharedPreferences("dataRoomOrder", Context.MODE_PRIVATE)
        // The stored size decides whether extras are sent, but their contents come from the static
        // list that loadDataOrderRoom filled.
        val dataSize = preferences.getString("dataSize", "0")!!.toInt()
        var x1 = 0
        if (dataSize != 0) {
            // x1 runs alongside forEach, so get(x1) is the current element.
            dataOrderAccomodation.forEach {
                val jsonObject = JSONObject()
                jsonObject.put("idEkstra",dataOrderAccomodation.get(x1).idEkstra)
                jsonObject.put("harga",dataOrderAccomodation.get(x1).harga)
                jsonObject.put("qtyEkstra",dataOrderAccomodation.get(x1).qtyEkstra)
                jsonObject.put("jenisHarga",dataOrderAccomodation.get(x1).jenisHarga)
                order.put(jsonObject)
                x1++
            }

        }

        var payload = JSONObject()
        payload.put("hotelId",hotelId)
        payload.put("booking",booking)
        payload.put("voucher",discArray)
        // ekstra and totalEkstra are present only when the stored size is nonzero; otherwise the
        // payload carries just the booking parts.
        payload.put("bookingDetail",bookingDetail); if (dataSize!=0){
            payload.put("ekstra",order)
            payload.put("totalEkstra",totalOrderAccomodation)
        }

        var paramData = JSONObject()
        paramData.put("session",session)
        paramData.put("payload",payload)

        val dataBody = paramData.toString().toRequestBody("application/json".toMediaTypeOrNull())
        // The request runs on the IO dispatcher; each UI step switches back to Main.
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }

            // Gives up after 100 seconds. A timeout or a thrown exception both give a null
            // response, which turns the status into "null" and reaches the error branch.
            val response = withTimeoutOrNull(100_000) {
                try {
                    api.BookingData(accessToken.toString(), dataBody)
                } catch (e: Exception) {
                    Log.d(TAG, "catch loadRoomAvailable: " + e.message)
                    null
                }
            }

            val statusCode = response?.body()?.status?.statusCode
            Log.e("TAG","Status Code : "+statusCode.toString())
            when (statusCode.toString()) {
                "000" -> {
                    // commit writes synchronously, so the URL is saved before PaymentRoomActivity
                    // starts and reads it.
                    withContext(Dispatchers.Main) {
                        val payment = applicationContext.getSharedPreferences("room", Context.MODE_PRIVATE).edit()
                        payment.putString("urlPayment",response?.body()?.payload?.webviewPayment.toString())
                        payment.commit()
                        goToPayment()
                    }

                }
                else -> {
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to create order payment. Please try again")
                    }
                }
            }
        }

    }

    /**
     * Opens the payment screen on top of this one without finishing it, so back returns here.
     */
    fun goToPayment(){
        startActivity(Intent(this, PaymentRoomActivity::class.java))
    }



    /**
     * Same request pattern as paymentNow: "000" fills the list, "001" is ignored, and any other
     * status, a timeout or an exception shows an error dialog.
     */
    fun loadListExtra(){
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {

            }

            val response = withTimeoutOrNull(100_000) {
                try {
                    api.loadAccomodation(apiKeyHotel)
                } catch (e: Exception) {
                    Log.d(TAG, "catch getNotificationList: " + e.message)
                    null
                }
            }

            val statusCode = response?.body()?.status?.statusCode
            when (statusCode.toString()) {
                "000" -> {
                    withContext(Dispatchers.Main) {
                        // A null payload on a "000" reply leaves the screen unchanged.
                        response?.body()?.payload?.let { onGetDataAccomodation(it) }
                    }

                }
                // status "001" needs no action
                "001" -> {}
                else -> {
                    withContext(Dispatchers.Main) {
                        dialogError("Failed to get accomodation list. Please try again")
                    }
                }
            }
        }
    }

    /**
     * An empty list only shows the no-data view, leaving any earlier adapter in place. A non-empty
     * list replaces the contents and attaches a new adapter.
     */
    fun onGetDataAccomodation(data:List<PayloadVoucherResponse>){
        if (data.isEmpty()){
            llNoData.visibility = View.VISIBLE
        }else{
            dataAccomodation = data
            listAccomodation.clear()
            listAccomodation.addAll(data)
            val adapter = ListAccomodationAdapter(listAccomodation)
            findViewById<RecyclerView>(R.id.rvAccomodation).adapter = adapter
            adapter.setOnItemClickCallback(object : ListAccomodationAdapter.OnItemClickCallback {
                override fun onItemClicked(dataList: PayloadVoucherResponse) {
                }
            })
            llNoData.visibility = View.GONE
        }
    }

    /**
     * Shows a dialog with a "Success" title whose OK button only dismisses it.
     */
    fun dialogSuccess(msg: String){
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Success" )
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK")
        { dialog, which -> dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    fun dialogError(msg: String){
        // A request may fail after the guest has left the screen; a closed screen shows nothing.
        if (isFinishing || isDestroyed) return
        // Shows a dialog with a "Warning" title; OK dismisses it and does not retry the request.
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle("Warning" )
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK")
        { dialog, which -> dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

}
