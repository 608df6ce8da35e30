/*
 * Drives the app's launch under Robolectric with native graphics rendering. The splash is started
 * and given time to draw, and its title is checked against the stored mobile config. The clock is
 * then moved past the splash delay, and the activity the splash started is built from its intent.
 * Texts and screenshots of both screens are captured along the way.
 */
package com.garlevio.darmoresidence

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The app's start: the launcher splash loads the mobile config, then the main hub opens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @Test
    fun splashShowsConfigThenOpensMainHub() {
        // The server is read only for its side effect, so it exists before the splash starts
        // loading its config.
        TestApp.server
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val root = splash.findViewById<RelativeLayout>(R.id.rlRoot)
        // Waiting on the root's visibility, rather than a fixed delay, lets the test go on as soon
        // as the splash has shown its content.
        assertTrue(TestApp.waitFor { root.visibility == View.VISIBLE })
        val config = splash.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        // The title on screen must equal the splashScreenTitle stored in the mobileConfig
        // preferences.
        assertEquals(config.getString("splashScreenTitle", null),
            splash.findViewById<TextView>(R.id.title_in_hotel).text.toString())
        println("Splash screen: " + TestApp.texts(splash))
        TestApp.shoot(splash, "1-splash")

        // 6000 ms is taken to cover the splash's delay. If nothing has been started by then, next
        // is null and the test fails on the line after.
        TestApp.tick(6000)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is built from the splash's own intent, so any extras the splash put on it
        // reach the hub.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // A predicate that never holds turns waitFor into a pause of up to 3000 ms, so the hub can
        // load before its texts and screenshot are taken.
        TestApp.waitFor(3000) { false }
        println("Main hub: " + TestApp.texts(main))
        TestApp.shoot(main, "2-main")
    }
}
