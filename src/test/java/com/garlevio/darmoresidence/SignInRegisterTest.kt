/*
 * Drives the app's sign-in and registration screens under Robolectric against the API replacement
 * from TestApp. Each test types into views, clicks them, then reads back views, dialogs, snackbars
 * and shared preferences. Each test reaches a screen either through the main hub's Account tab or
 * by building the activity directly, then uses waitFor while the app's background calls return.
 * Success is judged from the stored session in the myProfile and userLogin preferences and from
 * which activities the screen started; failures are judged from snackbar and dialog texts. Social
 * accounts are faked through the Facebook token and Firebase state, which the @After step resets
 * so no test inherits another's sign-in.
 */
package com.garlevio.darmoresidence

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.facebook.AccessToken
import com.garlevio.darmoresidence.TestApp.server
import com.garlevio.darmoresidence.TestApp.waitFor
import com.garlevio.darmoresidence.data.api.ApiFactory
import com.garlevio.darmoresidence.register.RegisterActivity
import com.garlevio.darmoresidence.signin.SignInActivity
import com.garlevio.darmoresidence.ui.signin.SignInVerifyOTPActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlin.random.Random
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Registration, password and OTP sign-in, password reset, Google/Facebook (booking return: RoomBookingTest). */
@RunWith(RobolectricTestRunner::class)
class SignInRegisterTest {
    /**
     * Class of the main hub; checks on started activities compare against its name.
     */
    private val main = MainActivity::class.java

    @After
    fun noSocialAccount() {
        AccessToken.setCurrentAccessToken(null)
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Opens [cls] the way a guest would: builds the hub, switches to the Account tab, presses
     * [button] there, then builds the activity that press started, failing if it is not [cls].
     * Reading server first starts the API replacement before the hub exists.
     */
    private fun <T : Activity> fromAccountTab(button: Int, cls: Class<T>): T {
        server
        val hub = Robolectric.buildActivity(main).setup().get()
        hub.findViewById<TabLayout>(R.id.tabMain).getTabAt(MainActivity.TAB_ACCOUNT)!!.view.performClick()
        // Lets the tab switch finish on the main looper so the Account tab's buttons are in place
        // before the click.
        shadowOf(Looper.getMainLooper()).idle()
        hub.findViewById<Button>(button).performClick()
        return TestApp.follow(hub, cls)
    }

    /**
     * Builds [cls] directly, with the server already running, for tests that do not need the hub.
     */
    private fun <T : Activity> open(cls: Class<T>): T {
        server
        return Robolectric.buildActivity(cls).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Reads a string from a private preferences file; null when the key is absent.
     */
    private fun Activity.pref(file: String, key: String) =
        getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null)

    /**
     * Finds the text of a Snackbar by walking the whole window tree for the Material snackbar text
     * id. If several are present, the last one visited wins; null means none is shown.
     */
    private fun Activity.snack(): String? {
        var found: String? = null
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) found = (v as TextView).text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return found
    }

    /**
     * The most recent dialog, but only while it is still showing, so a dismissed dialog reads as
     * null.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private fun dialogText() = dialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    /**
     * A 12-character number starting with 08. The random part lies between 1,000,000,000 and
     * 8,999,999,999, so it always has ten digits. A new number each time keeps registrations from
     * colliding on the server shared by the whole JVM.
     */
    private fun freshPhone() = "08" + (1_000_000_000L + Random.nextLong(8_000_000_000L))
    /**
     * The given prefix followed by a random number under one billion, so accounts made by earlier
     * tests in the same JVM do not clash.
     */
    private fun freshEmail(who: String) = "$who${Random.nextLong(1_000_000_000L)}@example.com"
    /**
     * How many OTP messages the server logged for [phone]; only log lines that begin with this
     * exact prefix count.
     */
    private fun smsCount(phone: String) = server.log.count { it.startsWith("SMS to $phone:") }

    /** The classes of every activity [from] started, oldest first. */
    private fun started(from: Activity) = generateSequence { shadowOf(from).nextStartedActivity }
        .map { it.component?.className }.toList()

    /**
     * Enters [user] on the first sign-in step and waits until the password pane appears; fails
     * after waitFor's default 15 s otherwise.
     */
    private fun passwordPane(s: SignInActivity, user: String) {
        s.type(R.id.txtInputEmail, user)
        s.click(R.id.btnSignIn)
        assertTrue(waitFor { s.shown(R.id.rlPassword) })
    }

    private fun assertSignedInAs(a: Activity, email: String) {
        // Waits until both the stored e-mail and an access token are present, then drains the
        // started intents: exactly one, the hub, must have been started.
        assertTrue(waitFor { a.pref("myProfile", "email") == email && a.pref("userLogin", "accessToken") != null })
        assertEquals(listOf(main.name), started(a).filterNotNull()) // the hub, not this screen again
    }

    /**
     * Plays the Google sign-in round trip: takes the request the button started for a result and
     * answers it with RESULT_OK and an account whose id and e-mail are built from [email].
     */
    private fun google(a: Activity, email: String) {
        a.click(R.id.loginGmail)
        val request = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
            GoogleSignInAccount("g-$email", email, "Gina Google").putInto(Intent()))
    }

    /**
     * Facebook has no result round trip here: the token is set as current before the button is
     * pressed.
     */
    private fun facebook(a: Activity, email: String) {
        AccessToken.setCurrentAccessToken(AccessToken("tok", "fb-$email", email, "Fred Facebook"))
        a.click(R.id.loginFb)
    }

    @Test // phone, OTP (resent after the countdown), biodata, then signed in on the hub
    fun registerByPhoneSignsInAndOpensHub() {
        val reg = fromAccountTab(R.id.btnJoin, RegisterActivity::class.java)
        val phone = freshPhone()
        reg.type(R.id.txtInputPN, phone)
        reg.click(R.id.btnRegister)
        // Registration shows the OTP pane and a dialog naming the number the code went to.
        assertTrue(waitFor { reg.shown(R.id.rlOTP) && dialogText() == "OTP has been sent to $phone" })
        val resend = reg.findViewById<TextView>(R.id.txtResendOTP)
        // Pressed during the countdown, this sends nothing, so the server still has only one SMS
        // for the number.
        resend.performClick()
        assertEquals(1, smsCount(phone))
        // Advancing the main looper's clock by the full 60 s ends the countdown and turns the
        // label back into a resend link.
        TestApp.tick(60_000)
        assertEquals("Resend OTP", resend.text.toString())
        resend.performClick()
        // The second press sends again and restarts the countdown from 60.
        assertTrue(waitFor { smsCount(phone) == 2 && resend.text.toString() == "Please Wait in 60" })
        // lastOtpFor gives the newest code, the one from the resend.
        reg.type(R.id.txtInputOTP, server.lastOtpFor(phone))
        reg.click(R.id.btnSendOTP)
        assertTrue(waitFor { reg.shown(R.id.rlBiodata) })
        val email = freshEmail("reg")
        reg.type(R.id.txtInputFullname, "Rina Register")
        reg.type(R.id.txtInputEmail, email)
        reg.type(R.id.txtInputPassword, "pass1234")
        reg.type(R.id.txtInputConfirmPassword, "pass1234")
        reg.click(R.id.btnSaveBiodata)
        assertSignedInAs(reg, email)
        // The phone and name from the registration steps end up in the stored profile too.
        assertEquals(phone, reg.pref("myProfile", "phoneNumber"))
        assertEquals("Rina Register", reg.pref("myProfile", "name"))
    }

    @Test // checks: empty/short/long phone, empty OTP, password mismatch, bad e-mail; back steps
    fun registrationRefusesBadInputAndStepsBack() {
        val reg = open(RegisterActivity::class.java)
        reg.click(R.id.btnRegister)
        assertTrue(waitFor { reg.snack() == "Phone Number is empty" })
        // One number too short and one too long; each brings up an error dialog, which is
        // dismissed so the next check reads a fresh one.
        for (bad in listOf("081234567", "0812345678901234")) {
            reg.type(R.id.txtInputPN, bad)
            reg.click(R.id.btnRegister)
            assertEquals("Invalid Phone Number, please check again", dialogText())
            dialog()!!.dismiss()
        }
        val phone = freshPhone()
        reg.type(R.id.txtInputPN, phone)
        reg.click(R.id.btnRegister)
        assertTrue(waitFor { reg.shown(R.id.rlOTP) })
        reg.click(R.id.btnSendOTP)
        assertTrue(waitFor { reg.snack() == "OTP is empty" })
        reg.type(R.id.txtInputOTP, server.lastOtpFor(phone))
        reg.click(R.id.btnSendOTP)
        assertTrue(waitFor { reg.shown(R.id.rlBiodata) })
        reg.type(R.id.txtInputFullname, "Rudi")
        reg.type(R.id.txtInputPassword, "pass1234")
        reg.type(R.id.txtInputConfirmPassword, "pass9999")
        reg.click(R.id.btnSaveBiodata)
        assertTrue(waitFor { reg.snack() == "Your password not match" })
        reg.type(R.id.txtInputConfirmPassword, "pass1234")
        reg.type(R.id.txtInputEmail, "rudi@")
        reg.click(R.id.btnSaveBiodata)
        assertTrue(waitFor { reg.snack() == "Invalid email format" })
        // None of the refused steps stored a session.
        assertNull(reg.pref("userLogin", "accessToken"))
        // Back walks the panes in reverse: biodata to OTP, then OTP to the phone entry, and only
        // from the first pane does it close the screen.
        reg.onBackPressed()
        assertTrue(reg.shown(R.id.rlOTP) && !reg.shown(R.id.rlBiodata))
        reg.onBackPressed()
        assertTrue(reg.shown(R.id.rlRegistration) && !reg.shown(R.id.rlOTP))
        reg.onBackPressed()
        assertTrue(reg.isFinishing)
    }

    @Test // e-mail and password from the Account tab -> session stored, hub opened
    fun signInByEmailAndPasswordFromAccountTab() {
        val s = fromAccountTab(R.id.btnSignIn, SignInActivity::class.java)
        passwordPane(s, TestApp.DEMO_EMAIL)
        s.type(R.id.txtPassword, TestApp.DEMO_PASSWORD)
        s.click(R.id.btnSendPassword)
        // A successful sign-in finishes the screen; the entered address is also kept under
        // loginEmail.
        assertTrue(waitFor { s.isFinishing })
        assertEquals(TestApp.DEMO_EMAIL, s.pref("myProfile", "email"))
        assertEquals(TestApp.DEMO_EMAIL, s.pref("loginEmail", "emailorPhone"))
        assertNotNull(s.pref("userLogin", "accessToken"))
        // Fails unless the finished screen started the hub.
        TestApp.follow(s, main)
    }

    @Test // check: a busy server is reported after the countdown; a wrong password is refused
    fun passwordStepErrorsLeaveGuestSignedOut() {
        val s = open(SignInActivity::class.java)
        passwordPane(s, TestApp.DEMO_EMAIL)
        s.type(R.id.txtPassword, "not-my-password")
        // the client must not cut the request before the 60 s countdown reports it
        assertTrue(ApiFactory.okHttpClient.readTimeoutMillis >= 100_000)
        synchronized(server) { // the server answers nothing while this lock is held
            s.click(R.id.btnSendPassword)
            // A dialog is showing while the request hangs.
            assertTrue(waitFor { dialog() != null })
            // Sixty seconds on the app's clock make it report the connection error, while the real
            // client, per the timeout check above, is still waiting.
            TestApp.tick(60_000)
            assertTrue(waitFor { s.snack() == "Can't connect to the server. Please try again" })
        }
        // Leaving the lock lets the server answer the held request; the app then reports a wrong
        // password and closes its dialog.
        assertTrue(waitFor { s.snack() == "Wrong password" && dialog() == null })
        assertFalse(s.isFinishing)
        assertNull(s.pref("userLogin", "accessToken"))
    }

    @Test // a phone without a password signs in with an OTP (empty OTP refused)
    fun signInByPhoneWithoutPasswordUsesOtp() {
        // A fixed number the server holds as an account without a password, so the sign-in step
        // moves on to the OTP screen instead of the password pane.
        val phone = "089900000001"
        val s = fromAccountTab(R.id.btnSignIn, SignInActivity::class.java)
        s.type(R.id.txtInputEmail, phone)
        s.click(R.id.btnSignIn)
        assertTrue(waitFor { shadowOf(s).peekNextStartedActivity() != null })
        val otp = TestApp.follow(s, SignInVerifyOTPActivity::class.java)
        assertTrue(waitFor { dialogText()?.startsWith("OTP has been sent") == true })
        dialog()!!.dismiss()
        otp.click(R.id.btnSendOTP)
        assertTrue(waitFor { dialogText() == "OTP is empty" })
        otp.type(R.id.txtInputOTP, server.lastOtpFor(phone))
        otp.click(R.id.btnSendOTP)
        assertTrue(waitFor { otp.isFinishing })
        assertEquals(phone, otp.pref("myProfile", "phoneNumber"))
        // The stored token is sent by another client to member/point, and the status code in the
        // server's reply is checked.
        val token = otp.pref("userLogin", "accessToken")!!
        assertEquals("000", TestApp.post("member/point", JSONObject(), token).getJSONObject("status").getString("statusCode"))
        TestApp.follow(otp, main)
    }

    @Test // forgotten password: code, OTP, new password, success; the new password signs in
    fun forgotPasswordSetsNewPasswordThatSignsIn() {
        val email = freshEmail("reset")
        val s = open(SignInActivity::class.java)
        google(s, email) // an account without a password; then signed out again
        assertTrue(waitFor { s.pref("userLogin", "accessToken") != null })
        // Clearing the session files signs the app out locally, and dropping the started intents
        // discards the hub the Google sign-in opened, so the later checks start clean.
        for (f in listOf("userLogin", "myProfile")) s.getSharedPreferences(f, Context.MODE_PRIVATE).edit().clear().commit()
        shadowOf(s).clearNextStartedActivities()
        s.click(R.id.txtForgetPassword)
        assertTrue(s.shown(R.id.rlForgotPassword))
        s.type(R.id.txtInputEmailFP, email)
        s.click(R.id.btnSendForgotPassword)
        // The reset request brings up a dialog with an OTP field. Its Verify button leads to a
        // second dialog with the new password fields, which reuses the same button id.
        assertTrue(waitFor { dialog()?.findViewById<EditText>(R.id.txtOTP) != null })
        dialog()!!.findViewById<EditText>(R.id.txtOTP).setText(server.lastOtpFor(email))
        dialog()!!.findViewById<Button>(R.id.btnVerify).performClick()
        assertTrue(waitFor { dialog()?.findViewById<EditText>(R.id.txtConfirmPassword) != null })
        dialog()!!.findViewById<EditText>(R.id.txtPassword).setText("newpass1")
        dialog()!!.findViewById<EditText>(R.id.txtConfirmPassword).setText("newpass1")
        dialog()!!.findViewById<Button>(R.id.btnVerify).performClick()
        // Success returns to the sign-in pane with the reset pane hidden.
        assertTrue(waitFor { dialogText() == "Your password has been changed, please sign in" })
        assertTrue(s.shown(R.id.rlSignIn) && !s.shown(R.id.rlForgotPassword))
        dialog()!!.dismiss()
        // The account had no password before, so signing in with the new one shows the change was
        // stored on the server.
        passwordPane(s, email)
        s.type(R.id.txtPassword, "newpass1")
        s.click(R.id.btnSendPassword)
        assertTrue(waitFor { s.isFinishing })
        assertEquals(email, s.pref("myProfile", "email"))
    }

    @Test // Google and Facebook accounts sign in from the sign-in screen
    fun googleAndFacebookSignInOnSignInScreen() {
        // Each entry pairs a sign-in helper with its own fresh address; a new sign-in screen is
        // built for every round.
        for ((how, email) in listOf(this::google to freshEmail("g"), this::facebook to freshEmail("f"))) {
            val s = open(SignInActivity::class.java)
            how(s, email)
            assertSignedInAs(s, email)
        }
    }

    @Test // check: a connection dropped during Google/Facebook sign-in is reported on both screens
    fun socialSignInDroppedConnectionShowsError() {
        // The app's OkHttp dispatcher, used to see its calls in flight and to cancel them.
        val calls = ApiFactory.okHttpClient.dispatcher
        for (cls in listOf(SignInActivity::class.java, RegisterActivity::class.java)) {
            for (how in listOf(this::google, this::facebook)) {
                val a = open(cls)
                // While the lock holds the server back, the social sign-in call stays open.
                // Cancelling it mimics a dropped connection, which must raise an error dialog and
                // store no session. All four screen and provider pairs are covered.
                synchronized(server) {
                    how(a, freshEmail("drop"))
                    assertTrue(waitFor { calls.runningCallsCount() > 0 })
                    calls.cancelAll()
                    assertTrue(waitFor { dialog() != null })
                }
                dialog()!!.dismiss()
                assertNull(a.pref("userLogin", "accessToken"))
            }
        }
    }

    @Test // check: a Firebase user already signed in makes the register screen open the hub
    fun registerScreenWithFirebaseUserOpensHub() {
        // A signed-in Firebase user is enough: the register screen starts only the hub and
        // finishes.
        FirebaseAuth.getInstance().currentUser = FirebaseUser("fay@example.com", "Fay")
        val reg = open(RegisterActivity::class.java)
        assertEquals(listOf(main.name), started(reg))
        assertTrue(reg.isFinishing)
    }

    @Test // check: a dropped OTP request leaves resend open; a screen left while waiting shows nothing later
    fun otpScreenAfterDroppedRequestAndWhenLeft() {
        val s = open(SignInActivity::class.java)
        s.type(R.id.txtInputEmail, "089900000001")
        s.click(R.id.btnSignIn)
        assertTrue(waitFor { shadowOf(s).peekNextStartedActivity() != null })
        // The OTP screen's intent is taken from the sign-in screen rather than followed, so the
        // test can build that screen itself while the server is held back.
        val intent = shadowOf(s).nextStartedActivity
        val calls = ApiFactory.okHttpClient.dispatcher
        // The first OTP request is cancelled in flight; the screen must report it and still let
        // the user ask again.
        val otp = synchronized(server) {
            Robolectric.buildActivity(SignInVerifyOTPActivity::class.java, intent).setup().get().also {
                assertTrue(waitFor { calls.runningCallsCount() > 0 })
                calls.cancelAll()
                assertTrue(waitFor { dialog() != null })
            }
        }
        dialog()!!.dismiss()
        // With the lock released, resending works from the same screen.
        otp.click(R.id.txtResendOTP)
        assertTrue(waitFor { dialogText()?.startsWith("OTP has been sent") == true })
        dialog()!!.dismiss()
        synchronized(server) {
            // A second OTP screen is built and torn down while its request is held, so the answer
            // only arrives after the screen is gone.
            Robolectric.buildActivity(SignInVerifyOTPActivity::class.java, intent).setup().pause().stop().destroy()
        }
        // Two seconds with no dialog show that the screen left behind reacts to nothing for the
        // late answer.
        assertFalse(waitFor(2000) { dialog() != null })
    }

    @Test // Google and Facebook accounts sign in from the register screen
    fun googleAndFacebookSignInOnRegisterScreen() {
        // The same two social sign-ins, this time starting from the register screen.
        for ((how, email) in listOf(this::google to freshEmail("g"), this::facebook to freshEmail("f"))) {
            val reg = open(RegisterActivity::class.java)
            how(reg, email)
            assertSignedInAs(reg, email)
        }
    }
}
