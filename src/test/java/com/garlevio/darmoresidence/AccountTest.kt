/*
 * Drives the Account tab and the screens it opens under Robolectric, against the server reached
 * through TestApp. Each test signs in, usually as a user newly registered through the register
 * endpoints, then clicks views and checks both the UI and the shared preference files. Helpers
 * create bookings and profiles on the server directly with post, using the access token the app
 * stored in userLogin, so tests start from known data. Asynchronous results are awaited with
 * waitFor, timed behaviour is driven through TestApp.tick, and dialogs are found through
 * ShadowDialog's latest dialog.
 */
package com.garlevio.darmoresidence

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.TestApp.follow
import com.garlevio.darmoresidence.TestApp.post
import com.garlevio.darmoresidence.TestApp.server
import com.garlevio.darmoresidence.TestApp.signIn
import com.garlevio.darmoresidence.TestApp.waitFor
import com.garlevio.darmoresidence.account.AccountFragment
import com.garlevio.darmoresidence.ui.account.accountactivity.AccountBillsActivity
import com.garlevio.darmoresidence.ui.account.accountactivity.DetailAccountBillsActivity
import com.garlevio.darmoresidence.ui.account.cardmember.CardMemberActivity
import com.garlevio.darmoresidence.ui.account.helpcenter.HelpCenterActivity
import com.garlevio.darmoresidence.ui.account.memberbenefits.MemberBenefitsActivity
import com.garlevio.darmoresidence.ui.account.promotion.DetailPromotionActivity
import com.garlevio.darmoresidence.ui.account.promotion.PromotionActivity
import com.garlevio.darmoresidence.ui.account.updateprofile.UpdateProfileActivity
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The Account tab and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * One password is shared by every user the tests create, so signIn(phone, pw) matches what
     * newUser registered.
     */
    private val pw = "pass1234"

    /**
     * Builds "08" followed by a ten-digit number from 1 000 000 000 up to 9 999 999 998, so each
     * call very likely gives a number not yet registered on the server.
     */
    private fun freshPhone() = "08" + (1_000_000_000L + (Math.random() * 8_999_999_999L).toLong())

    /** A fresh guest registered on the server, with [birthDate] if given; returns its phone number. */
    private fun newUser(birthDate: String? = null): String {
        val phone = freshPhone()
        // The three register calls must run in this order: the OTP the server issued for the phone
        // is read back with lastOtpFor and verified before the user is created.
        post("register/phone", JSONObject().put("phoneNumber", phone))
        post("register/verify-otp", JSONObject().put("phoneNumber", phone).put("otp", server.lastOtpFor(phone)))
        val made = post("register/create-user", JSONObject().put("phoneNumber", phone).put("fullname", "Tess $phone")
            .put("password", pw).put("confirmPassword", pw))
        // The birth date is set with the token from create-user's reply, because the app hasn't
        // signed this user in yet. Profile-editing tests pass a birth date because the biodata
        // test shows that edits are blocked without one.
        if (birthDate != null) post("user/profile", JSONObject().put("payload", JSONObject().put("name", "Tess $phone")
            .put("birthdayDate", birthDate)), made.getJSONObject("payload").getJSONObject("userLogin").getString("accessToken"))
        return phone
    }

    /** A two-night booking with two breakfasts of the signed-in guest, made on the server; returns its reservation number. */
    private fun book(ctx: Context): String {
        // The start is a random 30 to 629 days ahead, so repeated runs seldom book the same dates;
        // checkout is two days later, which the account test checks as txtNights "2".
        val start = LocalDate.now().plusDays(30 + (Math.random() * 600).toLong())
        val b = JSONObject().put("orderName", "Tess Guest").put("checkinDate", start.toString())
            .put("checkoutDate", start.plusDays(2).toString()).put("qtyRoom", 1).put("qtyPerson", 1)
        // hotelBillsListThenDetail relies on this booking: it expects a room name containing
        // "Superior" and two transaction rows in the detail.
        val p = JSONObject().put("hotelId", "H1").put("booking", b)
            .put("bookingDetail", JSONObject().put("roomId", "R2").put("room", 1))
            .put("ekstra", JSONArray().put(JSONObject().put("idEkstra", "E2").put("qtyEkstra", 2)))
        val out = post("booking/room", JSONObject().put("payload", p), token(ctx))
        return out.getJSONObject("payload").getString("reservationNumber")
    }

    /**
     * Reads the token the app saved at sign-in, so helper requests act as the same user as the UI;
     * the !! fails the test at once if there is no token.
     */
    private fun token(ctx: Context) = ctx.getSharedPreferences("userLogin", 0).getString("accessToken", "")!!
    private fun profile(ctx: Context, key: String) = ctx.getSharedPreferences("myProfile", 0).getString(key, null)

    /**
     * Waits until the fragment in mainContainer has a view before casting, because the tab switch
     * may attach the fragment later.
     */
    private fun accountTab(hub: MainActivity): View {
        hub.findViewById<TabLayout>(R.id.tabMain).getTabAt(MainActivity.TAB_ACCOUNT)!!.select()
        assertTrue(waitFor { hub.supportFragmentManager.findFragmentById(R.id.mainContainer)?.view != null })
        return (hub.supportFragmentManager.findFragmentById(R.id.mainContainer) as AccountFragment).requireView()
    }

    private fun dialogWith(id: Int): Dialog {
        // Waits for a showing dialog that contains the given view id, which tells consecutive
        // dialogs apart, such as the password check and the e-mail sheet that follows it.
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(id) != null } == true })
        return ShadowDialog.getLatestDialog()
    }

    /** The texts of the latest dialog. */
    private fun shown(): List<String> {
        val out = ArrayList<String>()
        // Collects texts depth first over the whole window; buttons and edit fields are TextViews
        // too, so their texts are included, and tests check membership with in.
        fun walk(v: View) {
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(ShadowDialog.getLatestDialog().window!!.decorView)
        return out
    }

    private fun clickFirst(rv: RecyclerView) {
        // Measure and layout run on each poll, so rows added by a late adapter update get a holder
        // for position 0 before the click.
        assertTrue(waitFor { rv.measure(0, 0); rv.layout(0, 0, 480, 2000); rv.findViewHolderForAdapterPosition(0) != null })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * The Activity variant searches the whole decor view, which contains the content layout.
     */
    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    private fun Dialog.type(id: Int, s: String?) = findViewById<EditText>(id).setText(s)
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Name, user id, the server's points and nights, and the four buttons. */
    @Test
    fun accountShowsProfileAndServerPointsAndOpensItsScreens() {
        val phone = newUser()
        val hub = signIn(phone, pw)
        book(hub)
        // The points are read from the server before the tab opens, and the tab must show the same
        // number; they are asserted positive after the booking.
        val points = post("member/point", JSONObject(), token(hub)).getJSONObject("payload").getLong("poinMember")
        val v = accountTab(hub)
        assertEquals("Tess $phone", text(v, R.id.txtName))
        assertEquals(profile(hub, "userId"), text(v, R.id.txtUserID))
        // Nights and points are waited for, while the name and user id are checked at once.
        assertTrue(waitFor { text(v, R.id.txtNights) == "2" && text(v, R.id.txtPoint) == points.toString() })
        assertTrue(points > 0)
        for ((id, cls) in listOf(R.id.btnAccHotelBills to AccountBillsActivity::class.java,
                R.id.btnPromotion to PromotionActivity::class.java, R.id.btnHelpCenter to HelpCenterActivity::class.java,
                R.id.btnUpdateProfile to UpdateProfileActivity::class.java)) {
            // nextStartedActivity consumes each intent, so every iteration checks exactly the one
            // start its button caused.
            v.click(id)
            assertEquals(cls.name, shadowOf(hub).nextStartedActivity.component!!.className)
        }
    }

    /** Failure path: a token the server rejects gives the Warning dialog, and none once the tab is left. */
    @Test
    fun accountWithRejectedTokenShowsWarning() {
        val hub = signIn()
        // Replacing the stored token makes the server refuse the tab's requests.
        hub.getSharedPreferences("userLogin", 0).edit().putString("accessToken", "expired-token").commit()
        val before = ShadowDialog.getShownDialogs().size
        accountTab(hub)
        assertTrue(waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && "Warning" in shown() })
        assertTrue("Failed to get point member. Please try again" in shown())
        // Two dialogs are expected from the refused requests, counted from the number shown before
        // the tab opened.
        assertTrue(waitFor { ShadowDialog.getShownDialogs().size == before + 2 })
        // the tab left before the refusals arrive (the server held till then): no warning, and no crash
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        val crash = AtomicReference<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash.set(e) }
        // Reset so that any later latest dialog means one shown after this point.
        ShadowDialog.reset()
        val tabs = hub.findViewById<TabLayout>(R.id.tabMain)
        // The tab is opened and left while the server's monitor is held, so the fragment is
        // detached, with a null context, before any reply is processed.
        synchronized(server) {
            tabs.getTabAt(MainActivity.TAB_BOOK)!!.select()
            accountTab(hub)
            val left = hub.supportFragmentManager.findFragmentById(R.id.mainContainer)!!
            tabs.getTabAt(MainActivity.TAB_BOOK)!!.select()
            // tick runs on each poll so that the tab switch completes.
            assertTrue(waitFor { TestApp.tick(100); left.context == null })
        }
        // This wait isn't asserted: it only gives a crash or a dialog up to 3000 to appear, and
        // the two assertions below decide the result.
        waitFor(3000) { crash.get() != null || ShadowDialog.getLatestDialog() != null }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(null, crash.get())
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    /** Logout after the confirmation clears the session and returns to the hub. */
    @Test
    fun logoutAfterConfirmationClearsSession() {
        val hub = signIn()
        accountTab(hub).click(R.id.btnLogout)
        // The logout button first asks for confirmation; the userId check shows that nothing is
        // cleared before the positive button is pressed.
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Are you sure want to logout?", shadowOf(confirm).message.toString())
        assertTrue(profile(hub, "userId") != null)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { hub.getSharedPreferences("userLogin", 0).all.isEmpty() })
        assertTrue(hub.getSharedPreferences("myProfile", 0).all.isEmpty())
        // The activity reached after logout must be the hub, and it must report no signed-in user.
        assertTrue(!follow(hub, MainActivity::class.java).isSignedIn())
    }

    /** The guest's bill in the list, then its detail. */
    @Test
    fun hotelBillsListThenDetail() {
        val hub = signIn(newUser(), pw)
        val number = book(hub)
        accountTab(hub).click(R.id.btnAccHotelBills)
        val bills = follow(hub, AccountBillsActivity::class.java)
        val rv = bills.findViewById<RecyclerView>(R.id.rvAccountBills)
        clickFirst(rv)
        // The user is new, so the booking made above is the only bill and must be the first row.
        assertEquals(number, text(rv.getChildAt(0), R.id.txtReservationCode))
        val detail = follow(bills, DetailAccountBillsActivity::class.java)
        assertTrue(waitFor { text(detail, R.id.txtReservationNumber) == number })
        assertEquals("Tess Guest", text(detail, R.id.txtGuestName))
        assertTrue(text(detail, R.id.txtRoomName).contains("Superior"))
        // Turns a label such as "Rp. 1,500,000" into 1500000.0, so the balance can be checked as
        // total minus deposit with zero tolerance.
        fun amount(id: Int) = text(detail, id).removePrefix("Rp. ").replace(",", "").toDouble()
        assertEquals(amount(R.id.txtTotal) - amount(R.id.txtTotalDeposite), amount(R.id.txtBalance), 0.0)
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.rvTransactionBills).adapter!!.itemCount)
    }

    /** Promotions list, tap, the detail shows it (again when recreated) until it is left. */
    @Test
    fun promotionShownOnceThenCleared() {
        val hub = signIn()
        accountTab(hub).click(R.id.btnPromotion)
        val promos = follow(hub, PromotionActivity::class.java)
        val rv = promos.findViewById<RecyclerView>(R.id.rvPromotion)
        clickFirst(rv)
        val title = text(rv.getChildAt(0), R.id.txtPromotionTitle)
        // Tapping a row stores the promotion in detailPromotion before the detail opens; the
        // detail reads the title from there.
        assertEquals(title, promos.getSharedPreferences("detailPromotion", 0).getString("judulPromotion", null))
        // Built from the intent that the list started, so the recreate below reproduces a
        // configuration change with the same intent.
        val c = Robolectric.buildActivity(DetailPromotionActivity::class.java, shadowOf(promos).nextStartedActivity).setup()
        assertEquals(title, text(c.get(), R.id.txtJudul))
        assertEquals(title, text(c.recreate().get(), R.id.txtJudul))
        c.get().finish()
        // finish before destroy makes this a real exit rather than a recreation: the recreate
        // above must keep the data, while this exit must clear it, leaving a new detail showing
        // "-".
        c.pause().stop().destroy()
        assertTrue(promos.getSharedPreferences("detailPromotion", 0).all.isEmpty())
        val again = Robolectric.buildActivity(DetailPromotionActivity::class.java).setup().get()
        assertEquals("-", text(again, R.id.txtJudul))
    }

    /** Help centre with its five-second progress dialog, gone with the screen. */
    @Test
    fun helpCenterProgressForFiveSeconds() {
        val hub = signIn()
        accountTab(hub).click(R.id.btnHelpCenter)
        follow(hub, HelpCenterActivity::class.java)
        // ProgressDialog is fully qualified because only android.app.Dialog is imported.
        assertTrue(waitFor { ShadowDialog.getLatestDialog() is android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing })
        TestApp.tick(5000)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        // left within the five seconds: its timer shows the dialog no more
        val left = Robolectric.buildActivity(HelpCenterActivity::class.java).setup()
        // The screen is destroyed at one second and checked at three, before the five-second timer
        // would end, so the dialog must close with the screen rather than with the timer.
        TestApp.tick(1000)
        left.get().finish()
        left.pause().stop().destroy()
        TestApp.tick(2000)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
    }

    private fun openUpdateProfile(hub: MainActivity): UpdateProfileActivity {
        accountTab(hub).click(R.id.btnUpdateProfile)
        return follow(hub, UpdateProfileActivity::class.java)
    }

    /** Biodata: blocked until a birth date is set, then each field reaches the server. */
    @Test
    fun biodataNeedsBirthDateThenReachesServer() {
        val phone = newUser()
        val up = openUpdateProfile(signIn(phone, pw))
        // A new user has no birth date, and editing any other field is refused until one is set.
        assertEquals("It's empty", text(up, R.id.txtBirthDate))
        up.click(R.id.btnEditName)
        assertTrue("Sorry, please setting your birth date first" in shown())
        up.click(R.id.btnEditBirthDate)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so month 5 is the sixth month, and the stored value has 06
        // as its month.
        picker.updateDate(1990, 5, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(waitFor { profile(up, "birthdayDate") == "1990-06-15" })
        // Each row holds the edit button, input id, save button and new value; the rows mix types,
        // hence the casts below.
        for ((btn, input, save, value) in listOf(listOf(R.id.btnEditName, R.id.txtInputNama, R.id.btnSaveName, "Nia Baru"),
                listOf(R.id.btnEditAddress, R.id.txtInputAddress, R.id.btnSaveAddress, "Jl. Baru 5"),
                listOf(R.id.btnEditBirthPlace, R.id.txtInputBirthPlace, R.id.btnSaveBirthPlace, "Malang"))) {
            up.click(btn as Int)
            val sheet = dialogWith(input as Int)
            sheet.type(input, value as String)
            sheet.click(save as Int)
            assertTrue(waitFor { "Updating your profile data was successful" in shown() })
            ShadowDialog.getLatestDialog().dismiss()
        }
        up.click(R.id.btnSave)
        TestApp.tick(1000)
        assertTrue("Updating your profile data was successful" in shown())
        // The profile values read below come after a new sign-in, so they reflect what the server
        // returns and not only local writes.
        signIn(phone, pw)
        assertEquals(listOf("Nia Baru", "Jl. Baru 5", "Malang", "1990-06-15"),
            listOf("name", "address", "birthdayPlace", "birthdayDate").map { profile(up, it) })
    }

    /** E-mail: password check, then the new address (the server takes it: sign-in with it works). */
    @Test
    fun changeEmailAfterPasswordCheck() {
        val up = openUpdateProfile(signIn(newUser("1990-06-15"), pw))
        // nanoTime keeps the address different on each run.
        val email = "tess${System.nanoTime()}@example.com"
        up.click(R.id.btnEditEmail)
        // The e-mail sheet appears only after the password dialog is verified, and dialogWith
        // waits for each dialog in turn.
        val ask = dialogWith(R.id.txtPassword)
        ask.type(R.id.txtPassword, pw)
        ask.click(R.id.btnVerify)
        val sheet = dialogWith(R.id.txtInputEmail)
        sheet.type(R.id.txtInputEmail, email)
        sheet.click(R.id.btnSaveEmail)
        assertTrue(waitFor { text(up, R.id.txtEmail) == email })
        assertEquals(email, profile(up, "email"))
        // Signing in with the new address is the final check.
        signIn(email, pw)
    }

    /** Phone: new number confirmed by OTP (sign-in with it works). */
    @Test
    fun changePhoneWithOtp() {
        val up = openUpdateProfile(signIn(newUser("1990-06-15"), pw))
        val phone = freshPhone()
        up.click(R.id.btnEditPhoneNumber)
        val sheet = dialogWith(R.id.txtInputPhoneNumber)
        sheet.type(R.id.txtInputPhoneNumber, phone)
        sheet.click(R.id.btnSavePhoneNumber)
        val otp = dialogWith(R.id.txtOTP)
        // The OTP is issued for the new number, so it is read for that number and not for the old
        // one.
        otp.type(R.id.txtOTP, server.lastOtpFor(phone))
        otp.click(R.id.btnVerify)
        assertTrue(waitFor { text(up, R.id.txtPhoneNumber) == phone })
        assertEquals(phone, profile(up, "phoneNumber"))
        signIn(phone, pw)
    }

    /** Password: code, OTP, new password (its button outlined in the configured colour). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun changePasswordWithCodeAndOtp() {
        val phone = newUser()
        val hub = signIn(phone, pw)
        val config = hub.getSharedPreferences("mobileConfig", 0)
        // Running the splash screen fills mobileConfig; the profile screen opened afterwards must
        // outline the button in its colorPrimary.
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        assertTrue(waitFor { config.getString("colorPrimary", null) != null })
        val up = openUpdateProfile(hub)
        // colorPrimary is stored without the leading "#", so it is added before parseColor.
        assertEquals(Color.parseColor("#" + config.getString("colorPrimary", null)),
            TestApp.pixel(up.findViewById(R.id.btnChangePassword), 3))
        up.click(R.id.btnChangePassword)
        val ask = dialogWith(R.id.txtEmailOrPhoneNumber)
        ask.type(R.id.txtEmailOrPhoneNumber, phone)
        ask.click(R.id.btnVerify)
        val otp = dialogWith(R.id.txtOTPPassword)
        // The OTP goes to the phone number typed as the account identifier.
        otp.type(R.id.txtOTPPassword, server.lastOtpFor(phone))
        otp.click(R.id.btnVerifyPassword)
        val reset = dialogWith(R.id.txtConfirmPassword)
        // The reset dialog is recognised by its confirm field, because it reuses the txtPassword
        // and btnVerify ids of the earlier dialogs.
        reset.type(R.id.txtPassword, "newpass99")
        reset.type(R.id.txtConfirmPassword, "newpass99")
        reset.click(R.id.btnVerify)
        assertTrue(waitFor { "Your password has been changed" in shown() })
        // Signing in with the new password shows that the server took the change.
        signIn(phone, "newpass99")
    }

    /** Update profile refusal: a wrong password shows the server's reason and no e-mail sheet. */
    @Test
    fun wrongPasswordShowsServerReason() {
        val up = openUpdateProfile(signIn())
        up.click(R.id.btnEditEmail)
        val ask = dialogWith(R.id.txtPassword)
        ask.type(R.id.txtPassword, "wrong")
        ask.click(R.id.btnVerify)
        assertTrue(waitFor { "Wrong password" in shown() })
        // No dialog shown during the test may contain the e-mail field, so the sheet never opened,
        // not even briefly.
        assertTrue(ShadowDialog.getShownDialogs().none { it.findViewById<View>(R.id.txtInputEmail) != null })
    }

    /** The member card's QR code holds the stored user id; member benefits opens and closes. */
    @Test
    fun memberCardQrAndBenefits() {
        val hub = signIn()
        val userId = hub.getSharedPreferences("userLogin", 0).getString("userId", null)!!
        val card = Robolectric.buildActivity(CardMemberActivity::class.java).setup().get()
        val bmp = (card.findViewById<ImageView>(R.id.qrCode).drawable as BitmapDrawable).bitmap
        // Copies the QR bitmap's pixels for ZXing, which decodes the code's text so it can be
        // compared with the stored userId.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        val decoded = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px))))
        assertEquals(userId, decoded.text)
        val benefits = Robolectric.buildActivity(MemberBenefitsActivity::class.java).setup().get()
        benefits.click(R.id.btnBackMemberBenefits)
        // isFinishing shows that the back button calls finish.
        assertTrue(benefits.isFinishing)
    }
}
