/*
 * Shows one room's booking detail, including price, stay information, facilities, charges,
 * vouchers and an image carousel, and collects the guest's contact data before booking. onCreate
 * attaches a RoomDetailPresenter, then init reads the "room", "userLogin", "myProfile" and
 * "mobileConfig" preferences, builds a RoomRequest from a session and a payload, and asks the
 * presenter for the room detail. The RoomDetailContract.View callbacks this class implements fill
 * the screen and set the fields that later steps read, such as priceBook, maxGuest and
 * bookingDetailModel. The guest and room popups write their counts back to the "room" preferences,
 * and onResume rebuilds the request from there whenever "voucherDetail" holds a voucher code. Book
 * Now either sends a phone number for registration when no user is logged in, or writes the order
 * to preferences and opens DetailPemesananActivity through goToDetailPemesanan.
 */
package com.garlevio.darmoresidence.ui.book.room.detail

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.model.PayloadResponse
import com.garlevio.darmoresidence.model.SessionResponse
import com.garlevio.darmoresidence.model.room.BookingDetailResponse
import com.garlevio.darmoresidence.model.room.BookingResponse
import com.garlevio.darmoresidence.model.room.DiscListResponse
import com.garlevio.darmoresidence.model.room.FacilityResponse
import com.garlevio.darmoresidence.model.room.RoomRequest
import com.garlevio.darmoresidence.model.room.SummaryOfChargesResponse
import com.garlevio.darmoresidence.model.service.GambarLokasiResponse
import com.garlevio.darmoresidence.signin.SignInActivity
import com.garlevio.darmoresidence.ui.adapter.ListFacilityAdapter
import com.garlevio.darmoresidence.ui.adapter.ListSummaryChargeAdapter
import com.garlevio.darmoresidence.ui.adapter.ListVoucherListAdapter
import com.garlevio.darmoresidence.ui.book.room.payment.PaymentRoomActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.synnapps.carouselview.CarouselView
import com.synnapps.carouselview.ImageListener

import java.text.DecimalFormat
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * mPresenter is null until onCreate attaches one and again after detachPresenter. Every presenter
 * call goes through ?. and is silently skipped in those windows.
 */
class RoomDetailActivity : BaseActivity(), RoomDetailContract.View {

    private var mPresenter: RoomDetailContract.Presenter? = null
    /**
     * priceBook is the total price from setInitData as an Int. It stays 0 until the first response
     * arrives, and Book Now stores it as "total".
     */
    private var priceBook        : Int        = 0
    /**
     * These hold the last non-empty lists received from the data callbacks. Each callback copies
     * its list into the matching ArrayList below before building an adapter.
     */
    private var dataSummary      : List<SummaryOfChargesResponse>? = null
    private var dataFacility     : List<FacilityResponse>? = null
    private var dataListVoucher     : List<DiscListResponse>? = null
    private var dataGambar : List<GambarLokasiResponse>? = null
    /**
     * These are the backing lists handed to the adapters. Each callback clears and refills its
     * list and sets a new adapter, so an empty response keeps the previous items on screen.
     */
    private val listFacility     = ArrayList<FacilityResponse>()
    private val listSummary      = ArrayList<SummaryOfChargesResponse>()
    private val listListVoucher  = ArrayList<DiscListResponse>()
    private val listGambar   = ArrayList<GambarLokasiResponse>()
    private lateinit var btnChangeGuest: ImageView
    private lateinit var btnChangeRoom: ImageView
    /**
     * init and onResume read the guest and room counts from the "room" preferences, setInitData
     * overwrites them from the response, and the popups change them. totalStokRoom comes from
     * "stock" and sets how many entries the room popup offers.
     */
    private var guestSum = 1
    private var totalRoom = 1
    private var totalStokRoom = 1
    /**
     * discCode is the first voucher code, read from "room" at init with "-" as default. discCode2
     * is the code read from "voucherDetail" in onResume, which may move it into discCode and clear
     * it.
     */
    private var discCode = ""
    private var discCode2 = ""
    /**
     * Both are read from "room" in init. apiKeyHotel goes with every presenter request, and
     * goToDetailPemesanan saves both for the next screen.
     */
    private var apiKeyHotel = ""
    private var hotelId = ""
    private var tipeRoom = ""
    /**
     * These hold the totalSoc and totalSocAfterDisc strings from setInitData, passed on unchanged
     * by goToDetailPemesanan.
     */
    private var totalPembayaran = ""
    private var totalPembayaranDisc = ""
    /**
     * roomCapacity is guests per room from the response. maxGuest is capacity times rooms and is
     * the upper bound of the guest popup. guestPerRoom is the rounded-up share computed by
     * countGuestPerRoom.
     */
    private var roomCapacity = 1
    private var maxGuest = 1
    private var guestPerRoom = 1
    private lateinit var btnVoucher : RelativeLayout
    private lateinit var rlEdit : RelativeLayout
    private lateinit var rlGuest : RelativeLayout
    private lateinit var rlRoom : RelativeLayout
    private lateinit var txtMaxGuest : TextView
    private lateinit var txtGuestPerRoom : TextView
    private var dialog : AlertDialog? = null
    /**
     * This is null until onGetDataBookingDetail runs. Book Now reads roomId, price, room and
     * dataSoc from it.
     */
    private var bookingDetailModel : BookingDetailResponse? = null
    private lateinit var txtKebijakanCancel : TextView
    var carouselView: CarouselView? = null
    /**
     * The array starts with one element, so the carousel has one page until onGetDataGambar
     * replaces it with the received URLs.
     */
    var sampleImages = arrayOf("")

    override fun onResume() {
        // The voucher's discountType and canBeCombine values are compared below with
        // "discountTypeAwal" and "canBeCombine", which setInitData saved in "room" for the room's
        // own discount.
        val dataPreferences = getSharedPreferences("voucherDetail", Context.MODE_PRIVATE)
        this.discCode2 = dataPreferences!!.getString("discCode", "").toString()
        val discountType = dataPreferences.getString("discountType", "")
        val canBeCombine = dataPreferences.getString("canBeCombineVoucher", "")
        // This only reloads when a voucher code is present in "voucherDetail". guestSum and
        // totalRoom are re-read from the "room" preferences, where the guest and room popups
        // store the counts they set.
        if (discCode2.isNotEmpty()){
            val loginPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
            val accessToken = loginPreferences!!.getString("accessToken", " ")
            val userId = loginPreferences.getString("userId", "-")
            val getTime: Instant = Instant.now()
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
            val newTime = formatter.format(getTime)
            val session = SessionResponse()
            session.userId= userId
            session.timestamp = newTime
            val roomPrefs = getSharedPreferences("room", Context.MODE_PRIVATE)
            val startDate = roomPrefs.getString("startDate", " ")
            val endDate = roomPrefs.getString("endDate", " ")
            val roomId = roomPrefs.getString("roomId", " ")
            val canBeCombineRoom = roomPrefs.getString("canBeCombine", "-")
            val discountTypeAwal = roomPrefs.getString("discountTypeAwal", "-")
            // parseInt throws NumberFormatException on a non-numeric stored value. The popups
            // store Int.toString results, which always parse.
            guestSum = Integer.parseInt(roomPrefs.getString("guest", "1")!!)
            totalRoom = Integer.parseInt(roomPrefs.getString("totalRoom", "1")!!)


            val payload = PayloadResponse()
            payload.roomId = roomId
            payload.startDate = startDate
            payload.endDate = endDate
            payload.guest = guestSum
            payload.totalRoom = totalRoom

            val roomRequest = RoomRequest()
            roomRequest.session = session
            roomRequest.payload = payload

            // Both arms of this check make the same choice. When the voucher's combine value
            // differs from the room's first discount type, and the room's combine value differs
            // from the voucher's type, the new code is sent alone with "-" as the second code. For
            // example, "A" vs "B" and "-" vs "C" are both unequal, so the code is sent alone.
            // Otherwise discCode and discCode2 are sent together.
            if (canBeCombineRoom == "-"){
                if (canBeCombine != discountTypeAwal && canBeCombineRoom != discountType){
                    mPresenter?.loadDataRoomDetail(roomRequest, accessToken.toString(), apiKeyHotel, this.discCode2, "-")
                    // After this swap, Book Now stores an empty "discCode2" and the new code as
                    // "discCode". The next onResume reads "voucherDetail" afresh, so the field is
                    // refilled there.
                    discCode = discCode2
                    this.discCode2 = ""
                }else{
                    mPresenter?.loadDataRoomDetail(roomRequest, accessToken.toString(), apiKeyHotel, discCode, discCode2)
                }
            }else{
                if (canBeCombine != discountTypeAwal && canBeCombineRoom != discountType){
                    mPresenter?.loadDataRoomDetail(roomRequest, accessToken.toString(), apiKeyHotel, this.discCode2, "-")
                    discCode = discCode2
                    this.discCode2 = ""
                }else{
                    mPresenter?.loadDataRoomDetail(roomRequest, accessToken.toString(), apiKeyHotel, discCode, discCode2)
                }
            }
        }
        super.onResume()
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity's theme provides no support action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_room_detail)
        // The presenter must be attached before init, because init requests the room detail
        // through mPresenter?. and a null presenter would skip that first load.
        attachPresenter(RoomDetailPresenter(this))
        init()
    }

    @SuppressLint("MissingPermission", "HardwareIds", "UseCompatLoadingForDrawables", "SetTextI18n")
    private fun init(){
        val btnAddGuest = findViewById<RelativeLayout>(R.id.btnAddGuest)
        val rlAddGuest = findViewById<RelativeLayout>(R.id.rlAddGuest)
        val rlEditGuest = findViewById<RelativeLayout>(R.id.rlEditGuest)
        val btnBookNow = findViewById<RelativeLayout>(R.id.btnBookNow)
        val txtFullname = findViewById<TextView>(R.id.txtFullname)
        val txtPhoneNumber = findViewById<TextView>(R.id.txtPhoneNumber)
        val txtEmail = findViewById<TextView>(R.id.txtEmail)
        val txtAddress = findViewById<TextView>(R.id.txtAddress)
        val txtDiscountPrice = findViewById<TextView>(R.id.txtDiscountPrice)
        val btnBack = findViewById<ImageView>(R.id.btnBack)
        txtKebijakanCancel = findViewById<TextView>(R.id.txtKebijakanCancel)
        val rlStayInformation = findViewById<RelativeLayout>(R.id.rlStayInformation)
        rlEdit  = findViewById<RelativeLayout>(R.id.rlEdit)
        btnVoucher  = findViewById<RelativeLayout>(R.id.btnVoucher)
        rlGuest  = findViewById<RelativeLayout>(R.id.rlGuest)
        rlRoom  = findViewById<RelativeLayout>(R.id.rlRoom)
        btnChangeGuest  = findViewById<ImageView>(R.id.btnChangeGuest)
        btnChangeRoom  = findViewById<ImageView>(R.id.btnChangeRoom)
        carouselView = findViewById(R.id.carouselView)
        txtMaxGuest  = findViewById<TextView>(R.id.txtMaxGuest)
        txtGuestPerRoom  = findViewById<TextView>(R.id.txtGuestPerRoom)

        // Each list gets a vertical LinearLayoutManager here. Their adapters are set later by
        // onGetDataFacility, onGetDataSummary and onGetDataVoucher.
        findViewById<RecyclerView>(R.id.rvFacility).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvFacility).layoutManager = LinearLayoutManager(this@RoomDetailActivity)
        findViewById<RecyclerView>(R.id.rvSummary).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvSummary).layoutManager = LinearLayoutManager(this@RoomDetailActivity)
        findViewById<RecyclerView>(R.id.rvVoucher).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rvVoucher).layoutManager = LinearLayoutManager(this@RoomDetailActivity)

        // The carousel is first sized from the placeholder sampleImages. setCarouselView repeats
        // both steps once image URLs arrive.
        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)

        val preferences = getSharedPreferences("mobileConfig", MODE_PRIVATE)
        // The brand color is applied only when a stored "colorPrimary" differs from the default.
        // The value is stored without "#", so it is prefixed here, and Color.parseColor throws
        // IllegalArgumentException on a malformed string.
        if (preferences!!.getString("colorPrimary", "FF40C4FF") != "FF40C4FF"){
            btnVoucher.setBackgroundColor(Color.parseColor("#"+preferences.getString("colorPrimary", "FF40C4FF")))
            btnBookNow.setBackgroundColor(Color.parseColor("#"+preferences.getString("colorPrimary", "FF40C4FF")))
            rlAddGuest.setBackgroundColor(Color.parseColor("#"+preferences.getString("colorPrimary", "FF40C4FF")))
        }

        // userId "-" is the default when nothing is stored. It decides below whether the guest
        // card is filled from the profile.
        val loginPrefs = getSharedPreferences("userLogin", MODE_PRIVATE)
        val accessToken = loginPrefs!!.getString("accessToken", " ")
        val userId = loginPrefs.getString("userId", "-")


        val preferencesProfile = getSharedPreferences("myProfile", MODE_PRIVATE)
        val fullName = preferencesProfile!!.getString("name", "")
        val email = preferencesProfile.getString("email", "")
        val phoneNumber = preferencesProfile.getString("phoneNumber", "")
        val address = preferencesProfile.getString("address", "")
        // This logs the stored phone number at error level on every init.
        Log.e("TAG", "init - PhoneNumber : "+ preferencesProfile.getString("phoneNumber", "") )

        // For a logged-in user, the guest card is filled from "myProfile". A stored literal "null"
        // or an empty phone or address shows "empty", the marker Book Now checks before booking.
        if (userId != "-"){
            txtFullname.setText(fullName)
            if (phoneNumber != "null"){
                if (!phoneNumber.isNullOrEmpty()){
                    txtPhoneNumber.setText(phoneNumber)
                }else{
                    txtPhoneNumber.setText("empty")
                }
            }else{
                txtPhoneNumber.setText("empty")
            }
            txtEmail.setText(email)
            if (address != "null"){
                if (!address.isNullOrEmpty()){
                    txtAddress.setText(address)
                }else{
                    txtAddress.setText("empty")
                }
            }else{
                txtAddress.setText("empty")
            }
            // Showing rlEditGuest is what Book Now treats as guest data being present. Hiding
            // btnAddGuest also makes the check at the end of init show rlEdit.
            btnAddGuest.setVisibility(View.INVISIBLE)
            rlEditGuest.setVisibility(View.VISIBLE)
        }

        // The session timestamp is the current instant, formatted in UTC as "yyyy-MM-dd HH:mm:ss".
        // loadData and Book Now build it the same way.
        val getTime: Instant = Instant.now()
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val newTime = formatter.format(getTime)


        val session = SessionResponse()
        session.userId= userId
        session.timestamp = newTime

        // String defaults are " " or "-". The three counts parse with parseInt, which throws on a
        // non-numeric stored value.
        val dataRoom = getSharedPreferences("room", MODE_PRIVATE)!!
        val startDate = dataRoom.getString("startDate", " ")
        val endDate = dataRoom.getString("endDate", " ")
        val roomId = dataRoom.getString("roomId", " ")
        apiKeyHotel = dataRoom.getString("apikey", " ").toString()
        hotelId = dataRoom.getString("hotelId", " ").toString()
        discCode = dataRoom.getString("discCode", "-").toString()
        guestSum = Integer.parseInt(dataRoom.getString("guest", "1")!!)
        totalRoom = Integer.parseInt(dataRoom.getString("totalRoom", "1")!!)
        totalStokRoom = Integer.parseInt(dataRoom.getString("stock", "1")!!)
        Log.e("TAG", "DATA HOTEL ID : $hotelId" )

        val payload = PayloadResponse()
        payload.roomId = roomId
        payload.startDate = startDate
        payload.endDate = endDate
        payload.guest = guestSum
        payload.totalRoom = totalRoom

        val roomRequest = RoomRequest()
        roomRequest.session = session
        roomRequest.payload = payload

        // The first load sends an empty second code. onResume runs right after onCreate, so a
        // voucher code already stored in "voucherDetail" triggers a second request immediately.
        mPresenter?.loadDataRoomDetail(roomRequest, accessToken.toString(), apiKeyHotel, discCode, "")

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        // The popup is anchored to the btnChangeGuest view found in the window, not to the row
        // that was tapped. The room popup below does the same with btnChangeRoom.
        rlGuest.setOnClickListener {
            val view_: View =
                window.decorView.findViewById(R.id.btnChangeGuest)
            showPopupGuest(view_)
        }

        rlRoom.setOnClickListener {
            val view_: View =
                window.decorView.findViewById(R.id.btnChangeRoom)
            showPopupRoomNumber(view_)
        }

        rlStayInformation.setOnClickListener {
            super.onBackPressed()
        }

        // When PromoActivity returns, onResume reads "voucherDetail" and reloads if a code is
        // present there.
        btnVoucher.setOnClickListener {
            startActivity(Intent(this, PromoActivity::class.java))
        }

        // The sheet is pre-filled with the card's current text, which may be the "empty" marker.
        // On save, only the first failing check shows a dialog and focuses its field. The phone
        // must be 10 to 15 characters, so a 9-character number is reported invalid.
        rlEdit.setOnClickListener {
            val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
            val view = LayoutInflater.from(applicationContext).inflate(
                R.layout.layout_bottom_add_guest,
                findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
            )
            view.findViewById<TextView>(R.id.txtTitle).setText("EDIT GUEST INFORMATION")
            view.findViewById<EditText>(R.id.txtInputFullname).setText(txtFullname.getText().toString())
            view.findViewById<EditText>(R.id.txtInputPhoneNumber).setText(txtPhoneNumber.getText().toString())
            view.findViewById<EditText>(R.id.txtInputEmail).setText(txtEmail.getText().toString())
            view.findViewById<EditText>(R.id.txtInputAddress).setText(txtAddress.getText().toString())
            view.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
                if (view.findViewById<EditText>(R.id.txtInputFullname).getText().toString().length==0){
                    dialogError("Fullname is Empty")
                    view.findViewById<EditText>(R.id.txtInputFullname).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputPhoneNumber).getText().toString().length==0){
                    dialogError("Phone Number is Empty")
                    view.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputEmail).getText().toString().length==0){
                    dialogError("Email is Empty")
                    view.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputAddress).getText().toString().length==0){
                    dialogError("Address is Empty")
                    view.findViewById<EditText>(R.id.txtInputAddress).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputPhoneNumber).getText().length<10){
                    dialogError("Phone Number is invalid")
                    view.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputPhoneNumber).getText().length>15){
                    dialogError("Phone Number is invalid")
                    view.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                }else if (!Patterns.EMAIL_ADDRESS.matcher(view.findViewById<EditText>(R.id.txtInputEmail).getText()).matches()){
                    dialogError("Email is invalid")
                    view.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                }else{
                    txtFullname.setText(view.findViewById<EditText>(R.id.txtInputFullname).getText())
                    txtPhoneNumber.setText(view.findViewById<EditText>(R.id.txtInputPhoneNumber).getText())
                    txtEmail.setText(view.findViewById<EditText>(R.id.txtInputEmail).getText())
                    txtAddress.setText(view.findViewById<EditText>(R.id.txtInputAddress).getText())
                    // A successful save sets the same visibility as a loaded profile, so Book Now
                    // accepts the edited data.
                    btnAddGuest.setVisibility(View.INVISIBLE)
                    rlEditGuest.setVisibility(View.VISIBLE)
                    rlEdit.setVisibility(View.VISIBLE)
                    bottomSheetDialog.dismiss()
                }
            }

            bottomSheetDialog.setContentView(view)
            bottomSheetDialog.show()
        }

        btnBookNow.setOnClickListener { view->
            val editor = getSharedPreferences("modelBiodata", MODE_PRIVATE)!!.edit()
            editor.clear()
            editor.commit()

            val editor1 = getSharedPreferences("authLoginBooking", MODE_PRIVATE)!!.edit()
            editor1.clear()
            editor1.commit()

            val loginPrefs = getSharedPreferences("userLogin", MODE_PRIVATE)
            val accessToken = loginPrefs!!.getString("accessToken", " ")
            val mUserId = loginPrefs.getString("userId", "-")

                // An INVISIBLE rlEditGuest means no guest data was loaded from a profile or
                // entered in a sheet.
                if (rlEditGuest.getVisibility() == View.INVISIBLE){
                    dialogError("Please Add Guest Information")
                }else{
                // A userId of "-" means not logged in. The phone must be 10 to 15 characters, as the
                // guest forms accept, before the number is sent for registration.
                if (mUserId == "-"){
                    if (txtPhoneNumber.getText().toString().length!=0){
                        // A 9-character number fails the >9 check, a 16-character one fails the
                        // >15 check, and lengths 10 to 15 reach doRegisterPhoneNumber.
                        if (txtPhoneNumber.getText().length>9){
                            if (txtPhoneNumber.getText().length>15){
                                dialogError("Invalid Phone Number, please check again")
                            }else{
                            mPresenter?.doRegisterPhoneNumber(txtFullname.getText().toString() ,txtPhoneNumber.getText().toString(), txtEmail.getText().toString(), txtAddress.getText().toString())
                            }
                        }else{
                            dialogError("Invalid Phone Number, please check again")
                        }
                    }else{
                        Snackbar.make(
                            view,
                            "Phone Number is empty",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }
                }else{
                    // For a logged-in user, "empty" is the marker init wrote when the profile
                    // lacked a phone number or address.
                    if (txtPhoneNumber.getText().toString()=="empty"){
                        Snackbar.make(
                            view,
                            "Phone Number is empty",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }else{
                    if (txtAddress.getText().toString()=="empty"){
                        Snackbar.make(
                            view,
                            "Address is empty",
                            Snackbar.LENGTH_SHORT
                        ).show()
                    }else {
                        if (txtPhoneNumber.getText().toString().length!=0){
                                // A tap before onGetDataBookingDetail has run does nothing; the
                                // booking needs the room's booking detail.
                                if (bookingDetailModel == null) return@setOnClickListener
                                val getTime: Instant = Instant.now()
                                val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                                val newTime = formatter.format(getTime)

                                val session = SessionResponse()
                                session.userId= mUserId
                                session.timestamp = newTime

                                // The order is written to "bookingRoomDetail" as strings. "total"
                                // is priceBook, and the room fields come from bookingDetailModel,
                                // which the check above guarantees is set.
                                val preferences = applicationContext.getSharedPreferences("bookingRoomDetail",MODE_PRIVATE)!!.edit()
                                preferences.putString("orderName",txtFullname.getText().toString())
                                preferences.putString("orderEmail",txtEmail.getText().toString())
                                preferences.putString("orderAddress",txtAddress.getText().toString())
                                preferences.putString("orderTelp",txtPhoneNumber.getText().toString())
                                preferences.putString("qtyPerson",guestSum.toString())
                                preferences.putString("qtyRoom",totalRoom.toString())
                                preferences.putString("checkinDate",startDate)
                                preferences.putString("checkoutDate",endDate)
                                preferences.putString("total",priceBook.toString())
                                // onGetDataBookingDetail has run, as checked above.
                                preferences.putString("roomId",bookingDetailModel!!.roomId)
                                preferences.putString("price", bookingDetailModel!!.price.toString())
                                preferences.putString("room",bookingDetailModel!!.room.toString())
                                preferences.putString("dataSoc",bookingDetailModel!!.dataSoc.toString())
                                preferences.putString("discCode",discCode)
                                preferences.putString("discCode2",discCode2)
                                preferences.commit()

                                val bookingRequest = BookingResponse()
                                bookingRequest.orderName = txtFullname.getText().toString()
                                bookingRequest.orderEmail = txtEmail.getText().toString()
                                bookingRequest.orderAddress = txtAddress.getText().toString()
                                bookingRequest.orderTelp = txtPhoneNumber.getText().toString()
                                bookingRequest.qtyPerson = guestSum
                                bookingRequest.qtyRoom = totalRoom.toString()
                                bookingRequest.checkinDate = startDate
                                bookingRequest.checkoutDate = endDate
                                bookingRequest.total = priceBook

                                val payload = PayloadResponse()
                                payload.booking = bookingRequest
                                payload.bookingDetail = bookingDetailModel

                                val roomRequest = RoomRequest()
                                roomRequest.session = session
                                roomRequest.payload = payload

                            // Only this call moves the flow forward. It saves the summary for the
                            // next screen and opens DetailPemesananActivity.
                            goToDetailPemesanan()
                        }else{
                            Snackbar.make(
                                view,
                                "Phone Number is empty",
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                        }
                }
            }
            }
        }

        // This sheet runs the same checks as the edit sheet, except the phone upper bound here is
        // 14 characters, so a 15-character number is refused.
        btnAddGuest.setOnClickListener {
            val bottomSheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
            val view = LayoutInflater.from(applicationContext).inflate(
                R.layout.layout_bottom_add_guest,
                findViewById<LinearLayout>(R.id.bottomSheetAddGuest)
            )
            view.findViewById<Button>(R.id.btnSavePhoneNumber).setOnClickListener {
                if (view.findViewById<EditText>(R.id.txtInputFullname).getText().toString().length==0){
                    dialogError("Fullname is Empty")
                    view.findViewById<EditText>(R.id.txtInputFullname).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputPhoneNumber).getText().toString().length==0){
                    dialogError("Phone Number is Empty")
                    view.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputEmail).getText().toString().length==0){
                    dialogError("Email is Empty")
                    view.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputAddress).getText().toString().length==0){
                    dialogError("Address is Empty")
                    view.findViewById<EditText>(R.id.txtInputAddress).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputPhoneNumber).getText().length<10){
                    dialogError("Phone Number is invalid")
                    view.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                }else if (view.findViewById<EditText>(R.id.txtInputPhoneNumber).getText().length>14){
                    dialogError("Phone Number is invalid")
                    view.findViewById<EditText>(R.id.txtInputPhoneNumber).requestFocus()
                }else if (!Patterns.EMAIL_ADDRESS.matcher(view.findViewById<EditText>(R.id.txtInputEmail).getText()).matches()){
                    dialogError("Email is invalid")
                    view.findViewById<EditText>(R.id.txtInputEmail).requestFocus()
                }else{
                    txtFullname.setText(view.findViewById<EditText>(R.id.txtInputFullname).getText())
                    txtPhoneNumber.setText(view.findViewById<EditText>(R.id.txtInputPhoneNumber).getText())
                    txtEmail.setText(view.findViewById<EditText>(R.id.txtInputEmail).getText())
                    txtAddress.setText(view.findViewById<EditText>(R.id.txtInputAddress).getText())
                    btnAddGuest.setVisibility(View.INVISIBLE)
                    rlEditGuest.setVisibility(View.VISIBLE)
                    rlEdit.setVisibility(View.VISIBLE)
                    bottomSheetDialog.dismiss()
                }
            }

            bottomSheetDialog.setContentView(view)
            bottomSheetDialog.show()
        }

        // This runs once, after all listeners are set. rlEdit is shown only when the guest card
        // was filled from the profile above.
        if (btnAddGuest.getVisibility()==View.VISIBLE){
            rlEdit.setVisibility(View.INVISIBLE)
        }else{
            rlEdit.setVisibility(View.VISIBLE)
        }
    }

    fun showPopupGuest(v: View) {
        val popup = PopupMenu(this, v)
        // The menu offers 1 to maxGuest guests, and each item id is the count minus one. With
        // maxGuest 4, ids 0 to 3 stand for 1 to 4 guests.
        for (x in 1..maxGuest)
            popup.menu.add(Menu.NONE, x - 1, x - 1, x.toString() + " Guest");
        popup.setOnMenuItemClickListener { item ->
            if (validGuestPerRoom(item.itemId + 1, totalRoom)) {
                findViewById<TextView>(R.id.txtTotalGuest).setText((item.itemId + 1).toString() + " Guest")
                // guestSum is persisted so onResume reads the same count back. No reload is
                // requested.
                guestSum = item.itemId + 1
                val dataRoom = getSharedPreferences("room", MODE_PRIVATE).edit()
                dataRoom.putString("guest", guestSum.toString());
                dataRoom.commit()
                countGuestPerRoom()

            } else {
                dialogError("Guests exceed the maximum room capacity")
            }

            false
        }
        popup.show()
    }

    fun showPopupRoomNumber(v: View) {
        val popup = PopupMenu(this, v)
        // The menu offers 1 to totalStokRoom rooms, and each id is the count minus one. With stock
        // 3, the labels are "1 Room" to "3 Room". With stock 0 the range is empty and the popup
        // has no items.
        for (x in 0..totalStokRoom - 1)
            popup.menu.add(Menu.NONE, x, x, (x + 1).toString() + " Room");
        popup.setOnMenuItemClickListener { item ->
            if (validGuestPerRoom(guestSum, item.itemId + 1)) {
                findViewById<TextView>(R.id.txtTotalRoom).setText((item.itemId + 1).toString() + " Room")
                totalRoom = item.itemId + 1
                val dataRoom = getSharedPreferences("room", MODE_PRIVATE).edit()
                dataRoom.putString("totalRoom", totalRoom.toString());
                dataRoom.commit()
                countGuestPerRoom()
                loadData()

            } else {
                dialogError("Guests exceed the maximum room capacity")
            }

            false
        }
        popup.show()
    }

    /**
     * This rebuilds the request from the "room" dates and room id and the current guestSum and
     * totalRoom fields. It sends discCode with an empty second code, so a combined discCode2 is
     * not sent on this path.
     */
    fun loadData() {
        val loginPrefs = getSharedPreferences("userLogin", MODE_PRIVATE)
        val accessToken = loginPrefs!!.getString("accessToken", " ")
        val userId = loginPrefs.getString("userId", "-")

        val getTime: Instant = Instant.now()
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
        val newTime = formatter.format(getTime)

        val session = SessionResponse()
        session.userId = userId
        session.timestamp = newTime

        val dataRoom = getSharedPreferences("room", MODE_PRIVATE)!!
        val startDate = dataRoom.getString("startDate", " ")
        val endDate = dataRoom.getString("endDate", " ")
        val roomId = dataRoom.getString("roomId", " ")


        val payload = PayloadResponse()
        payload.roomId = roomId
        payload.startDate = startDate
        payload.endDate = endDate
        payload.guest = guestSum
        payload.totalRoom = totalRoom

        val roomRequest = RoomRequest()
        roomRequest.session = session
        roomRequest.payload = payload

        mPresenter?.loadDataRoomDetail(roomRequest, accessToken.toString(), apiKeyHotel, discCode, "")

    }

    /**
     * This saves the guest card into "modelBiodata" with "isBooking" set to "yes", then opens
     * VerifyOTPActivity.
     */
    override fun goToRegister(){
        val preferences = getSharedPreferences("modelBiodata",MODE_PRIVATE)!!.edit()
        preferences.putString("isBooking", "yes")
        preferences.putString("fullName",findViewById<TextView>(R.id.txtFullname).getText().toString())
        preferences.putString("phoneNumber",findViewById<TextView>(R.id.txtPhoneNumber).getText().toString())
        preferences.putString("email",findViewById<TextView>(R.id.txtEmail).getText().toString())
        preferences.putString("address",findViewById<TextView>(R.id.txtAddress).getText().toString())
        preferences.commit()
        startActivity(Intent(this, VerifyOTPActivity::class.java))
    }

    /**
     * This saves only the card's phone number into "authLoginBooking" with "isBooking" set to
     * "yes", then opens SignInActivity.
     */
    override fun goToLogin(){
        val preferences = getSharedPreferences("authLoginBooking",MODE_PRIVATE)!!.edit()
        preferences.putString("isBooking", "yes")
        preferences.putString("phoneNumber",findViewById<TextView>(R.id.txtPhoneNumber).getText().toString())
        preferences.commit()
        startActivity(Intent(this, SignInActivity::class.java))
    }

    @RequiresApi(Build.VERSION_CODES.N)
    @SuppressLint("SetTextI18n")
    override fun setInitData(
        roomName: String,
        totalMalam: String,
        totalDisc: String,
        totalPrice: String,
        totalSoc: String,
        totalSocAfterDisc: String,
        roomInformation: String,
        guest: String,
        room: String,
        roomPrice: String,
        image: String,
        kebijakanCancel: String,
        canBeCombine: String,
        discountType: String,
        capacity: String
    ) {
        // These values go back into "room". onResume compares "discountTypeAwal" and
        // "canBeCombine" with the voucher's values, and an empty canBeCombine is stored as "-",
        // the value onResume tests first.
        val dataRoom = applicationContext.getSharedPreferences("room", MODE_PRIVATE).edit()
        dataRoom.putString("totalPriceSoc", totalSoc)
        dataRoom.putString("totalSocAfterDisc", totalSocAfterDisc)
        dataRoom.putString("totalMalam", totalMalam)
        dataRoom.putString("discountTypeAwal", discountType)
        if (canBeCombine.length==0){
            dataRoom.putString("canBeCombine", "-")
        }else{
        dataRoom.putString("canBeCombine", canBeCombine)
        }
        dataRoom.commit()

        // roomName is split around its first hyphen, assuming one space on each side. For "Deluxe
        // - King", hyphenAt is 7, so the name is substring(0, 6) "Deluxe" and the bed is
        // substring(9, 13) "King". The full string is kept as tipeRoom.
        tipeRoom = roomName
        val roomNameEnd = roomName.length
        val hyphenAt = roomName.indexOf("-")

        findViewById<TextView>(R.id.txtRoomBed).setText(roomName.substring(hyphenAt + 2, roomNameEnd))
        findViewById<TextView>(R.id.txtNameRoom).setText(roomName.substring(0, hyphenAt - 1))
        // The two-argument Html.fromHtml with flags needs API 24. Older versions use the
        // single-argument form.
        txtKebijakanCancel.setText(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(
                kebijakanCancel,
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        } else {
            Html.fromHtml(kebijakanCancel)
        })

        // Prices are formatted with two decimals, then the last two characters are dropped and "-"
        // is appended. For "150000", the format gives "150,000.00", which becomes "Rp. 150,000.-".
        // Separators follow the default locale.
        val roomPriceFormat = setCurrencyFormat(roomPrice)
        findViewById<TextView>(R.id.txtPriceRoom).setText("Rp. " + roomPriceFormat?.substring(0, roomPriceFormat.length - 2) + "-")

        val totalPriceFormat = setCurrencyFormat(totalPrice)
        findViewById<TextView>(R.id.txtTotalPriceRoom).setText("Rp. " + totalPriceFormat?.substring(0, totalPriceFormat.length - 2) + "-")
        findViewById<TextView>(R.id.textBookPrice).setText("Rp. " + totalPriceFormat?.substring(0, totalPriceFormat.length - 2) + "-")
        totalPembayaran = totalSoc
        totalPembayaranDisc = totalSocAfterDisc
        Glide.with(applicationContext).load(image).fitCenter().into(findViewById<ImageView>(R.id.roomImage))
        findViewById<TextView>(R.id.txtStayInformation).setText(roomInformation)
        findViewById<TextView>(R.id.txtTotalGuest).setText(guest)
        findViewById<TextView>(R.id.txtTotalRoom).setText(room + " Room")
        // toInt throws NumberFormatException on strings that are not integers, such as "150000.5".
        // This applies to totalPrice, capacity and room alike.
        priceBook = totalPrice.toInt()
        roomCapacity = capacity.toInt()
        totalRoom = room.toInt()
        // maxGuest is reset from the response. With capacity 2 and room "3", it becomes 6, so the
        // guest popup offers up to 6.
        this.maxGuest = roomCapacity*totalRoom
        if (capacity.toInt()>1){
            txtMaxGuest.setText("Max Guest Per Room : $capacity Guests")
        }else{
            txtMaxGuest.setText("Max Guest Per Room : $capacity Guest")
        }
        // guest is expected as a count followed by a space and a word. "3 Guest" yields 3, and the
        // text is shown on the label unchanged.
        guestSum = guest.split(" ")[0].toInt()
        countGuestPerRoom()
    }


    fun setCurrencyFormat(amount: String): String? {
        val decimalFormat = DecimalFormat("###,###,##0.00")
        return decimalFormat.format(amount.toDouble())
    }

    /**
     * The latest booking detail replaces any earlier one. Book Now copies its fields into
     * "bookingRoomDetail".
     */
    override fun onGetDataBookingDetail(data: BookingDetailResponse) {
        bookingDetailModel = data
    }

    /**
     * An empty voucher list keeps the previous adapter and items. A non-empty list is copied and
     * shown through a new ListVoucherListAdapter.
     */
    override fun onGetDataVoucher(data: List<DiscListResponse>) {
        if (data.isNotEmpty()) {

            this.dataListVoucher = data
            listListVoucher.clear()
            dataListVoucher?.let { listListVoucher.addAll(it) }

            val adapter = ListVoucherListAdapter(listListVoucher)
            findViewById<RecyclerView>(R.id.rvVoucher).adapter = adapter


            adapter.setOnItemClickCallback(object : ListVoucherListAdapter.OnItemClickCallback {
                override fun onItemClicked(data: DiscListResponse) {
                }
            })
        }
    }

    /**
     * This follows the same rule as the voucher list: only non-empty data replaces the summary
     * rows.
     */
    override fun onGetDataSummary(data: List<SummaryOfChargesResponse>) {
        if (data.isNotEmpty()) {

            this.dataSummary = data
            listSummary.clear()
            dataSummary?.let { listSummary.addAll(it) }

            val adapter = ListSummaryChargeAdapter(listSummary)
            findViewById<RecyclerView>(R.id.rvSummary).adapter = adapter


            adapter.setOnItemClickCallback(object : ListSummaryChargeAdapter.OnItemClickCallback {
                override fun onItemClicked(data: SummaryOfChargesResponse) {
                }
            })
        }
    }

    /**
     * Facilities follow the same replace-only-when-non-empty rule.
     */
    override fun onGetDataFacility(data: List<FacilityResponse>) {
        if (data.isNotEmpty()) {

            this.dataFacility = data
            listFacility.clear()
            dataFacility?.let { listFacility.addAll(it) }

            val adapter = ListFacilityAdapter(listFacility)
            findViewById<RecyclerView>(R.id.rvFacility).adapter = adapter


            adapter.setOnItemClickCallback(object : ListFacilityAdapter.OnItemClickCallback {
                override fun onItemClicked(data: FacilityResponse) {
                }
            })
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun dialogError(msg: String) {
        AlertDialog.Builder(this).apply {
            setTitle("Warning")
            setIcon(R.mipmap.ic_dip)
            setPositiveButton(
                "OK"
            ) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            setMessage(msg)
            show()
        }
    }

    /**
     * The Snackbar is anchored to the swipeRefreshLogin view. Its "TUTUP" action does nothing
     * beyond dismissing the bar.
     */
    override fun onError(msg: String) {
        Snackbar.make(
            findViewById<RelativeLayout>(R.id.swipeRefreshLogin),
            msg,
            Snackbar.LENGTH_SHORT
        ).setAction(
            "TUTUP"
        ) { }.show()
    }

    override fun dialogSukses(msg: String) {
        AlertDialog.Builder(this).apply {
            setTitle("Success")
            setIcon(R.mipmap.ic_dip)
            setPositiveButton(
                "OK"
            ) {dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            setMessage(msg)
            show()
        }
    }

    override fun attachPresenter(presenter: RoomDetailContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * After this, every mPresenter?. call in the class does nothing until attachPresenter runs
     * again.
     */
    override fun detachPresenter() {
        dialog?.dismiss()
        mPresenter?.onDestroy()
        this.mPresenter = null
    }

    override fun showProgress() {
    }

    override fun hideProgress() {
        TODO("Not yet implemented")
    }

    /**
     * The URL array has one slot per received image. A null urlImg leaves "" in its slot, so
     * positions stay aligned. For example, three images with the second URL null give a three-page
     * carousel whose middle entry is "".
     */
    override fun onGetDataGambar(data: List<GambarLokasiResponse>) {
        if (data.isNotEmpty()) {

            var imageUrls = Array(data.size){""}
            var i = 0

            this.dataGambar = data
            listGambar.clear()
            dataGambar?.let { listGambar.addAll(it) }
            for (gambar in listGambar){
                val img = gambar.urlImg
                if (img != null) {
                    imageUrls[i] = img
                }
                i++
            }
            sampleImages = imageUrls
            setCarouselView()
        }
    }

    /**
     * The payment URL is stored as "urlPayment" in "room" before PaymentRoomActivity is opened.
     */
    override fun goToPayment(url: String) {
        val dataRoom = applicationContext.getSharedPreferences("room", MODE_PRIVATE).edit()
        dataRoom.putString("urlPayment", url)
        dataRoom.commit()
        startActivity(Intent(this, PaymentRoomActivity::class.java))
    }

    /**
     * "dataRoomOrder" is cleared first, then "DetailPemesananRoom" is written. "tipe" is the full
     * room name from setInitData, and "periode" is the stay text currently on screen.
     */
    fun goToDetailPemesanan(){
        val pref2 = getSharedPreferences("dataRoomOrder", MODE_PRIVATE)
        val editor2 = pref2.edit()
        editor2.clear()
        editor2.commit()
        val dataRoom = applicationContext.getSharedPreferences("DetailPemesananRoom", MODE_PRIVATE).edit()
        dataRoom.putString("tipe", tipeRoom)
        dataRoom.putString("apiKey", apiKeyHotel)
        dataRoom.putString("hotelId", hotelId)
        dataRoom.putString("jumlahKamar", totalRoom.toString())
        dataRoom.putString("periode", findViewById<TextView>(R.id.txtStayInformation).text.toString())
        dataRoom.putString("totalPembayaran", totalPembayaran)
        dataRoom.putString("totalPembayaranDisc", totalPembayaranDisc)
        dataRoom.commit()
        startActivity(Intent(this, DetailPemesananActivity::class.java))
    }

    // Loads the images from the sampleImages URL array into the carousel's ImageView
    var imageListener: ImageListener = object : ImageListener {
        // position indexes sampleImages, and setCarouselView keeps pageCount equal to its size.
        // centerCrop shapes the loaded bitmap, while the view's scale type is then set to
        // FIT_CENTER. imageView!! throws if the carousel passes null.
        override fun setImageForPosition(position: Int, imageView: ImageView?) {
            Glide.with(this@RoomDetailActivity.applicationContext).load(sampleImages[position]).
            centerCrop().into(imageView!!)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * This must run after sampleImages is replaced, so the page count matches the new array the
     * listener indexes.
     */
    fun setCarouselView(){
        carouselView!!.pageCount = sampleImages.size
        carouselView!!.setImageListener(imageListener)
    }

    fun validGuestPerRoom(guest: Int, room: Int): Boolean {
        // Side effect: when the check passes this sets maxGuest, the upper bound of the guest
        // popup. With capacity 2, asking for 3 rooms sets maxGuest to 6; a refused count keeps it.
        val max = roomCapacity*room
        // This prints the computed maximum, guest and room counts to standard output on every
        // check.
        System.out.println("$max :: $guest :: $room")
        return if (max >= guest) {
            maxGuest = max
            true
        } else {
            false
        }
    }

    /**
     * This rounds up the share of guests per room. For 5 guests in 2 rooms, 2.5 becomes 3, shown
     * as "Estimate 3 Guest per Room".
     */
    fun countGuestPerRoom(){
        guestPerRoom = kotlin.math.ceil(guestSum.toDouble()/ totalRoom.toDouble()).toInt()
        txtGuestPerRoom.setText("Estimate $guestPerRoom Guest per Room")
    }
}
