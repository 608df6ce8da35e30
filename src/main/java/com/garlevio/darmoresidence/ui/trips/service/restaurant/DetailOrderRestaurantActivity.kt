/*
 * Shows the checkout summary for a room-service restaurant cart, works out subtotal, voucher
 * discount, service charge and tax, and posts the order to the hotel API. The cart is not passed
 * in; it lives in SharedPreferences. "dataCartOrder" holds the restaurant count under
 * "dataSizeCart", and each "dataRestoOrder<i>" file holds "dataSize" plus indexed item keys such
 * as "itemPrice<j>" and "itemQuantity<j>". loadTotalSubAllResto sums the grand subtotal, which
 * loadDataOrder then uses to spread a fixed voucher across items while it rebuilds the list and
 * the on-screen totals. Voucher values are reread from "detailVoucherResto" in onResume.
 * createOrderMultiple builds one payload entry per restaurant, and on success goToPayNow passes
 * the returned checkout URL on to the payment screen.
 */
package com.garlevio.darmoresidence.ui.trips.service.restaurant

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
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
import com.garlevio.darmoresidence.model.SessionResponse
import com.garlevio.darmoresidence.model.detailresto.ItemDetailRestoResponse
import com.garlevio.darmoresidence.model.room.RoomRequest
import com.garlevio.darmoresidence.ui.adapter.ListDetailRestoItemAdapter
import com.google.gson.Gson
import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Totals live in mutable fields that loadTotalSubAllResto, loadDataOrder and createOrderMultiple
 * each reset and refill, so the fields hold whatever the most recent of these calls left behind.
 */
class DetailOrderRestaurantActivity : AppCompatActivity() {

    private lateinit var btnAddMore: RelativeLayout
    private lateinit var btnVoucher: RelativeLayout
    private lateinit var tvComplete1: TextView
    private lateinit var tvComplete2: TextView
    private lateinit var txtPayNow: TextView
    private lateinit var btnPayNow: RelativeLayout
    private lateinit var llDiscount: LinearLayout
    private lateinit var txtVoucherName: TextView
    private lateinit var txtDiskon: TextView
    private lateinit var txtTotal: TextView
    private lateinit var txtSubtotal: TextView
    private lateinit var txtTotalTax: TextView
    private lateinit var txtTotalService: TextView
    private lateinit var txtDeliveryContact: EditText

    /**
     * Retrofit service that both order-creation methods call, with apiKeyHotel and the access
     * token as their first two arguments.
     */
    private val api = ApiFactory.apiService
    /**
     * Backing list for the RecyclerView adapter. loadDataOrder and createOrderMultiple clear it
     * and refill it with items whose quantity is not 0, and createOrder serializes it.
     */
    private val data = ArrayList<ItemDetailRestoResponse>()
    /**
     * Sum of price × quantity for every item, before discount, service and tax are applied.
     */
    var totalPrice = 0
    var idRoom: String = ""
    var idNumber: String = ""
    var roomNumber: String = ""
    var totalTax = 0.0
    var totalService = 0.0
    var restoCode: String = ""
    /**
     * Voucher amount kept as text and parsed with toInt, so it must hold integer text. The value
     * "0" means no voucher: it hides the discount row and leaves the voucher fields out of the
     * payload.
     */
    var totalDiskon: String = "0"
    /**
     * Grand subtotal across every restaurant file. It is the denominator that turns a fixed-amount
     * voucher into a per-item fraction.
     */
    var totalSubtotalAllResto = 0

    /**
     * Together with tipeDiskon, this describes the voucher: "%" makes nominalDiskon a percentage,
     * and any other type treats it as an amount.
     */
    var nominalDiskon: String = ""
    var tipeDiskon: String = ""

    /**
     * Sent as "voucherCode" only when totalDiskon is not "0".
     */
    var voucherCode: String = "-"
    /**
     * These three hotel values come from "detailHotelService" and default to "-" when the keys are
     * absent.
     */
    var hotelId: String? = ""
    var apiKeyHotel: String? = ""
    var hotelName: String? = ""


    @SuppressLint("MissingInflatedId", "ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity's theme supplies no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_detail_order_restaurant)

        (findViewById<View>(R.id.btnBack) as ImageView).setOnClickListener {
            super.onBackPressed()
        }
        // init looks views up with findViewById, so it has to run after setContentView.
        init()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Reads the stored context, binds views, applies the configured colour, draws the first totals
     * and wires every button.
     */
    fun init() {
        findViewById<RecyclerView>(R.id.rvDetailItem).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvDetailItem).layoutManager = LinearLayoutManager(this)

        val sp = this.getSharedPreferences(
            "detailHotelService",
            MODE_PRIVATE
        )
        hotelId = sp.getString("hotelId", "-")
        hotelName = sp.getString("hotelName", "-")
        apiKeyHotel = sp.getString("apiKeyHotel", "-")

        // Room identifiers for the payload. idNumber and roomNumber go into each room object,
        // while idRoom is read here only for logging.
        val sharedPref = this.getSharedPreferences(
            "dataRoom",
            MODE_PRIVATE
        )

        idRoom = sharedPref.getString("id", "").toString()
        idNumber = sharedPref.getString("idNumber", "").toString()
        roomNumber = sharedPref.getString("roomNumber", "").toString()
        Log.e("TAG", "ID NUMBER : " + idRoom)
        Log.e("TAG", "ROOM NUMBER : " + roomNumber)
        val spResto = getSharedPreferences(
            "restoCode",
            MODE_PRIVATE
        )

        // Read only by createOrder. createOrderMultiple takes each restaurant's code from
        // "restoCode<index>" in "dataCartOrder" instead.
        restoCode = spResto.getString("code", "").toString()

        tvComplete1 = findViewById(R.id.tvComplete1)
        tvComplete2 = findViewById(R.id.tvComplete2)
        txtPayNow = findViewById(R.id.txtPayNow)
        btnPayNow = findViewById(R.id.btnPayNow)
        btnAddMore = findViewById(R.id.btnAddMore)
        btnVoucher = findViewById(R.id.btnVoucher)
        llDiscount = findViewById(R.id.llDiscount)
        txtVoucherName = findViewById(R.id.txtVoucherName)
        txtDiskon = findViewById(R.id.txtDiskon)
        txtTotal = findViewById(R.id.txtTotal)
        txtSubtotal = findViewById(R.id.txtSubtotal)
        txtTotalTax = findViewById(R.id.txtTotalTax)
        txtTotalService = findViewById(R.id.txtTotalService)
        txtDeliveryContact = findViewById(R.id.txtDeliveryContact)


        val sharedPreferencesColor = getSharedPreferences(
            "mobileConfig",
            MODE_PRIVATE
        )
        // The stored colour has no leading "#", so one is prepended before Color.parseColor, which
        // throws IllegalArgumentException on malformed text. When the stored value equals the
        // default, the layout's own background is kept.
        val defaultColor = "FF40C4FF"
        val colorConfig = sharedPreferencesColor.getString("colorPrimary", defaultColor)
        if (colorConfig != defaultColor) {
            btnPayNow.setBackgroundColor(Color.parseColor("#" + colorConfig))
        }

        // loadDataOrder fills data and the totals first, then onGetDataDetailResto attaches an
        // adapter built on that list.
        loadDataOrder()
        onGetDataDetailResto()

        tvComplete1.setOnClickListener {
            // The first suggestion is copied with ". Terimakasih" appended, while the second is
            // copied unchanged.
            txtDeliveryContact.setText("${tvComplete1.getText()}. Terimakasih")
        }
        tvComplete2.setOnClickListener {
            txtDeliveryContact.setText(tvComplete2.getText())
        }
        btnAddMore.setOnClickListener {
            // Returns to the previous screen so more items can be added; the cart files keep their
            // contents.
            super.onBackPressed()
        }

        btnVoucher.setOnClickListener {
            val sp = this.getSharedPreferences(
                "detailVoucherResto",
                MODE_PRIVATE
            )

            val editor: SharedPreferences.Editor = sp.edit()
            // Hands the undiscounted subtotal to the voucher screen. commit writes synchronously,
            // so the value is stored before VoucherActivity starts.
            editor.putString("total", totalPrice.toString())
            editor.commit()
            goToVoucher()
        }

        btnPayNow.setOnClickListener {
            // An empty delivery field stops the order before any total is recomputed or request
            // built.
            if (txtDeliveryContact.getText().length == 0) {
                dialogError("Please Add Delivery Information")
            } else {
                val sharedPref = this.getSharedPreferences(
                    "userLogin",
                    MODE_PRIVATE
                )
                // Missing token or userId default to a single space rather than null.
                val token: String? = sharedPref.getString("accessToken", " ")
                val userId = sharedPref.getString("userId", " ")

                // Timestamp in "yyyy-MM-dd HH:mm:ss" form, taken in UTC rather than device local
                // time.
                val timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    .withZone(ZoneOffset.UTC)
                    .format(Instant.now())

                val sessionRequest = SessionResponse()
                sessionRequest.userId = userId
                sessionRequest.timestamp = timestamp

                // Only the session of this request is read by createOrderMultiple.
                val request = RoomRequest()
                request.session = sessionRequest

                // Recomputes totalPrice from the stored cart so the zero check sees current
                // quantities. Zero means the cart is empty or every line has quantity or price 0.
                loadDataOrder()
                if (totalPrice == 0) {
                    dialogError("Please Add More Quantity of Items")
                } else {
                    createOrderMultiple(request, token.toString())
                }
            }
        }
    }

    fun setCurrencyFormat(amount: String): String {
        val formatter = DecimalFormat("###,###,##0.00")
        return formatter.format(amount.toDouble())
    }


    /**
     * Also runs right after onCreate, so on first display the totals are computed twice. Voucher
     * values reread here replace whatever the previous screen left in memory.
     */
    override fun onResume() {
        super.onResume()
        val sp = this.getSharedPreferences("detailVoucherResto", Context.MODE_PRIVATE)
        voucherCode = sp.getString("voucherCode", "-").toString()
        totalDiskon = sp.getString("totalDiskon", "0").toString()
        nominalDiskon = sp.getString("nominalDiskon", "0").toString()
        tipeDiskon = sp.getString("tipeDiskon", "0").toString()

        // Formatted from the stored voucher amount before the totals are recomputed.
        val text = setCurrencyFormat(totalDiskon)
        data.clear()
        // This fresh adapter has no click callback. onGetDataDetailResto replaces it straight
        // after with one that has the callback, while loadDataOrder refills data.
        val listDetailRestoAdapter = ListDetailRestoItemAdapter(data)

        findViewById<RecyclerView>(R.id.rvDetailItem).adapter = listDetailRestoAdapter

        loadDataOrder()
        onGetDataDetailResto()
        // Plain text comparison, so only the exact string "0" hides the row. With a voucher of
        // "25000" the row shows "Rp. 25,000".
        if (totalDiskon == "0") {
            llDiscount.visibility = View.GONE
        } else {
            txtVoucherName.text = "Discount"
            txtDiskon.text = "Rp. " + text.substring(0, text.length - 3)
            llDiscount.visibility = View.VISIBLE
        }
    }

    fun goToVoucher() {
        startActivity(Intent(this, VoucherActivity::class.java))
    }

    /**
     * Creates a new adapter on the shared list every time it is called and registers the click
     * callback. When the callback fires, totals are rebuilt from the stored cart files, not from
     * the item passed in.
     */
    fun onGetDataDetailResto() {

        val listDetailRestoAdapter = ListDetailRestoItemAdapter(data)

        findViewById<RecyclerView>(R.id.rvDetailItem).adapter = listDetailRestoAdapter

        listDetailRestoAdapter.setOnItemClickCallback(object :
            ListDetailRestoItemAdapter.OnItemClickCallback {
            override fun onItemClicked(item: ItemDetailRestoResponse?) {
                if (item != null) {
                    Log.e("TAG", "DOR - onGetDataDetailResto")
                    // Any change made through the list drops the applied voucher and recomputes
                    // the totals without it.
                    getSharedPreferences("detailVoucherResto", MODE_PRIVATE).edit().clear().commit()
                    totalDiskon = "0"
                    nominalDiskon = "0"
                    tipeDiskon = "0"
                    // loadDataOrder never touches llDiscount, so the row is hidden here directly.
                    llDiscount.visibility = View.GONE
                    loadDataOrder()
                }
            }
        })
    }


    /**
     * Sums price × quantity over every restaurant file into totalSubtotalAllResto. For example,
     * files holding 10000×2 and 5000×1 give 25000. It also clears data and resets totalPrice, tax
     * and service.
     */
    fun loadTotalSubAllResto() {
        data.clear()
        totalPrice = 0

        totalSubtotalAllResto = 0
        totalTax = 0.0
        totalService = 0.0
        var totalSubtotalItem: Int
        val discount = totalDiskon.toInt()

        val spTotalCart = getSharedPreferences(
            "dataCartOrder",
            MODE_PRIVATE
        )
        // A missing restaurant count defaults to "1".
        val totalSizeCart = spTotalCart.getString("dataSizeCart", "1")!!.toInt()

        Log.e("TAG", "total Size Cart : " + totalSizeCart)

        // Inclusive range: a count of 2 visits files 0, 1 and 2. A file without "dataSize" adds 0
        // because the inner range 0..-1 is empty.
        for (i in 0..totalSizeCart) {
            var totalSubtotal = 0
            val spHotel = getSharedPreferences(
                "dataRestoOrder" + i,
                MODE_PRIVATE
            )
            val dataSize = spHotel.getString("dataSize", "0")!!.toInt()

            for (j in 0..dataSize - 1) {
                // Both values are parsed as Int, so decimal or empty text under these keys throws
                // NumberFormatException.
                totalSubtotalItem = spHotel.getString("itemPrice" + j, "0")!!
                    .toInt() * spHotel.getString("itemQuantity" + j, "0")!!.toInt()
                totalSubtotal += totalSubtotalItem
            }

            Log.e("TAG", "loadDataOrder -  totalDiskon: " + totalDiskon)
            Log.e("TAG", "loadDataOrder -  totalSubtotal: " + totalSubtotal)
            totalSubtotalAllResto += totalSubtotal
        }
    }

    /**
     * For each restaurant file, takes a discount fraction, reduces each line by it, adds service
     * on the reduced amount and tax on reduced amount plus service, then accumulates totals and
     * rewrites the views. Since the views are rewritten inside the outer loop, the screen ends up
     * showing the running totals after the last file.
     */
    fun loadDataOrder() {
        var discountItem = 0.0

        data.clear()
        totalPrice = 0

        // Must come first because the fixed-amount fraction divides by the grand subtotal it
        // produces.
        loadTotalSubAllResto()

        totalTax = 0.0
        totalService = 0.0
        var totalSubtotalItem: Int
        // toInt requires totalDiskon to hold integer text; "1500.5" would throw
        // NumberFormatException here.
        val discount = totalDiskon.toInt()

        val spTotalCart = getSharedPreferences(
            "dataCartOrder",
            MODE_PRIVATE
        )
        val totalSizeCart = spTotalCart.getString("dataSizeCart", "1")!!.toInt()

        Log.e("TAG", "total Size Cart : " + totalSizeCart)

        for (i in 0..totalSizeCart) {
            var totalSubtotal = 0
            val spHotel = getSharedPreferences(
                "dataRestoOrder" + i,
                MODE_PRIVATE
            )
            val dataSize = spHotel.getString("dataSize", "0")!!.toInt()

            for (j in 0..dataSize - 1) {
                totalSubtotalItem = spHotel.getString("itemPrice" + j, "0")!!
                    .toInt() * spHotel.getString("itemQuantity" + j, "0")!!.toInt()
                totalSubtotal += totalSubtotalItem
            }

            Log.e("TAG", "loadDataOrder -  totalDiskon: " + totalDiskon)
            Log.e("TAG", "loadDataOrder -  totalSubtotal: " + totalSubtotal)
            Log.e("TAG", "loadDataOrder -  totalSubtotalAllResto: " + totalSubtotalAllResto)


            // Share of the discount applied to each unit of item price
            if (tipeDiskon == "%") {
                // The subtotal factors cancel, so a nominal "10" gives 0.1 for any non-zero
                // subtotal. For a file whose subtotal is 0 the result is 0.0/0, which is NaN; that
                // is why the service and tax values are checked for NaN below.
                discountItem = (nominalDiskon.toDouble() / 100) * totalSubtotal / totalSubtotal
            } else {
                // Fixed voucher as a fraction of the grand subtotal: 25000 / 250000 = 0.1, so
                // every line in every file loses the same proportion.
                discountItem = totalDiskon.toDouble() / totalSubtotalAllResto
            }
            Log.e("TAG", "DETAIL DATA SIZE : " + dataSize)
            Log.e("TAG", "loadDataOrder - discountItem : " + discountItem)

            for (k in 0..dataSize - 1) {
                val items = ItemDetailRestoResponse()

                val itemPrice = spHotel.getString("itemPrice" + k, "0")!!
                    .toInt() * spHotel.getString("itemQuantity" + k, "0")!!.toInt()
                // The line amount reduced by the fraction, for example 20000 × (1 − 0.1) = 18000.
                val discountNominalItem = itemPrice - (discountItem * itemPrice.toDouble())
                Log.e("TAG", "loadDataOrder - discountNominalItem : " + discountNominalItem)

                // Service is charged on the reduced amount, for example 18000 × 5% = 900.
                // Double.toString yields "NaN" for NaN, which is what the text check below relies
                // on.
                var itemService =
                    discountNominalItem * (spHotel.getString("itemService" + k, "0")!!
                        .toDouble() / 100)
                if (itemService.toString() == "NaN") {
                    itemService = 0.0
                }
                Log.e(
                    "TAG",
                    "loadDataOrder - itemService : " + spHotel.getString("itemService" + k, "0")
                )
                val serviceValue = itemService

                // Tax is charged on the reduced amount plus service, for example (18000 + 900) ×
                // 10% = 1890.
                val newDiscountNominalItem = discountNominalItem + itemService

                var taxValue =
                    newDiscountNominalItem * (spHotel.getString("itemTax" + k, "0")!!
                        .toDouble() / 100)
                if (taxValue.toString() == "NaN") {
                    taxValue = 0.0
                }

                items.id = spHotel.getString("itemId" + k, "")
                items.price = spHotel.getString("itemPrice" + k, "0")?.toInt()
                items.quantity = spHotel.getString("itemQuantity" + k, "0")?.toInt()
                items.specifications = spHotel.getString("itemSpecifications" + k, "")
                items.modifiers = spHotel.getString("itemModifiers" + k, "")
                items.name = spHotel.getString("itemName" + k, "")
                items.photos = spHotel.getString("itemPhoto" + k, "")
                items.index = spHotel.getString("itemIndex" + k, "")?.toInt()
                items.tax = spHotel.getString("itemTax" + k, "")?.toDouble()
                items.taxId = spHotel.getString("itemTaxId" + k, "")?.toInt()
                // Truncated to Int for the item (1890.7 becomes 1890), while totalTax below keeps
                // the fraction.
                items.taxValue = taxValue.toInt()
                items.service = spHotel.getString("itemService" + k, "")?.toDouble()
                items.serviceId = spHotel.getString("itemServiceId" + k, "")?.toInt()
                items.serviceValue = serviceValue

                // Zero-quantity items are kept out of the list. Their line amount, service and tax
                // are all 0, so adding them to the totals changes nothing.
                if (items.quantity != 0) {
                    data.add(items)
                }

                totalPrice += itemPrice
                totalTax += taxValue
                totalService += serviceValue
            }
            Log.e("TAG", "loadDataOrder - totalTax : " + totalTax)
            Log.e("TAG", "loadDataOrder - totalService : " + totalService)


            val subtotal = setCurrencyFormat(totalPrice.toString())
            val serviceString = setCurrencyFormat(totalService.toString())
            val taxString = setCurrencyFormat(totalTax.toString())

            // The stored voucher amount is subtracted once from the raw subtotal. With a 20000
            // line and a 2000 voucher on a 20000 grand subtotal: 20000 − 2000 + 1890 + 900 =
            // 20790.
            val totalBayar = (totalPrice - totalDiskon.toInt()) + totalTax + totalService

            val totalString = setCurrencyFormat(totalBayar.toString())

            Log.e("TAG", "loadDataOrder -  totalBayar: " + totalBayar)

            // Cutting three characters relies on the two-decimal pattern, so "1,890.00" becomes
            // "1,890".
            txtTotalTax.text = "Rp. " + taxString.substring(0, taxString.length - 3)
            txtTotalService.text = "Rp. " + serviceString.substring(0, serviceString.length - 3)
            txtSubtotal.text = "Rp. " + subtotal.substring(0, subtotal.length - 3)
            txtTotal.text = "Rp. " + totalString.substring(0, totalString.length - 3)

            // A total below 1 formats as "Rp. 0", so the button then shows "0 Items" instead of an
            // amount.
            if (txtTotal.text != "Rp. " && txtTotal.text != "Rp. 0") {
                txtPayNow.text = "PAY NOW | " + txtTotal.text
            } else {
                txtPayNow.text = "PAY NOW | 0 Items"
            }
        }
    }

    /**
     * Stores the checkout URL under "webView" in "paynowDetail", then opens the payment screen.
     * commit writes synchronously, so the URL is saved before that activity starts.
     */
    fun goToPayNow(webView: String) {
        val sp = this.getSharedPreferences(
            "paynowDetail",
            MODE_PRIVATE
        )

        val editor: SharedPreferences.Editor = sp.edit()
        editor.putString("webView", webView)
        editor.commit()

        startActivity(Intent(this, PayNowDetailRestoActivity::class.java))
    }

    /**
     * Builds one payload entry per restaurant, holding its items, price block, delivery text,
     * restaurant code and room details, and posts them as one array. totalPrice, totalTax,
     * totalService and data are reset per restaurant, so afterwards they hold the last
     * restaurant's values.
     */
    fun createOrderMultiple(room: RoomRequest, accessToken: String) {
        val sessionJson = JSONObject()
        sessionJson.put("userId", room.session?.userId)
        sessionJson.put("timestamp", room.session?.timestamp)
        val spTotalCart = getSharedPreferences(
            "dataCartOrder",
            MODE_PRIVATE
        )

        val totalSizeCart = spTotalCart.getString("dataSizeCart", "1")!!.toInt()
        Log.e("TAG", "createOrderMultiple - totalSubtotalAllResto : " + totalSubtotalAllResto)
        data.clear()

        val discount = totalDiskon.toInt()

        val dataItemCarts = JSONArray()
        // Reads files "dataRestoOrder1" through "dataRestoOrderN", where N is the stored count.
        for (restoIndex in 1..totalSizeCart) {
            totalTax = 0.0
            totalService = 0.0
            totalPrice = 0
            var discountItem: Double

            // Reread on every pass, so a voucher cleared through the list callback is seen here as
            // "0".
            totalDiskon = getSharedPreferences(
                "detailVoucherResto",
                MODE_PRIVATE
            ).getString("totalDiskon", "0").toString()

            // Set only when an item with quantity above 0 is added. A restaurant without such
            // items is left out of the payload.
            var status = false

            val dataObj = JSONObject()

            val dataItems = JSONArray()

            Log.e("TAG", "DetailOrderRestoActivity - restoCode : " + spTotalCart.getString("restoCode" + restoIndex, "-"))
            var totalSubtotal = 0
            var totalSubtotalItem: Int

            val spHotel = getSharedPreferences(
                "dataRestoOrder" + restoIndex,
                MODE_PRIVATE
            )
            val dataSize = spHotel.getString("dataSize", "0")!!.toInt()

            for (i in 0..dataSize - 1) {
                totalSubtotalItem = spHotel.getString("itemPrice" + i, "0")!!
                    .toInt() * spHotel.getString("itemQuantity" + i, "0")!!.toInt()
                totalSubtotal += totalSubtotalItem
            }

            Log.e("TAG", "loadDataOrder -  totalDiskon: " + totalDiskon)
            Log.e("TAG", "loadDataOrder -  totalSubtotal: " + totalSubtotal)
            if (tipeDiskon == "%") {
                discountItem = (nominalDiskon.toDouble() / 100) * totalSubtotal / totalSubtotal
            } else {
                // Here the fixed fraction comes from nominalDiskon, whereas loadDataOrder uses
                // totalDiskon. For example, 30000 over a grand subtotal of 300000 gives 0.1.
                discountItem = nominalDiskon.toDouble() / totalSubtotalAllResto
            }

            // Discount amount for this restaurant's subtotal
            val discountSubtotal = discountItem * totalSubtotal
            Log.e("TAG", "DETAIL DATA SIZE : " + dataSize)
            Log.e("TAG", "loadDataOrder - discountItem : " + discountItem)

            for (k in 0..dataSize - 1) {
                val items = ItemDetailRestoResponse()

                // Discount share, service and tax are computed the same way as in loadDataOrder,
                // so item values and totals match the screen for the same stored data.
                val itemPrice = spHotel.getString("itemPrice" + k, "0")!!
                    .toInt() * spHotel.getString("itemQuantity" + k, "0")!!.toInt()
                val discountNominalItem = itemPrice - (discountItem * itemPrice.toDouble())
                Log.e("TAG", "loadDataOrder - discountNominalItem : " + discountNominalItem)
                var itemService =
                    discountNominalItem * (spHotel.getString("itemService" + k, "0")!!
                        .toDouble() / 100)
                if (itemService.toString() == "NaN") {
                    itemService = 0.0
                }
                val serviceValue = itemService

                val newDiscountNominalItem = discountNominalItem + itemService

                var taxValue =
                    newDiscountNominalItem * (spHotel.getString("itemTax" + k, "0")!!
                        .toDouble() / 100)
                Log.e("TAG", "loadDataOrder - taxValue : " + taxValue)
                if (taxValue.toString() == "NaN") {
                    taxValue = 0.0
                }

                Log.e(
                    "TAG",
                    "createOrderMultiple - serviceValue : " + serviceValue
                )
                Log.e("TAG", "createOrderMultiple - taxValue : " + taxValue)

                items.id = spHotel.getString("itemId" + k, "")
                items.price = spHotel.getString("itemPrice" + k, "0")?.toInt()
                items.quantity = spHotel.getString("itemQuantity" + k, "0")?.toInt()
                items.specifications = spHotel.getString("itemSpecifications" + k, "")
                items.modifiers = spHotel.getString("itemModifiers" + k, "")
                items.name = spHotel.getString("itemName" + k, "")
                items.photos = spHotel.getString("itemPhoto" + k, "")
                items.index = spHotel.getString("itemIndex" + k, "")?.toInt()
                items.tax = spHotel.getString("itemTax" + k, "")?.toDouble()
                items.taxId = spHotel.getString("itemTaxId" + k, "")?.toInt()
                items.taxValue = taxValue.toInt()
                items.service = spHotel.getString("itemService" + k, "")?.toDouble()
                items.serviceId = spHotel.getString("itemServiceId" + k, "")?.toInt()
                items.serviceValue = serviceValue

                if (items.quantity != 0) {
                    data.add(items)
                }

                totalPrice += itemPrice
                totalTax += taxValue
                totalService += serviceValue

                val itemDis = JSONObject()
                itemDis.put("id", spHotel.getString("itemId" + k, "0"))
                itemDis.put("price", spHotel.getString("itemPrice" + k, "0")?.toInt())
                itemDis.put("quantity", spHotel.getString("itemQuantity" + k, "0")?.toInt())
                itemDis.put(
                    "specifications",
                    spHotel.getString("itemSpecifications" + k, "-")
                )
                itemDis.put("modifiers", spHotel.getString("itemModifiers" + k, "-"))
                itemDis.put("urlImage", spHotel.getString("itemPhoto" + k, "-"))
                itemDis.put("name", spHotel.getString("itemName" + k, "-"))
                itemDis.put("tax", spHotel.getString("itemTax" + k, "0")?.toDouble())
                itemDis.put("taxId", spHotel.getString("itemTaxId" + k, "0")?.toInt())
                // Per-unit tax uses integer division after truncation: 1890.6 becomes 1890, and
                // over quantity 3 that is 630. coerceAtLeast(1) avoids the ArithmeticException
                // that dividing by a zero quantity would raise.
                itemDis.put(
                    "taxValue",
                    taxValue.toInt() / (spHotel.getString("itemQuantity" + k, "0")!!.toInt()).coerceAtLeast(1)
                )
                itemDis.put("service", spHotel.getString("itemService" + k, "0")?.toDouble())
                itemDis.put("serviceId", spHotel.getString("itemServiceId" + k, "0")?.toInt())

                if (serviceValue.toString() == "NaN") {
                    itemDis.put(
                        "serviceValue",
                        "0"
                    )
                } else {
                    // Per-unit service stays a Double: 900 over quantity 3 gives 300.0.
                    itemDis.put(
                        "serviceValue",
                        serviceValue / (spHotel.getString("itemQuantity" + k, "0")!!
                            .toInt()).coerceAtLeast(1)
                    )
                }

                // Only items with a positive quantity are sent. The !! requires the stored
                // quantity to parse.
                if (spHotel.getString("itemQuantity" + k, "0")?.toInt()!! > 0) {
                    dataItems.put(itemDis)
                    status = true
                }
            }

            val priceJson = JSONObject()
            // The voucher fields are added only when the stored voucher amount is not "0".
            if (totalDiskon != "0") {
                priceJson.put("voucherCode", voucherCode)
                var totalBayar = 0.0

                if (tipeDiskon == "%") {
                    // The voucher is taken on this restaurant's subtotal, for example 10% × 120000
                    // = 12000. "valuesVoucher" carries the unrounded Double, while "total"
                    // subtracts its Int truncation, so 12345.6 is sent as 12345.6 yet 12345 is
                    // subtracted.
                    val discount =
                        nominalDiskon.toDouble() / 100 * totalPrice.toDouble()
                    val valuesVoucher = discount.toInt()
                    totalBayar =
                        (totalPrice - valuesVoucher).toDouble() + totalTax + totalService
                    priceJson.put("valuesVoucher", discount)
                    priceJson.put("total", (totalPrice - valuesVoucher) + totalTax + totalService)
                } else {
                    Log.e("TAG", "TIPE DISKON NOMINAL")
                    // Subtracts this restaurant's proportional share: a 30000 voucher over a
                    // 300000 grand subtotal, with this subtotal at 120000, removes 12000.
                    val discount = discountSubtotal
                    totalBayar = totalPrice.toDouble() - discount + totalTax + totalService
                    priceJson.put("valuesVoucher", discountSubtotal)
                    priceJson.put(
                        "total",
                        totalPrice.toDouble() - discount + totalTax + totalService
                    )
                }

                priceJson.put("totalTax", totalTax)
                priceJson.put("totalService", totalService)
                priceJson.put(
                    "totalPay",
                    totalBayar
                )
            } else {
                // Without a voucher, "total" and "totalPay" carry the same amount.
                priceJson.put("total", totalPrice.toDouble() + totalTax + totalService)
                priceJson.put("totalTax", totalTax)
                priceJson.put("totalService", totalService)
                priceJson.put("totalPay", totalPrice.toDouble() + totalTax + totalService)
            }
            dataObj.put("deliveryLocation", txtDeliveryContact.text)
            // Each entry takes its own restaurant code from "restoCode<index>", with "-" when the
            // key is missing.
            dataObj.put("kodeResto", spTotalCart.getString("restoCode" + restoIndex, "-"))
            dataObj.put("price", priceJson)
            dataObj.put("items", dataItems)

            // Hotel, room and user details are repeated in every restaurant entry.
            val dataRoomObj = JSONObject()
            dataRoomObj.put("hotelId", hotelId)
            dataRoomObj.put("id", idNumber)
            dataRoomObj.put("roomNumber", roomNumber)
            dataRoomObj.put("userId", room.session?.userId)
            dataRoomObj.put("data", dataObj)

            if (status) {
                dataItemCarts.put(dataRoomObj)
            }
        }

        val sendObj = JSONObject()
        // The request body is {session, payload}, where payload is the array of restaurant
        // entries.
        sendObj.put("session", sessionJson)
        sendObj.put("payload", dataItemCarts)

        val sendData = sendObj.toString()
        val body = sendData.toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            // A null apiKeyHotel is sent as the text "null", since String?.toString never returns
            // null.
            api.createOrderMultipleRestoAsync(apiKeyHotel.toString(), accessToken, body).enqueue(
                object : Callback<ResultCreateOrderMultipleResponse> {
                    override fun onFailure(
                        call: Call<ResultCreateOrderMultipleResponse>,
                        t: Throwable
                    ) {
                        Log.e("APIError", t.printStackTrace().toString())
                        dialogError("Connection lost. Please try again")
                    }

                    override fun onResponse(
                        call: Call<ResultCreateOrderMultipleResponse>,
                        response: Response<ResultCreateOrderMultipleResponse>
                    ) {
                        try {
                            if (response.isSuccessful && response.code() == 200) {
                                // The !! throws when a 200 response has no body. The catch below
                                // then shows the generic connection message.
                                val responseBody = response.body()!!
                                when (responseBody.sesi?.status.toString()) {
                                    "Success" -> {
                                        // With "Success", the checkout URL goes on to goToPayNow;
                                        // a missing URL becomes the text "null".
                                        goToPayNow(responseBody.payload!!.data?.checkoutPaymentUrl.toString())
                                    }
                                    else -> {
                                        dialogError(Gson().toJson(response.errorBody()))
                                    }
                                }
                            } else {
                                // A non-2xx response is parsed from its error body into the same
                                // response type, so an "Invalid" status can show the server's
                                // message.
                                val responseBody = response.body() ?: Gson().fromJson(
                                    response.errorBody()!!.charStream(), ResultCreateOrderMultipleResponse::class.java)
                                when (responseBody.sesi?.status.toString()) {
                                    "Invalid" -> {
                                        dialogError(responseBody.message.toString())
                                    }
                                    else -> {
                                        dialogError(Gson().toJson(response.errorBody()))
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            // Any exception raised while reading the response, including a failed
                            // parse or a !! on null, ends in this generic message.
                            dialogError("Connection lost. Please try again")
                            Log.e("TAG", ex.toString())
                        }
                    }
                })
        }
    }

    /**
     * Single-restaurant order: serializes data and the current totals together with restoCode, and
     * sends one room object as the payload instead of an array. It depends on loadDataOrder having
     * filled data and the totals beforehand.
     */
    @Throws(JSONException::class)
    fun createOrder(room: RoomRequest, accessToken: String) {
        val sessionJson = JSONObject()
        sessionJson.put("userId", room.session?.userId)
        sessionJson.put("timestamp", room.session?.timestamp)
        val discount = totalDiskon.toInt()

        val priceJson = JSONObject()
        // "total" is always included. "voucherCode", "valuesVoucher" (sent as text) and "totalPay"
        // are added only when a voucher is applied.
        priceJson.put("total", (totalPrice - discount) + totalTax + totalService)
        priceJson.put("totalTax", totalTax)
        priceJson.put("totalService", totalService)

        if (!totalDiskon.equals("0")) {
            priceJson.put("voucherCode", voucherCode)
            priceJson.put(
                "valuesVoucher",
                totalDiskon
            )
            priceJson.put(
                "totalPay",
                (totalPrice - discount) + totalTax + totalService
            )
        }
        val dataObj = JSONObject()

        val dataItems = JSONArray()
        var i = 0
        // i tracks the forEach position, so each pass reads the same element the loop is visiting.
        data.forEach { _ ->
            val itemDis = JSONObject()
            itemDis.put("id", data[i].id)
            itemDis.put("price", data[i].price)
            itemDis.put("quantity", data[i].quantity)
            itemDis.put("specifications", data[i].specifications)
            itemDis.put("modifiers", data[i].modifiers)
            itemDis.put("urlImage", data[i].photos)
            itemDis.put("name", data[i].name)
            itemDis.put("tax", data[i].tax)
            itemDis.put("taxId", data[i].taxId)
            // Unlike createOrderMultiple, this sends the whole line's truncated tax and service
            // rather than per-unit values.
            itemDis.put("taxValue", data[i].taxValue)
            itemDis.put("service", data[i].service)
            itemDis.put("serviceId", data[i].serviceId)
            itemDis.put("serviceValue", data[i].serviceValue)
            dataItems.put(itemDis)

            i++
        }
        dataObj.put("deliveryLocation", txtDeliveryContact.text)
        dataObj.put("kodeResto", restoCode)
        dataObj.put("price", priceJson)
        dataObj.put("items", dataItems)

        val dataRoomObj = JSONObject()
        dataRoomObj.put("hotelId", hotelId)
        dataRoomObj.put("id", idNumber)
        dataRoomObj.put("roomNumber", roomNumber)
        dataRoomObj.put("userId", room.session?.userId)
        dataRoomObj.put("data", dataObj)

        val sendObj = JSONObject()
        sendObj.put("session", sessionJson)
        sendObj.put("payload", dataRoomObj)

        val sendData = sendObj.toString()
        val body = sendData.toRequestBody("application/json".toMediaTypeOrNull())
        GlobalScope.launch(Dispatchers.IO) {
            api.createOrderRestoAsync(apiKeyHotel.toString(), accessToken, body).enqueue(object :
                Callback<ResultCreateOrderRestoResponse> {
                override fun onFailure(call: Call<ResultCreateOrderRestoResponse>, t: Throwable) {
                    Log.e("APIError", t.printStackTrace().toString())
                    dialogError("Connection lost. Please try again")
                }

                override fun onResponse(
                    call: Call<ResultCreateOrderRestoResponse>,
                    response: Response<ResultCreateOrderRestoResponse>
                ) {
                    try {
                        if (response.isSuccessful && response.code() == 200) {
                            val responseBody = response.body()!!
                            when (responseBody.sesi?.status.toString()) {
                                "Success" -> {
                                    Log.e(
                                        "TAG",
                                        "loadData: " + responseBody.payload?.data?.serviceName
                                    )
                                    goToPayNow(responseBody.payload!!.data?.checkoutPaymentUrl.toString())
                                }
                                else -> {
                                    dialogError(Gson().toJson(response.errorBody()))
                                }
                            }
                        } else {
                            val responseBody = response.body() ?: Gson().fromJson(
                                response.errorBody()!!.charStream(), ResultCreateOrderRestoResponse::class.java)
                            when (responseBody.sesi?.status.toString()) {
                                "Invalid" -> {
                                    dialogError(responseBody.message.toString())
                                }
                                else -> {
                                    dialogError(Gson().toJson(response.errorBody()))
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        dialogError("Connection lost. Please try again")
                        Log.e("TAG", ex.toString())
                    }
                }
            })
        }
    }

    /**
     * Modal warning whose OK button only dismisses it. AlertDialog must be shown on the main
     * thread while the activity is running.
     */
    fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Identical to dialogError except for the title "Sorry".
     */
    fun dialogSuccess(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Sorry")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
        }
        builder.setMessage(msg)

        builder.show()
    }
}
