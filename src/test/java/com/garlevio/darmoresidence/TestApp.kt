/*
 * Shared helpers for the Robolectric tests. They provide one lazily started API replacement server
 * for the whole JVM, a polling wait that runs the main looper while background calls finish, and a
 * clock advance. Other helpers follow started activities, sign in through the UI, and read what a
 * screen shows as text, pixels or a PNG. Tests touch server before building activities. They use
 * waitFor rather than a single idle because the app's network work runs off the main thread.
 */
package com.garlevio.darmoresidence

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.garlevio.darmoresidence.signin.SignInActivity
import apiserver.ApiServer
import java.io.File
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test support: one API replacement server a JVM, and waiting for the app's background work. */
object TestApp {
    /**
     * Started on first access only, on port 0 so the system picks a free port; its base URL is
     * published as the darmo.api.url system property. Later accesses return the same running
     * server.
     */
    val server: ApiServer by lazy {
        ApiServer.start(0).also { System.setProperty("darmo.api.url", it.baseUrl()) }
    }

    /** Calls the API replacement directly, as another client would. */
    fun post(path: String, body: JSONObject, token: String = ""): JSONObject {
        // Uses a separate OkHttpClient, not the app's, and sends the token as the raw
        // Authorization header value; the default empty token sends an empty header.
        val req = Request.Builder().url(server.baseUrl() + path).header("Authorization", token)
            .post(body.toString().toRequestBody("application/json".toMediaType())).build()
        // The response body is parsed as JSON and closed by use; a body that is not JSON throws.
        return OkHttpClient().newCall(req).execute().use { JSONObject(it.body!!.string()) }
    }

    /** Runs the main looper, letting the app's IO coroutines answer, until [done] holds. */
    fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        // Polls against wall-clock time: each pass drains the main looper, checks [done], then
        // sleeps 20 ms so background threads can progress. It returns false on timeout instead of
        // throwing, so callers wrap it in assertTrue; a condition that never holds makes it a
        // plain pause.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Lets the app's clock run, as a person waiting would. */
    fun tick(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Opens the activity that [from] started last, as the system would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // Consumes the next started intent, so each started activity can be followed only once; a
        // null intent fails the class check.
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Signs in through the app's sign-in screen, as a guest would; returns the main hub it opens. */
    fun signIn(user: String = DEMO_EMAIL, password: String = DEMO_PASSWORD): MainActivity {
        // Same steps as a guest on the sign-in screen: address, wait for the password pane,
        // password, wait until the screen finishes, then open the hub it started.
        server
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        signIn.findViewById<EditText>(R.id.txtInputEmail).setText(user)
        signIn.findViewById<Button>(R.id.btnSignIn).performClick()
        val passwordPane = signIn.findViewById<View>(R.id.rlPassword)
        org.junit.Assert.assertTrue(waitFor { passwordPane.visibility == View.VISIBLE })
        signIn.findViewById<EditText>(R.id.txtPassword).setText(password)
        signIn.findViewById<Button>(R.id.btnSendPassword).performClick()
        org.junit.Assert.assertTrue(waitFor { signIn.isFinishing })
        return follow(signIn, MainActivity::class.java)
    }

    /**
     * The credentials signIn uses by default.
     */
    const val DEMO_EMAIL = "demo@example.com"
    const val DEMO_PASSWORD = "secret123"

    /** The texts of the views a person sees on this screen. */
    fun texts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A hidden view hides its whole subtree, so the walk stops there; blank texts are
            // skipped.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }

    /** The colour a view shows [x] px in from its left edge, half-way down. */
    fun pixel(v: View, x: Int): Int {
        // Renders the view into an offscreen bitmap and reads one pixel from its middle row; [x]
        // must lie within the view's width.
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        return b.getPixel(x, v.height / 2)
    }

    /** Writes a PNG of the screen under target/screens/. */
    fun shoot(activity: Activity, name: String): File {
        val v = activity.window.decorView
        // createBitmap rejects zero sizes, so a window not yet measured is drawn into a 1x1 bitmap
        // instead.
        val bmp = Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // The folder is made relative to the working directory; an existing file of the same name
        // is overwritten.
        val f = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }
}
