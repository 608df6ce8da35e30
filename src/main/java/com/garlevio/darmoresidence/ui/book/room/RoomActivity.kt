/*
 * Runs the room search screen: it reads the login session from the "userLogin" preferences,
 * fetches the hotel list on a background coroutine, takes the first hotel as the default and then
 * asks the presenter for rooms available in that hotel. The search values (dates, guest count,
 * room count, hotel API key and id) live in fields that are mirrored into the "room" preferences,
 * so reloadRoomAvailable can rebuild a request from storage, while the date picker and the guest,
 * room and hotel popups each change one value and send a new request. Every availability request
 * goes to RoomContract.Presenter together with the access token and the hotel API key. The
 * presenter answers through the View overrides, which switch between the shimmer placeholder, the
 * no-data view and the room list. Tapping a room saves the choice to the "room" preferences,
 * empties "voucherDetail" and opens RoomDetailActivity.
 */
package com.garlevio.darmoresidence.ui.book.room

import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primedatepicker.picker.PrimeDatePicker
import com.aminography.primedatepicker.picker.callback.RangeDaysPickCallback
import com.garlevio.darmoresidence.BaseActivity
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.data.api.ApiService
import com.garlevio.darmoresidence.model.PayloadResponse
import com.garlevio.darmoresidence.model.SessionResponse
import com.garlevio.darmoresidence.model.room.ListHotelResponse
import com.garlevio.darmoresidence.model.room.RoomAvailableResponse
import com.garlevio.darmoresidence.model.room.RoomRequest
import com.garlevio.darmoresidence.ui.book.themeFactory
import com.garlevio.darmoresidence.ui.book.room.detail.RoomDetailActivity
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_room.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Response

/**
 * Acts as the View side of RoomContract: the presenter attached in onCreate calls back into the
 * overridden methods below with results, errors and loading changes.
 */
class RoomActivity : BaseActivity(), RoomContract.View {

    /**
     * Set by attachPresenter and cleared in detachPresenter; because every call goes through ?., a
     * request made after onDestroy is silently skipped.
     */
    private var mPresenter: RoomContract.Presenter? = null

    private var progressDialog: ProgressDialog? = null
    private var progressDialogCalendar: ProgressDialog? = null

    private var dialog: AlertDialog? = null

    /**
     * Holds the last non-empty room list received from the presenter; an empty result leaves it
     * unchanged.
     */
    private var dataRoomAvailable: List<RoomAvailableResponse>? = null
    private var dataListHotel: List<PayloadResponse>? = null

    private lateinit var llNoData: LinearLayout

    lateinit var txtHotelName: TextView

    /**
     * Backing list handed to each new ListRoomAvailableAdapter; it is cleared and refilled in
     * place rather than replaced.
     */
    private val listRoomAvailable = ArrayList<RoomAvailableResponse>()

    /**
     * Read from the "userLogin" preferences in init; the hotel list and availability requests put
     * userID in their session part.
     */
    var userID: String? = null
    var accessToken: String? = null
    /**
     * Guest and room counts are kept as text and parsed with toInt when a request is built; the
     * popups only ever write "1" to "5".
     */
    var guestSum: String? = "1"
    var totalRoom: String? = "1"
    /**
     * Dates in yyyy-MM-dd form, the same pattern the date picker parses back when it opens.
     */
    var sDate: String? = null
    var eDate: String? = null
    var totalHotelRoom: Int? = 0

    /**
     * Used directly only by getListHotel; availability requests go through the presenter instead.
     */
    val api: ApiService = ApiFactory.apiService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! requires the theme to supply an action bar; with none, onCreate throws here.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_room)
        // The presenter is attached before init, so mPresenter is already set when the hotel list
        // request started in init finishes and calls reloadRoomAvailable.
        attachPresenter(RoomPresenter(this))
        init()
    }

    private lateinit var llHotelList: LinearLayout

    private lateinit var spinnerHotelName: Spinner
    private lateinit var iconDropDown: ImageView

    /**
     * Hotel list behind the hotel popup; a menu item's id is its index in this list.
     */
    private val listListHotel = ArrayList<PayloadResponse>()

    /**
     * Parallel name and id lists rebuilt by onGetDataListHotel. Entries with a null name or id are
     * skipped, so their lengths can differ from listListHotel; hotelName is the spinner's adapter
     * data.
     */
    var hotelName: ArrayList<String> = arrayListOf()
    var hotelId: ArrayList<String> = arrayListOf()
    /**
     * Currently selected hotel. Set from the first hotel in the list, from the hotel popup, or
     * from the "room" preferences in reloadRoomAvailable; apiKeyHotel goes with every availability
     * request.
     */
    var apiKeyHotel: String? = ""
    var idHotel: String? = ""
    /**
     * Kept so onDestroy can cancel the hotel list coroutine.
     */
    private var listHotelJob: Job? = null

    private fun init() {

        progressDialog = ProgressDialog(this@RoomActivity)
        progressDialogCalendar = ProgressDialog(this@RoomActivity)

        val txtStartDate: TextView = findViewById(R.id.txtStartDate)
        val txtEndDate: TextView = findViewById(R.id.txtEndDate)
        val txtRoom: TextView = findViewById(R.id.txtRoom)
        val txtGuest: TextView = findViewById(R.id.txtGuest)
        val txtName: TextView = findViewById(R.id.txtName)

        val btnBack: ImageView = findViewById(R.id.btnBack)

        val rlBtnStartDate: LinearLayout = findViewById(R.id.rlBtnStartDate)
        val rlEndDate: LinearLayout = findViewById(R.id.rlEndDate)
        val rlButtonGuest: LinearLayout = findViewById(R.id.rlButtonGuest)
        val rlButtonRoom: LinearLayout = findViewById(R.id.rlButtonRoom)

        llNoData = findViewById(R.id.llNoData)
        llHotelList = findViewById(R.id.llHotelList)
        txtHotelName = findViewById(R.id.txtHotelName)

        spinnerHotelName = findViewById(R.id.spinnerHotelName)
        iconDropDown = findViewById(R.id.iconDropDown)

        // Same view as the synthetic rvRoomAvailable used by the presenter callbacks, so the
        // layout manager set here also applies there.
        val rv = findViewById<RecyclerView>(R.id.rvRoomAvailable)
        rv.setHasFixedSize(true)
        rv.layoutManager = LinearLayoutManager(this)

        btnBack.setOnClickListener {
            super.onBackPressed()
        }

        llHotelList.setOnClickListener {
            showPopupHotelList(it)
        }

        // The defaults " " and "-" stand for a missing value; expired is compared against " "
        // below to tell whether a session was ever stored.
        val loginPreference: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        accessToken = loginPreference.getString("accessToken", " ")
        userID = loginPreference.getString("userId", "-")
        val expired = loginPreference.getString("expired", " ")

        // Runs after userID is read, because the request body built in getListHotel includes it in
        // its session object.
        getListHotel()

        val myProfilePreference: SharedPreferences = getSharedPreferences("myProfile", Context.MODE_PRIVATE)
        var profileName = loginPreference.getString("name", " ")

        // expired must match yyyy-MM-dd HH:mm:ss or parse throws. It is read in the device's
        // default time zone and compared with the current time, so the profile name shows only
        // while the session has not yet expired; otherwise the screen shows "Guest".
        if (expired != " ") {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val tgl = formatter.parse(expired.toString())
            if (System.currentTimeMillis() < tgl.time) {
                profileName = myProfilePreference.getString("name", "")
                txtName.text = profileName
            } else {
                txtName.text = "Guest"
            }
        }else{
            txtName.text = "Guest"
        }

        val aniShake: Animation = AnimationUtils.loadAnimation(this, R.anim.shake_animation)
        (findViewById<View>(R.id.circle_status_user) as ImageView).startAnimation(aniShake)

        // Opens a range picker; the chosen range replaces both dates, is saved and triggers a new
        // availability search.
        rlBtnStartDate.setOnClickListener {

            // The !! on both ends means the callback relies on the picker always delivering a
            // complete range.
            val callback = RangeDaysPickCallback { startDate, endDate ->

                val fromDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                val untilDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

                // Only the millisecond instant is carried into these calendars; the
                // SimpleDateFormat instances below format it in the device's default time zone.
                fromDate.timeInMillis = startDate!!.timeInMillis
                untilDate.timeInMillis = endDate!!.timeInMillis


                // The "d MMM yyyy" text is for display and the "...Format" keys, while the
                // yyyy-MM-dd text goes into requests and sDate/eDate.
                val formattedStartedDate =
                    SimpleDateFormat("d MMM yyyy").format(fromDate.time)
                val formattedEndDate =
                    SimpleDateFormat("d MMM yyyy").format(untilDate.time)

                val formatter = SimpleDateFormat("yyyy-MM-dd")
                val formattedStartedDateSubmit = formatter.format(fromDate.time)
                val formattedEndDateSubmit = formatter.format(untilDate.time)

                sDate = formattedStartedDateSubmit
                eDate = formattedEndDateSubmit

                // Writes the same four keys reloadRoomAvailable reads back, so a later reload
                // shows and searches these dates; commit writes synchronously before the search
                // starts.
                val room = getSharedPreferences("room", Context.MODE_PRIVATE)
                val editor = room.edit()
                editor.putString("startDate", formattedStartedDateSubmit.toString())
                editor.putString("startDateFormat", formattedStartedDate.toString())

                editor.putString("endDate", formattedEndDateSubmit.toString())
                editor.putString("endDateFormat", formattedEndDate.toString())
                editor.commit()

                txtStartDate.text = formattedStartedDate
                txtEndDate.text = formattedEndDate

                // The shimmer is shown before the request; loadingOff or onGetDataRoomAvailable
                // hides it again once the presenter answers.
                shimmerFrameLayout.startShimmerAnimation()
                shimmerFrameLayout.visibility = View.VISIBLE

                // The current guest and room counts are carried into the search; totalRoom!! and
                // toInt expect both fields to hold digits, which the defaults and popups ensure.
                loadRoom(
                    formattedStartedDateSubmit.toString(), formattedEndDateSubmit.toString(),
                    guestSum.toString().toInt(), totalRoom!!.toInt()
                )
            }
            val minDate = CivilCalendar()
            val maxDate = CivilCalendar()
            val initialStartDate = CivilCalendar()

            // sDate and eDate hold yyyy-MM-dd text, normally set by reloadRoomAvailable. While
            // they are blank or null (no dates stored, or the hotel list not loaded yet) the picker
            // opens on today to tomorrow.
            val dateStart = if (sDate.isNullOrBlank()) LocalDate.now() else LocalDate.parse(sDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val dateEnd = if (eDate.isNullOrBlank()) dateStart.plusDays(1) else LocalDate.parse(eDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))

            // LocalDate months run 1 to 12 while the calendar's set takes zero-based months, so
            // monthValue 3 becomes 2 here.
            initialStartDate.set(dateStart.year, dateStart.monthValue - 1, dateStart.dayOfMonth)
            // maxDate is used only as the end of the initially picked range, not as an upper limit
            // for the picker.
            maxDate.set(dateEnd.year, dateEnd.monthValue - 1, dateEnd.dayOfMonth)

            val datePicker =
                PrimeDatePicker.dialogWith(minDate)
                    .pickRangeDays(callback)
                    .initiallyPickedRangeDays(initialStartDate, maxDate) // Initially picked end date should be greater than initially picked start date.
                    .minPossibleDate(minDate)
                    .applyTheme(themeFactory)
                    .build()

            // The dialog is shown through the fragment manager under the tag "rlEndDate".
            datePicker.show(supportFragmentManager, "rlEndDate")

        }

        // Same picker, callback and storage steps as the start date button, so tapping either date
        // opens the same range selection.
        rlEndDate.setOnClickListener {
            val callback = RangeDaysPickCallback { startDate, endDate ->

                val fromDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                val untilDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

                fromDate.timeInMillis = startDate!!.timeInMillis
                untilDate.timeInMillis = endDate!!.timeInMillis


                val formattedStartedDate =
                    SimpleDateFormat("d MMM yyyy").format(fromDate.time)
                val formattedEndDate =
                    SimpleDateFormat("d MMM yyyy").format(untilDate.time)

                val formatter = SimpleDateFormat("yyyy-MM-dd")
                val formattedStartedDateSubmit = formatter.format(fromDate.time)
                val formattedEndDateSubmit = formatter.format(untilDate.time)

                sDate = formattedStartedDateSubmit
                eDate = formattedEndDateSubmit

                val room = getSharedPreferences("room", Context.MODE_PRIVATE)
                val editor = room.edit()
                editor.putString("startDate", formattedStartedDateSubmit.toString())
                editor.putString("startDateFormat", formattedStartedDate.toString())

                editor.putString("endDate", formattedEndDateSubmit.toString())
                editor.putString("endDateFormat", formattedEndDate.toString())
                editor.commit()

                txtStartDate.text = formattedStartedDate
                txtEndDate.text = formattedEndDate

                shimmerFrameLayout.startShimmerAnimation()
                shimmerFrameLayout.visibility = View.VISIBLE
                loadRoom(
                    formattedStartedDateSubmit.toString(), formattedEndDateSubmit.toString(),
                    guestSum.toString().toInt(), totalRoom!!.toInt()
                )
            }
            val minDate = CivilCalendar()
            val maxDate = CivilCalendar()
            val initialStartDate = CivilCalendar()

            val dateStart = if (sDate.isNullOrBlank()) LocalDate.now() else LocalDate.parse(sDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            val dateEnd = if (eDate.isNullOrBlank()) dateStart.plusDays(1) else LocalDate.parse(eDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"))

            initialStartDate.set(dateStart.year, dateStart.monthValue - 1, dateStart.dayOfMonth)
            maxDate.set(dateEnd.year, dateEnd.monthValue - 1, dateEnd.dayOfMonth)

            val datePicker =
                PrimeDatePicker.dialogWith(minDate)
                    .pickRangeDays(callback)
                    .initiallyPickedRangeDays(initialStartDate, maxDate) // Initially picked end date should be greater than initially picked start date.
                    .minPossibleDate(minDate)
                    .applyTheme(themeFactory)
                    .build()

            datePicker.show(supportFragmentManager, "rlEndDate")
        }

        // Both popups rebuild their menu on each tap and start a new search when an item is
        // chosen.
        rlButtonRoom.setOnClickListener {
            showPopupRoomNumber(it)
        }

        rlButtonGuest.setOnClickListener {
            showPopupGuest(it)
        }

    }

    /**
     * Rebuilds the whole search from the "room" preferences and the current fields, then asks the
     * presenter for rooms. It is called once the hotel list arrives and after a hotel is picked
     * from the popup.
     */
    fun reloadRoomAvailable() {
        val sdf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val timestamp = sdf.format(Instant.now())

        val session = SessionResponse()
        session.userId = userID
        session.timestamp = timestamp

        val room = getSharedPreferences("room", Context.MODE_PRIVATE)
        // A missing date comes back as " ", which the isNullOrBlank checks treat like null, so the
        // picker then opens on today and tomorrow.
        val startDate = room!!.getString("startDate", " ")
        val endDate = room.getString("endDate", " ")
        val startDateFormat = room.getString("startDateFormat", " ")
        val endDateFormat = room.getString("endDateFormat", " ")

        // With no "guest" stored the search is for one guest, as guestSum starts.
        val guest = room.getString("guest", "1")

        sDate = startDate
        eDate = endDate

        // The field value is only a fallback: a hotel stored by an earlier popup choice overrides
        // the first hotel that getListHotel just set.
        apiKeyHotel = room.getString("apiKey", apiKeyHotel)
        idHotel = room.getString("hotelId", idHotel)

        // With no stored name, the name already on screen is kept, which getListHotel has just set
        // from the first hotel.
        val hotelName = room.getString("hotelName", txtHotelName.text.toString())
        txtHotelName.text = hotelName

        guestSum = guest

        val payload = PayloadResponse()
        payload.startDate = sDate
        payload.endDate = eDate

        // guestSum comes from preferences, so a stored value that is not a number makes toInt
        // throw; totalRoom is not read from storage and keeps its field value.
        payload.guest = guestSum.toString().toInt()
        payload.totalRoom = totalRoom.toString().toInt()

        val requestAvailable = RoomRequest()
        requestAvailable.session = session
        requestAvailable.payload = payload

        val txtDateStart = findViewById<TextView>(R.id.txtStartDate)
        val txtEndDate = findViewById<TextView>(R.id.txtEndDate)
        val txtGuest = findViewById<TextView>(R.id.txtGuest)

        txtDateStart.text = startDateFormat
        txtEndDate.text = endDateFormat
        // For example, a stored guest value of "2" shows "2 GUEST".
        txtGuest.text = guestSum + " GUEST"

        shimmerFrameLayout.startShimmerAnimation()
        shimmerFrameLayout.visibility = View.VISIBLE

        // loadingOn hides the no-data view before the request, so a previous empty result does not
        // stay on screen while loading.
        loadingOn()
        mPresenter?.loadRoomAvailable(requestAvailable, accessToken.toString(), apiKeyHotel.toString())
    }

    /**
     * Fetches the hotels the user can book. The JSON body has the shape
     * {"session":{"userId","timestamp"},"payload":{"chat":"false"}}, with chat sent as the text
     * "false" and the timestamp in UTC.
     */
    fun getListHotel() {
        val sdfTask = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val timestamp = sdfTask.format(Instant.now())

        val session = JSONObject()
        session.put("userId", userID)
        session.put("timestamp", timestamp)

        val payload = JSONObject()
        payload.put("chat", "false")

        val data = JSONObject()
        data.put("session", session)
        data.put("payload", payload)

        val body = data.toString().toRequestBody("application/json".toMediaTypeOrNull())

        // Written inside the IO block and read in the Main block of the same coroutine.
        var resp: Response<ListHotelResponse>? = null

        // The request runs on the IO dispatcher and the result is read on Main afterwards. Both
        // steps run in order in one coroutine, so resp is fully written before it is read.
        // onDestroy cancels it, so a destroyed screen is neither kept nor updated.
        listHotelJob = GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
            }
            // Gives up after 100 seconds. On a timeout or a caught exception resp stays null,
            // statusCode becomes the text "null", and the else branch below shows the error.
            withTimeoutOrNull(100_000) {
                try {
                    resp = api.getListHotel(body)
                } catch (e: Exception) {
                    Log.d(ContentValues.TAG, "catch getListHotel: " + e.message)
                }
            }
            // the response is handled on the UI thread
            withContext(Dispatchers.Main) {

                // Only the status code "000" counts as success; any other code, and a missing
                // body, goes to the error dialog.
                val statusCode =
                    resp?.body()?.status?.statusCode.toString()

                Log.e("TAG", "Status Code : " + statusCode)
                if (statusCode == "000") {
                    withContext(Dispatchers.Main) {

                        // The first hotel in the payload becomes the default selection. An empty
                        // list keeps the current values and shows the no-data view.
                        resp?.body()?.payload?.firstOrNull()?.let {
                            apiKeyHotel = it.apiKey.toString()
                            idHotel = it.hotelId.toString()
                            txtHotelName.text = it.hotelName.toString()
                        }

                        // The default hotel is set before reloadRoomAvailable runs, so the first
                        // availability search already has an API key and id.
                        resp?.body()?.payload?.let { onGetDataListHotel(it) }

                        reloadRoomAvailable()
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        loadingOff()
                        dialogError("Failed to load hotel list. Please try again")
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the spinner data from the hotel list. An empty list shows the no-data view and a
     * single placeholder entry; otherwise the names fill the spinner, and the dropdown icon is
     * hidden when there is just one hotel.
     */
    fun onGetDataListHotel(data: List<PayloadResponse>) {

        hotelName.clear()
        hotelId.clear()
        listListHotel.clear()

        if (data.isEmpty()) {
            llNoData.visibility = View.VISIBLE
            hotelName.add("No hotel available")
            val aa = ArrayAdapter(
                this, android.R.layout.simple_list_item_1,
                hotelName
            )
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            //Setting the ArrayAdapter data on the Spinner
            spinnerHotelName.adapter = aa
        } else {

            Log.e("TAG", "DATA MY REQUEST : " + data.size)
            if (data.size <= 1) {
                iconDropDown.visibility = View.GONE
            }
            // The popup reads listListHotel, so refilling it here is what makes a new hotel list
            // selectable.
            dataListHotel = data
            listListHotel.clear()
            dataListHotel?.let { listListHotel.addAll(it) }

            for (item in listListHotel) {
                item.hotelName?.let { hotelName.add(it) }
                item.hotelId?.let { hotelId.add(it) }
            }

            val aa = ArrayAdapter(
                this, android.R.layout.simple_list_item_1,
                hotelName
            )
            aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            //Setting the ArrayAdapter data on the Spinner
            spinnerHotelName.adapter = aa
        }
    }

    /**
     * Offers 1 to 5 guests; item id i stands for i + 1 guests.
     */
    fun showPopupGuest(v: View) {
        val popupMenu = PopupMenu(this, v)

        for (i in 0 until 5) {
            val valueGuest: Int = i + 1
            popupMenu.menu.add(Menu.NONE, i, i, "$valueGuest GUEST")
        }

        // For example, item id 2 shows "3 GUEST", sets guestSum to "3" and searches for 3 guests
        // with the current dates and room count.
        popupMenu.setOnMenuItemClickListener { item ->
            txtGuest.text = "${item.itemId + 1} GUEST"
            guestSum = (item.itemId + 1).toString()

            shimmerFrameLayout.startShimmerAnimation()
            shimmerFrameLayout.visibility = View.VISIBLE

            loadRoom(sDate.toString(), eDate.toString(), item.itemId + 1, totalRoom!!.toInt())

            false
        }

        popupMenu.show()
    }

    /**
     * Lists every hotel in listListHotel; with an empty list max is -1, the range 0..-1 is empty
     * and the popup opens with no items.
     */
    fun showPopupHotelList(v: View) {
        val popupMenu = PopupMenu(this, v)

        val max = listListHotel.size - 1

        for (i in 0..max) {
            popupMenu.menu.add(Menu.NONE, i, i, "" + listListHotel[i].hotelName)
        }


        // The chosen hotel is saved under the keys reloadRoomAvailable reads, then the fields are
        // set and the reload runs, so the stored and on-screen hotel agree.
        popupMenu.setOnMenuItemClickListener { item ->

            val room = getSharedPreferences("room", Context.MODE_PRIVATE)
            val editor = room.edit()
            editor.putString("apiKey", listListHotel[item.itemId].apiKey)
            editor.putString("hotelName", listListHotel[item.itemId].hotelName)
            editor.putString("hotelId", listListHotel[item.itemId].hotelId)
            editor.commit()

            txtHotelName.text = "" + listListHotel[item.itemId].hotelName
            apiKeyHotel = ("" + listListHotel[item.itemId].apiKey)
            idHotel = ("" + listListHotel[item.itemId].hotelId)
            reloadRoomAvailable()
            false
        }

        popupMenu.show()
    }

    /**
     * Offers 1 to 5 rooms; item id i stands for i + 1 rooms.
     */
    fun showPopupRoomNumber(v: View) {
        val popupMenu = PopupMenu(this, v)
        for (i in 0 until 5) {
            val valueRoom: Int = i + 1
            popupMenu.menu.add(Menu.NONE, i, i, "$valueRoom ROOM")
        }

        // Choosing a room count also sets the guest count to the same number: item id 1 gives "2
        // ROOM", "2 GUEST", totalRoom "2" and guestSum "2".
        popupMenu.setOnMenuItemClickListener { item ->
            txtRoom.text = "${item.itemId + 1} ROOM"
            totalRoom = (item.itemId + 1).toString()
            txtGuest.text = "${item.itemId + 1} GUEST"
            guestSum = (item.itemId + 1).toString()

            shimmerFrameLayout.startShimmerAnimation()
            shimmerFrameLayout.visibility = View.VISIBLE


            loadRoom(sDate.toString(), eDate.toString(), guestSum!!.toInt(), item.itemId + 1)

            false
        }

        popupMenu.show()
    }

    /**
     * Sends an availability search for the given values. It reads the token and user id from the
     * "userLogin" preferences again rather than using the fields, and sends the current
     * apiKeyHotel.
     */
    fun loadRoom(startDate: String, endDate: String, guest: Int, room: Int) {
        loadingOn()

        val loginPreference: SharedPreferences = getSharedPreferences("userLogin", Context.MODE_PRIVATE)
        val accessToken = loginPreference.getString("accessToken", " ")
        val userID = loginPreference.getString("userId", " ")

        val sdf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneOffset.UTC)
        val timestamp = sdf.format(Instant.now())

        val dSession = SessionResponse()
        dSession.userId = userID
        dSession.timestamp = timestamp

        val payload = PayloadResponse()
        payload.startDate = startDate
        payload.endDate = endDate
        payload.guest = guest
        payload.totalRoom = room

        val requestAvailable = RoomRequest()
        requestAvailable.session = dSession
        requestAvailable.payload = payload

        // Stores the fields sDate and eDate, not the parameters; the date callbacks set those
        // fields just before calling, and the popups pass the fields themselves.
        val roomPreference = getSharedPreferences("room", Context.MODE_PRIVATE)
        val editor = roomPreference.edit()
        editor.putString("startDate", sDate)
        editor.putString("endDate", eDate)
        editor.commit()
        mPresenter?.loadRoomAvailable(requestAvailable, accessToken.toString(), apiKeyHotel.toString())
    }

    /**
     * Shows a modal warning with a single OK button that only dismisses it.
     */
    override fun dialogError(msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Warning")
        builder.setIcon(R.mipmap.ic_dip)
        builder.setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->
            dialogInterface.dismiss()
        }
        builder.setMessage(msg)
        builder.show()
    }

    /**
     * Shows the empty state: a fresh adapter over the cleared list, the list hidden and the
     * no-data view shown, with the shimmer container left visible.
     */
    override fun setEmptyDataRoomAvailable() {

        listRoomAvailable.clear()
        val listRoomAvailableAdapter = ListRoomAvailableAdapter(listRoomAvailable)
        rvRoomAvailable.adapter = listRoomAvailableAdapter

        rvRoomAvailable.visibility = View.GONE
        shimmerFrameLayout.visibility = View.VISIBLE

        llNoData.visibility = View.VISIBLE

    }

    /**
     * Shows the rooms returned by the presenter. An empty list stops the shimmer animation and
     * shows the no-data view; a non-empty one copies the rooms into listRoomAvailable, builds a
     * new adapter with a click callback and reveals the list.
     */
    override fun onGetDataRoomAvailable(data: List<RoomAvailableResponse>) {

        Log.e("TAG", "onGetDataRoomAvailable 1")
        if (data.isEmpty()) {
            rvRoomAvailable.visibility = View.GONE
            shimmerFrameLayout.stopShimmerAnimation()
            shimmerFrameLayout.visibility = View.VISIBLE
            llNoData.visibility = View.VISIBLE
        } else {
            Log.e("TAG", "onGetDataRoomAvailable 2")

            dataRoomAvailable = data
            llNoData.visibility = View.GONE

            listRoomAvailable.clear()
            dataRoomAvailable?.let { listRoomAvailable.addAll(it) }
            val listRoomAvailableAdapter = ListRoomAvailableAdapter(listRoomAvailable)
            rvRoomAvailable.adapter = listRoomAvailableAdapter

            // A tapped room's id, stock, discount code and type are saved with the current hotel
            // before goToDetailRoom adds the search values and opens the detail screen.
            listRoomAvailableAdapter.setOnItemClickCallback(object :
                ListRoomAvailableAdapter.OnItemClickCallback {
                override fun onItemClicked(data: RoomAvailableResponse?) {
                    if (data != null) {
                        val room = applicationContext.getSharedPreferences("room", Context.MODE_PRIVATE)
                        val editor = room.edit()
                        editor.putString("roomId", "" + data.roomId)
                        editor.putString("hotelId", idHotel)
                        editor.putString("apikey", apiKeyHotel)
                        editor.putString("stock", "" + data.stock)
                        editor.putString("discCodeAwal", "" + data.discCode)
                        editor.putString("discType", "" + data.type)
                        editor.commit()

                        Log.e("TAG", "DATA HOTEL ID onGetDataRoomAvailable : " + idHotel)

                        goToDetailRoom(data)
                    }
                }
            }
            )

            shimmerFrameLayout.stopShimmerAnimation()
            shimmerFrameLayout.visibility = View.GONE

            rvRoomAvailable.visibility = View.VISIBLE
        }

    }

    override fun showProgress() {

    }

    override fun hideProgress() {

    }

    /**
     * Only hides the no-data view; callers show the shimmer themselves.
     */
    fun loadingOn() {
        llNoData.visibility = View.GONE
    }

    /**
     * Ends the loading state by stopping and hiding the shimmer; the presenter calls it through
     * the View interface.
     */
    override fun loadingOff() {

        shimmerFrameLayout.stopShimmerAnimation()
        shimmerFrameLayout.visibility = View.GONE
    }

    /**
     * Saves the current dates, discount code, guest and room counts into the "room" preferences,
     * empties "voucherDetail" so the detail screen starts with no voucher data from an earlier
     * visit, then opens RoomDetailActivity.
     */
    override fun goToDetailRoom(data: RoomAvailableResponse) {

        val room = getSharedPreferences("room", Context.MODE_PRIVATE)
        val editor = room.edit()

        editor.putString("startDate", sDate)
        editor.putString("endDate", eDate)
        editor.putString("discCode", data.discCode)
        editor.putString("guest", guestSum.toString())
        editor.putString("totalRoom", totalRoom.toString())
        editor.commit()

        val voucher = getSharedPreferences("voucherDetail", Context.MODE_PRIVATE)
        val editorVoucher = voucher.edit()
        editorVoucher.clear()
        editorVoucher.commit()

        val intent = Intent(this@RoomActivity, RoomDetailActivity::class.java)
        startActivity(intent)

    }

    override fun attachPresenter(presenter: RoomContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Dismisses the dialog, lets the presenter release its own work through onDestroy and drops
     * the reference, so later callbacks find no presenter.
     */
    override fun detachPresenter() {
        dialog?.dismiss()

        mPresenter?.onDestroy()
        mPresenter = null
    }

    /**
     * The hotel list job is cancelled before the presenter is detached, so neither a pending hotel
     * request nor a pending room request updates this destroyed screen.
     */
    override fun onDestroy() {
        listHotelJob?.cancel()
        detachPresenter()
        super.onDestroy()
    }

    /**
     * Shows a short Snackbar on the swipeRefreshLogin layout; the "TUTUP" action has an empty
     * handler, so tapping it only closes the Snackbar.
     */
    override fun onError(msg: String) {
        val rootLayout = findViewById<RelativeLayout>(R.id.swipeRefreshLogin)
        Snackbar.make(rootLayout, msg, Snackbar.LENGTH_SHORT)
            .setAction("TUTUP") {
            }.show()
    }

}
