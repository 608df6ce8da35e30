/*
 * Walks the room booking path that starts from the hub's Book tab. searchRooms opens RoomActivity
 * and openDeluxe opens the Deluxe's RoomDetailActivity. From there, bookNow leads on to
 * DetailPemesananActivity, VerifyOTPActivity or SignInActivity, and the path ends at
 * PaymentRoomActivity's web page. Screens pass data through named shared preferences such as room,
 * voucherDetail and bookingRoomDetail, which the tests read to check what a tap saved. Expected
 * prices come from the Deluxe rate of 800,000 on weeknights and 950,000 on Friday and Saturday
 * nights, less a 10% promo. Holding the server's monitor with synchronized keeps it busy, so some
 * taps land before any answer exists.
 */
package com.garlevio.darmoresidence

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primedatepicker.picker.PrimeDatePicker
import com.garlevio.darmoresidence.signin.SignInActivity
import com.garlevio.darmoresidence.ui.book.room.RoomActivity
import com.garlevio.darmoresidence.ui.book.room.detail.DetailPemesananActivity
import com.garlevio.darmoresidence.ui.book.room.detail.PromoActivity
import com.garlevio.darmoresidence.ui.book.room.detail.RoomDetailActivity
import com.garlevio.darmoresidence.ui.book.room.detail.VerifyOTPActivity
import com.garlevio.darmoresidence.ui.book.room.payment.PaymentRoomActivity
import java.net.URL
import java.text.DateFormatSymbols
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Room search, room detail, vouchers, guest registration, booking summary and payment. */
@RunWith(RobolectricTestRunner::class)
class RoomBookingTest {
    /**
     * Read as the class is constructed, so the server runs before any activity starts. lastOtpFor,
     * baseUrl and log are read from it later.
     */
    private val server = TestApp.server
    private val today = LocalDate.now()
    /** The Deluxe room's price for tonight (Friday and Saturday nights are weekend nights). */
    private val night = if (today.dayOfWeek == DayOfWeek.FRIDAY || today.dayOfWeek == DayOfWeek.SATURDAY) 950_000L else 800_000L
    /**
     * TemporalAdjusters.next is strictly after, so the result is always 7 to 13 days from today.
     * From a Monday, plusDays(6) is Sunday and the result is 7 days out. From a Tuesday,
     * plusDays(6) is already a Monday, so next moves on to 13 days out. Two- or three-night stays
     * from it are all weeknights, which is why 800,000 is used for them.
     */
    private val monday = today.plusDays(6).with(TemporalAdjusters.next(DayOfWeek.MONDAY))

    /**
     * Formats prices as the labels show them: rp(720_000) gives "Rp. 720,000.-". Locale.US fixes
     * the comma grouping.
     */
    private fun rp(n: Long) = "Rp. " + String.format(Locale.US, "%,d", n) + ".-"
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun prefs(a: Activity, name: String) = a.getSharedPreferences(name, Context.MODE_PRIVATE)

    private fun rows(rv: RecyclerView): List<View> {
        // A RecyclerView adds children only once laid out. Measuring and laying it out at 1080 by
        // 20000 px makes room for every row, and only laid-out rows are returned.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun names(room: RoomActivity) = rows(room.v(R.id.rvRoomAvailable)).map { text(it, R.id.txtRoomName) }
    /**
     * first throws if no laid-out row has that name, which fails the test at this point.
     */
    private fun row(room: RoomActivity, name: String) = rows(room.v(R.id.rvRoomAvailable)).first { text(it, R.id.txtRoomName) == name }

    private fun menu(title: String) {
        // Works on the most recent popup menu, so it must follow the tap that opened it.
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Titles are matched exactly, for example "5 GUEST" on the search but "2 Guest" on the
        // detail.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // performIdentifierAction runs the item's handler the way a tap on it would.
        popup.menu.performIdentifierAction(item.itemId, 0)
    }

    /**
     * With no message view, the ?. yields null and toString turns it into "null" rather than
     * crashing.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)?.text.toString()

    private fun allViews(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { allViews(v.getChildAt(it)) } else emptyList()

    /** MainActivity's Book tab -> Search Rooms: the room search with its first list shown. */
    private fun searchRooms(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): RoomActivity {
        // Waits for the Book tab's search button to exist before tapping it.
        assertTrue(TestApp.waitFor { main.findViewById<View>(R.id.btnSearchRoom) != null })
        main.findViewById<View>(R.id.btnSearchRoom).performClick()
        val room = TestApp.follow(main, RoomActivity::class.java)
        // The default search lists three rooms, and that count is the ready signal.
        assertTrue(TestApp.waitFor { names(room).size == 3 })
        return room
    }

    /** Opens the search's date-range picker. */
    private fun picker(room: RoomActivity): PrimeDatePicker {
        // The start date button opens the range picker, which is found by the fragment tag
        // "rlEndDate".
        room.v<View>(R.id.rlBtnStartDate).performClick()
        lateinit var picker: PrimeDatePicker
        // also captures the fragment while the predicate runs, so picker is set once its dialog
        // shows. If it never shows, the assert fails before the lateinit is read.
        assertTrue(TestApp.waitFor {
            (room.supportFragmentManager.findFragmentByTag("rlEndDate") as PrimeDatePicker?)?.also { picker = it }?.dialog?.isShowing == true
        })
        return picker
    }

    /**
     * set takes a 0-based month here, so March (monthValue 3) is passed as 2.
     */
    private fun day(d: LocalDate) = CivilCalendar().apply { set(d.year, d.monthValue - 1, d.dayOfMonth) }

    /** Taps the Deluxe room and opens its detail once loaded. */
    private fun openDeluxe(room: RoomActivity): ActivityController<RoomDetailActivity> {
        row(room, "Deluxe").performClick()
        // The tap starts RoomDetailActivity, and its intent is taken and built here by hand.
        val intent = shadowOf(room).nextStartedActivity
        assertEquals(RoomDetailActivity::class.java.name, intent?.component?.className)
        // The controller is returned, not the activity, so a test can pause and resume the detail
        // around the voucher screen.
        val ctl = Robolectric.buildActivity(RoomDetailActivity::class.java, intent).setup()
        // The room name showing Deluxe is the sign that the detail has loaded.
        assertTrue(TestApp.waitFor { text(ctl.get().window.decorView, R.id.txtNameRoom) == "Deluxe" })
        return ctl
    }

    private fun addGuest(d: Activity, name: String, phone: String, email: String): Dialog {
        d.v<View>(R.id.btnAddGuest).performClick()
        // The sheet that Add Guest opens is the latest dialog.
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.txtInputFullname).setText(name)
        sheet.findViewById<EditText>(R.id.txtInputAddress).setText("Jl. Baru 1")
        return save(sheet, phone, email)
    }

    /**
     * Kept separate so a refused sheet can be refilled with a new phone and email, while the name
     * and address stay.
     */
    private fun save(sheet: Dialog, phone: String, email: String): Dialog {
        sheet.findViewById<EditText>(R.id.txtInputPhoneNumber).setText(phone)
        sheet.findViewById<EditText>(R.id.txtInputEmail).setText(email)
        sheet.findViewById<View>(R.id.btnSavePhoneNumber).performClick()
        return sheet
    }

    private fun bookNow(d: Activity) {
        d.v<View>(R.id.btnBookNow).performClick()
        // peek leaves the started intent in place for follow to take. A refused booking starts
        // nothing, so this wait fails.
        assertTrue(TestApp.waitFor { shadowOf(d).peekNextStartedActivity() != null })
    }

    @Test
    fun roomSearchChoosesHotelDatesGuestsAndRooms() {
        val room = searchRooms()
        // Garden Hotel is the default and lists three rooms, while Garden Hotel Malang lists only
        // Standard.
        assertEquals("Garden Hotel", room.v<TextView>(R.id.txtHotelName).text.toString())
        room.v<View>(R.id.llHotelList).performClick()
        menu("Garden Hotel Malang")
        assertTrue(TestApp.waitFor { names(room) == listOf("Standard") })
        room.v<View>(R.id.llHotelList).performClick()
        menu("Garden Hotel")
        assertTrue(TestApp.waitFor { names(room).size == 3 })

        val picker = picker(room)
        // Saturday's short name comes from the default locale's DateFormatSymbols, matching the
        // picker's header label.
        val saturday = DateFormatSymbols.getInstance().shortWeekdays[Calendar.SATURDAY]
        val satLabel = allViews(picker.dialog!!.window!!.decorView).filterIsInstance<TextView>().first { it.text == saturday }
        // The Saturday header is drawn in red300.
        assertEquals(ContextCompat.getColor(room, R.color.red300), satLabel.currentTextColor)
        // pick returns true when the range is accepted: two nights starting from the later Monday.
        assertTrue(picker.pick(day(monday), day(monday.plusDays(2))))
        assertEquals(monday.toString(), prefs(room, "room").getString("startDate", null))
        // One wait covers both conditions: re-listing has finished, and the Deluxe shows the
        // weeknight 800,000 less 10%, which is 720,000.
        assertTrue(TestApp.waitFor { names(room).size == 3 && text(row(room, "Deluxe"), R.id.txtPriceDiscount) == rp(720_000) })
        val deluxe = row(room, "Deluxe")
        assertEquals(rp(800_000), text(deluxe, R.id.txtPriceNormal))
        assertEquals("10%", text(deluxe, R.id.txtBigSale))
        assertEquals(View.VISIBLE, deluxe.findViewById<View>(R.id.rlPromo).visibility)
        // Superior shows the no-promo panel, while the Family Suite shows a per-night promo that
        // reads FREE.
        assertEquals(View.VISIBLE, row(room, "Superior").findViewById<View>(R.id.rlNoPromo).visibility)
        val suite = row(room, "Family Suite")
        assertEquals(View.VISIBLE, suite.findViewById<View>(R.id.rlPromoNight).visibility)
        assertEquals("FREE", text(suite, R.id.txtUpTo))
        // The Family Suite's row recycled for the Deluxe, as a scrolling list does, reads UP TO 10% OFF.
        @Suppress("UNCHECKED_CAST")
        val adapter = room.v<RecyclerView>(R.id.rvRoomAvailable).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binding position 0 into the suite's holder mimics recycling. The next assert shows every
        // promo field is rewritten, with txtUpTo reading UP TO rather than the suite's FREE.
        adapter.bindViewHolder(room.v<RecyclerView>(R.id.rvRoomAvailable).getChildViewHolder(suite), 0)
        assertEquals(listOf("Deluxe", "UP TO", "10%", "OFF"), listOf(R.id.txtRoomName, R.id.txtUpTo, R.id.txtBigSale, R.id.txtOFF).map { text(suite, it) })

        room.v<View>(R.id.rlButtonGuest).performClick()
        // No room fits five guests, so the list hides and the empty state shows.
        menu("5 GUEST")
        assertTrue(TestApp.waitFor { room.v<View>(R.id.llNoData).visibility == View.VISIBLE })
        assertEquals(View.GONE, room.v<View>(R.id.rvRoomAvailable).visibility)

        room.v<View>(R.id.rlButtonRoom).performClick()
        menu("3 ROOM")
        // Three rooms offer only Deluxe and Superior, and the guest label now reads 3 GUEST even
        // though 5 was chosen before.
        assertTrue(TestApp.waitFor { names(room) == listOf("Deluxe", "Superior") })
        assertEquals("3 GUEST", room.v<TextView>(R.id.txtGuest).text.toString())
        row(room, "Deluxe").performClick()
        // The tapped row's id is stored as roomId in the room preferences.
        assertEquals("R1", prefs(room, "room").getString("roomId", null))
        TestApp.follow(room, RoomDetailActivity::class.java)
    }

    @Test
    fun roomDetailShowsChargesTakesAVoucherAndBooks() {
        // Signed in, so Book Now later goes straight to the summary.
        val ctl = openDeluxe(searchRooms(TestApp.signIn()))
        val d = ctl.get()
        assertEquals("King", d.v<TextView>(R.id.txtRoomBed).text.toString())
        assertEquals(rp(night), d.v<TextView>(R.id.txtPriceRoom).text.toString())
        // The total takes the 10% promo off tonight's price: 800,000 becomes 720,000, and 950,000
        // becomes 855,000.
        assertEquals(rp(night * 9 / 10), d.v<TextView>(R.id.txtTotalPriceRoom).text.toString())
        assertEquals(listOf("Free Wi-Fi", "Air conditioning", "Smart TV"),
            rows(d.v(R.id.rvFacility)).map { text(it, R.id.txtFacilityName) })
        // A one-night stay gives one charge row, dated today.
        assertEquals(listOf(today.toString()), rows(d.v(R.id.rvSummary)).map { text(it, R.id.txtDateCharge) })
        assertEquals(listOf("PROMO10"), rows(d.v(R.id.rvVoucher)).map { text(it, R.id.txtDiscCode) })
        assertEquals(2, d.carouselView!!.pageCount)

        d.v<View>(R.id.rlGuest).performClick()
        menu("2 Guest")
        d.v<View>(R.id.btnVoucher).performClick()
        // The detail is paused while PromoActivity is on top and resumed after it finishes. The
        // new voucher shows only after the resume.
        ctl.pause()
        val promo = TestApp.follow(d, PromoActivity::class.java)
        val list = promo.v<ListView>(R.id.lvPromo)
        // Two vouchers load, and item 0 is HEMAT50.
        assertTrue(TestApp.waitFor { list.adapter?.count == 2 })
        list.performItemClick(null, 0, 0)
        // Choosing a voucher finishes the promo screen and leaves its code in voucherDetail.
        assertTrue(promo.isFinishing)
        assertEquals("HEMAT50", prefs(promo, "voucherDetail").getString("discCode", null))
        ctl.resume()
        assertTrue(TestApp.waitFor { rows(d.v(R.id.rvVoucher)).map { text(it, R.id.txtDiscCode) } == listOf("PROMO10", "HEMAT50") })
        // The vouchers stack: 10% off, then HEMAT50's fixed 50,000. On a weeknight that is 720,000
        // - 50,000 = 670,000.
        assertEquals(rp(night * 9 / 10 - 50_000), d.v<TextView>(R.id.txtTotalPriceRoom).text.toString())
        assertEquals("2 Guest", d.v<TextView>(R.id.txtTotalGuest).text.toString())

        bookNow(d)
        val summary = TestApp.follow(d, DetailPemesananActivity::class.java)
        assertEquals("Deluxe - King", summary.v<TextView>(R.id.txtTipeHotel).text.toString())
        assertEquals("1 Room", summary.v<TextView>(R.id.txtJumlahKamar).text.toString())
        // The summary's period must equal the detail's stay information.
        assertEquals(d.v<TextView>(R.id.txtStayInformation).text.toString(), summary.v<TextView>(R.id.txtPeriode).text.toString())
        // The chosen voucher is stored as discCode2, and the guest count as the string "2".
        assertEquals("HEMAT50", prefs(d, "bookingRoomDetail").getString("discCode2", null))
        assertEquals("2", prefs(d, "bookingRoomDetail").getString("qtyPerson", null))
    }

    @Test
    fun signedOutBookingRegistersTheGuestByOtp() {
        val d = openDeluxe(searchRooms()).get()
        // The number is random so the server has not seen it, which sends booking down the
        // new-guest OTP path.
        val phone = "0812" + (100_000_000..999_999_999).random() // 13 digits, as the form accepts
        addGuest(d, "New Guest", phone, "g$phone@example.com")
        bookNow(d)
        val verify = TestApp.follow(d, VerifyOTPActivity::class.java)
        // The server records the OTP it issued, so the test reads it back from there.
        verify.v<EditText>(R.id.txtInputOTP).setText(server.lastOtpFor(phone))
        verify.v<View>(R.id.btnVerifyOTP).performClick()
        assertTrue(TestApp.waitFor { verify.isFinishing })
        // Verifying finishes the screen without starting anything, which returns to the detail.
        assertNull(shadowOf(verify).nextStartedActivity)
        assertEquals("New Guest", prefs(d, "myProfile").getString("name", null))
        // A non-blank access token shows the new guest is now signed in. The "" default makes a
        // missing token fail the check.
        assertFalse(prefs(d, "userLogin").getString("accessToken", "").isNullOrBlank())
        // The second bookNow now goes straight to the summary.
        bookNow(d)
        TestApp.follow(d, DetailPemesananActivity::class.java)
    }

    @Test
    fun signedOutBookingWithAKnownPhoneSignsInFirst() {
        val d = openDeluxe(searchRooms()).get()
        // This phone belongs to the demo account, so booking sends the guest to sign in first.
        addGuest(d, "Demo Guest", "081234567890", TestApp.DEMO_EMAIL)
        bookNow(d)
        val signIn = TestApp.follow(d, SignInActivity::class.java)
        // Sign-in arrives prefilled with the guest's phone.
        assertEquals("081234567890", signIn.v<EditText>(R.id.txtInputEmail).text.toString())
        signIn.v<View>(R.id.btnSignIn).performClick()
        // The password field appears only after the phone is submitted.
        assertTrue(TestApp.waitFor { signIn.v<View>(R.id.rlPassword).visibility == View.VISIBLE })
        signIn.v<EditText>(R.id.txtPassword).setText(TestApp.DEMO_PASSWORD)
        signIn.v<View>(R.id.btnSendPassword).performClick()
        assertTrue(TestApp.waitFor { signIn.isFinishing })
        assertNull(shadowOf(signIn).nextStartedActivity)
        bookNow(d)
        TestApp.follow(d, DetailPemesananActivity::class.java)
    }

    @Test // three nights, the Deluxe's own voucher, a per-night extra: the button shows what the payment page asks
    fun bookingSummaryAddsExtrasAndOpensThePaymentPage() {
        val room = searchRooms(TestApp.signIn())
        // Three nights from the later Monday, all of them weeknights.
        assertTrue(picker(room).pick(day(monday), day(monday.plusDays(3))))
        assertTrue(TestApp.waitFor { names(room).size == 3 })
        val d = openDeluxe(room).get()
        bookNow(d)
        val s = TestApp.follow(d, DetailPemesananActivity::class.java)
        val rv = s.v<RecyclerView>(R.id.rvAccomodation)
        assertTrue(TestApp.waitFor { rows(rv).size == 3 })
        // Two taps on the first extra and one on the second give quantities 2, 1 and 0.
        repeat(2) { rows(rv)[0].findViewById<View>(R.id.btnPlusEkstra).performClick() }
        rows(rv)[1].findViewById<View>(R.id.btnPlusEkstra).performClick()
        val order = prefs(s, "dataRoomOrder")
        // Quantities are stored per row position as strings.
        assertEquals(listOf("2", "1", "0"), (0..2).map { order.getString("itemQuantity$it", null) })
        // totalPembayaranDisc holds the discounted room total. Adding the extras' 375,000 gives
        // what the button must show.
        val due = prefs(s, "DetailPemesananRoom").getString("totalPembayaranDisc", "0")!!.toLong() + 375_000
        // 3 × 800,000 less 10% is 2,160,000, so the amount due is 2,535,000.
        assertEquals(3 * 800_000L * 9 / 10 + 375_000, due)
        assertEquals("PAYMENT - Rp. " + String.format(Locale.US, "%,d", due), s.v<TextView>(R.id.txtPayment).text.toString())

        s.v<View>(R.id.btnPayment).performClick()
        assertTrue(TestApp.waitFor { shadowOf(s).peekNextStartedActivity() != null })
        val pay = TestApp.follow(s, PaymentRoomActivity::class.java)
        val url = shadowOf(pay.v<WebView>(R.id.webViewPaymentRoom)).lastLoadedUrl
        // The web view loads a pay/ page from the test server, and its text is fetched to compare
        // the amount.
        assertTrue(url, url.startsWith(server.baseUrl() + "pay/"))
        // The page groups digits with dots, so 2,535,000 appears as Rp 2.535.000.
        assertTrue(URL(url).readText().contains("Amount due: <b id=\"amount\">Rp " + String.format(Locale.US, "%,d", due).replace(',', '.') + "<"))
    }

    @Test // taps while the server has not answered yet (it is held busy): the dates, Book, leaving a failing payment
    fun tapsBeforeAnAnswerAreSafe() {
        val main = TestApp.signIn()
        assertTrue(TestApp.waitFor { main.findViewById<View>(R.id.btnSearchRoom) != null })
        main.findViewById<View>(R.id.btnSearchRoom).performClick()
        // Holding the server's lock keeps it from answering while the search opens and the picker
        // is dismissed.
        val room = synchronized(server) { TestApp.follow(main, RoomActivity::class.java).also { picker(it).dismiss() } }
        assertTrue(TestApp.waitFor { names(room).size == 3 })
        row(room, "Deluxe").performClick()
        // Book Now is tapped while the detail is still unloaded, and nothing may start from it.
        val d = synchronized(server) {
            Robolectric.buildActivity(RoomDetailActivity::class.java, shadowOf(room).nextStartedActivity).setup().get()
                .also { it.v<View>(R.id.btnBookNow).performClick() }
        }
        assertNull(shadowOf(d).nextStartedActivity)
        // Once the lock is released, the detail loads normally.
        assertTrue(TestApp.waitFor { text(d.window.decorView, R.id.txtNameRoom) == "Deluxe" })
        bookNow(d)
        val s = TestApp.follow(d, DetailPemesananActivity::class.java)
        // The token "expired" makes the payment request come back 401.
        prefs(s, "userLogin").edit().putString("accessToken", "expired").commit()
        synchronized(server) {
            // Pay is tapped and the summary is left before the failure answer can arrive.
            s.v<View>(R.id.btnPayment).performClick()
            s.onBackPressed()
        }
        // The server log proves that the failing request was made.
        assertTrue(TestApp.waitFor { server.log.any { it.startsWith("POST booking/room -> 401") } })
        // Within 2000 ms, no failure dialog may appear for the screen that was already left.
        assertFalse(TestApp.waitFor(2000) { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text == "Failed to create order payment. Please try again" } })
    }

    @Test
    fun guestsOverRoomCapacityAreRefused() {
        val d = openDeluxe(searchRooms()).get()
        d.v<View>(R.id.rlRoom).performClick()
        menu("2 Room")
        // The two rooms take effect once the label reads 2 Room.
        assertTrue(TestApp.waitFor { d.v<TextView>(R.id.txtTotalRoom).text.toString() == "2 Room" })
        d.v<View>(R.id.rlGuest).performClick()
        menu("4 Guest")
        assertEquals("4 Guest", d.v<TextView>(R.id.txtTotalGuest).text.toString())
        d.v<View>(R.id.rlRoom).performClick()
        menu("1 Room")
        // Dropping to one room while four guests are set is refused, and the room count stays at
        // 2.
        assertEquals("Guests exceed the maximum room capacity", dialogMessage())
        assertEquals("2 Room", d.v<TextView>(R.id.txtTotalRoom).text.toString())
    }

    @Test
    fun bookingWithoutGuestInformationIsRefused() {
        val d = openDeluxe(searchRooms()).get()
        d.v<View>(R.id.btnBookNow).performClick()
        // With no guest added, Book Now shows a message and starts nothing.
        assertEquals("Please Add Guest Information", dialogMessage())
        assertNull(shadowOf(d).nextStartedActivity)
    }

    @Test
    fun guestSheetRefusesBadPhoneAndEmail() {
        val d = openDeluxe(searchRooms()).get()
        val sheet = addGuest(d, "New Guest", "0812", "guest@example.com")
        // A four-digit phone is refused first.
        assertEquals("Phone Number is invalid", dialogMessage())
        // The sheet is refilled with a valid phone but a bad email.
        save(sheet, "081299990000", "guest@")
        assertEquals("Email is invalid", dialogMessage())
        assertTrue(sheet.isShowing)
        // The sheet stays open and the guest edit row stays invisible, so nothing was saved.
        assertEquals(View.INVISIBLE, d.v<View>(R.id.rlEditGuest).visibility)
    }
}
