/*
 * Exercises the main hub and the ways into it: notification payloads handed to the splash, tab
 * switching, the Book tab's room search, the Trips and Account auth panes, and the splash's colour
 * resources. Small helpers build each screen. splash waits for the splash root to show, and hub
 * builds MainActivity directly, skipping the splash. tab clicks a tab and drains the main looper
 * before reading the container fragment, and route moves time past the splash timer and builds
 * whatever the splash started. Named shared preferences carry state between screens, so tests seed
 * them before a tap or read them after it to see what was stored.
 */
package com.garlevio.darmoresidence

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.garlevio.darmoresidence.account.AccountFragment
import com.garlevio.darmoresidence.auth.AuthFragment
import com.garlevio.darmoresidence.auth.AuthFragmentTrips
import com.garlevio.darmoresidence.book.BookFragment
import com.garlevio.darmoresidence.register.RegisterActivity
import com.garlevio.darmoresidence.signin.SignInActivity
import com.garlevio.darmoresidence.trips.TripsFragment
import com.garlevio.darmoresidence.ui.book.room.RoomActivity
import com.garlevio.darmoresidence.ui.chat.socketIO.ChatSocketIOActivity
import com.garlevio.darmoresidence.ui.trips.service.myrequest.MyRequestActivity
import com.garlevio.darmoresidence.ui.trips.service.recommendationarea.DetailRecommendationAreaActivity
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Notification routing, the main hub's tabs, the Book tab's search, the auth panes, Res. */
@RunWith(RobolectricTestRunner::class)
class HubTest {
    private fun splash(intent: Intent? = null): SplashScreenActivity {
        TestApp.server
        // The optional intent carries extras, such as the payload, that the splash reads when it
        // is created. With null, Robolectric supplies a default intent.
        val s = Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup().get()
        // The visible root is the ready signal. The assert fails the test if it never appears
        // within waitFor's default wait.
        assertTrue(TestApp.waitFor { s.findViewById<View>(R.id.rlRoot).visibility == View.VISIBLE })
        return s
    }

    private fun hub(): MainActivity {
        TestApp.server
        // Because the splash is skipped, a mobile config is present only if an earlier splash in
        // the same test stored it. The configured pass of the auth-pane test relies on this.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun tab(main: MainActivity, position: Int): Fragment {
        // Clicking the tab's own view goes through the same listener a user's tap would, rather
        // than selecting the tab in code.
        main.findViewById<TabLayout>(R.id.tabMain).getTabAt(position)!!.view.performClick()
        // Idling the main looper lets the fragment transaction commit. Without it,
        // findFragmentById could still return the previous tab's fragment.
        shadowOf(Looper.getMainLooper()).idle()
        // The !! makes an empty container fail here, instead of handing null to the caller.
        return main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!
    }

    /** Launches the splash with [payload]; opens the route screen it started, the only one once its timer has run. */
    private fun <T : Activity> route(payload: String, cls: Class<T>): T {
        // The payload travels as a string extra named "payload" on the splash's launch intent.
        val s = splash(Intent().putExtra("payload", payload))
        // Advancing 6000 ms runs the splash timer that starts the routed screen.
        TestApp.tick(6000)
        // generateSequence stops at the first null, so this drains every activity the splash
        // started, in order. Collecting them all lets the next line prove that exactly one was
        // started, and that it is cls.
        val started = generateSequence { shadowOf(s).nextStartedActivity }.toList()
        assertEquals(listOf(cls.name), started.map { it.component!!.className })
        // The routed screen is built from the started intent itself, so the extras the splash
        // passed along reach it.
        return Robolectric.buildActivity(cls, started.single()).setup().get()
    }

    /** The colour of a button's background: its topmost shape's tint (ripple masks left out). */
    private fun fill(d: Drawable?): Int? = when (d) {
        is MaterialShapeDrawable -> d.tintList?.defaultColor
        is LayerDrawable -> (d.numberOfLayers - 1 downTo 0).filter { d.getId(it) != android.R.id.mask }
            .firstNotNullOfOrNull { fill(d.getDrawable(it)) }
        is DrawableWrapper -> fill(d.drawable)
        is ColorDrawable -> d.color
        else -> null
    }

    private fun prefs(c: Context, name: String) = c.getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test // each payload family opens its screen; 1/2/6/8/10 mark and open Trips
    fun payloadRoutesToItsScreen() {
        // Payload 8 lands on MainActivity with the Trips tab selected. Since no sign-in happened,
        // Trips shows AuthFragmentTrips rather than TripsFragment.
        val main = route("8", MainActivity::class.java)
        assertEquals(MainActivity.TAB_TRIPS, main.findViewById<TabLayout>(R.id.tabMain).selectedTabPosition)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is AuthFragmentTrips)
        // Routing this payload leaves no "direct" entry in the directReservation preferences.
        assertNull(prefs(main, "directReservation").getString("direct", null))
        // Payloads 4 and 7 open the request and chat screens, and route checks that nothing else
        // was started.
        route("4", MyRequestActivity::class.java)
        route("7", ChatSocketIOActivity::class.java)
    }

    @Test // signed out, the hub opens on Book and offers the auth panes on Trips and Account
    fun hubSignedOut() {
        val main = hub()
        // Book is the first pane shown. BookFragment's static bookContext must be the application
        // context, not the activity.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is BookFragment)
        assertSame(main.applicationContext, BookFragment.bookContext)
        assertTrue(tab(main, MainActivity.TAB_TRIPS) is AuthFragmentTrips)
        assertTrue(tab(main, MainActivity.TAB_ACCOUNT) is AuthFragment)
    }

    @Test // signed in, Trips lists the server's trending areas (tap opens the area) and Account the account
    fun hubSignedInShowsTrendingAreasAndAccount() {
        // signIn yields a hub that is already signed in, so Trips shows TripsFragment and Account
        // shows AccountFragment instead of the auth panes.
        val main = TestApp.signIn()
        val trips = tab(main, MainActivity.TAB_TRIPS)
        // trips.toString() is the assertion message, so a failure names the fragment actually
        // shown.
        assertTrue(trips.toString(), trips is TripsFragment)
        val rv = main.findViewById<RecyclerView>(R.id.rvTrending)
        // The wait needs both the five areas in the adapter and more than one laid-out row, since
        // the text checks that follow read laid-out views.
        assertTrue(TestApp.waitFor { rv.adapter?.itemCount == 5 && rv.childCount > 1 })
        assertTrue(TestApp.texts(main).containsAll(listOf("Rawon Setan", "Sate Klopo Ondomohen")))
        // Tapping the first trending card stores its type, Culinary, as jenis in the detailArea
        // preferences before the detail screen opens.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("Culinary", prefs(main, "detailArea").getString("jenis", null))
        val area = TestApp.follow(main, DetailRecommendationAreaActivity::class.java)
        assertEquals("Culinary", area.findViewById<TextView>(R.id.txtTitleArea).text.toString())
        val list = area.findViewById<RecyclerView>(R.id.rvRecommendationArea)
        // Reads one TextView id from every laid-out row, giving that column in the list's current
        // order.
        fun column(id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
        // Before any sort is chosen, the detail list holds two areas, with Rawon Setan first.
        assertTrue(TestApp.waitFor { list.childCount == 2 })
        assertEquals(listOf("Rawon Setan", "Sate Klopo Ondomohen"), column(R.id.txtAreaName))
        // the sort control orders the list: 1 = name Z-A, 2 = nearest, 5 = farthest, then name
        for ((option, distances) in listOf(1 to listOf("2.5 km", "1.2 km"), 2 to listOf("1.2 km", "2.5 km"), 5 to listOf("2.5 km", "1.2 km"))) {
            // The sort control is tapped again for each option, so getLatestDialog returns the
            // dialog this tap opened.
            area.findViewById<View>(R.id.btnSortArea).performClick()
            // A never-true predicate makes this a short pause while the dialog shows.
            TestApp.waitFor(200) { false }
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, option, option.toLong())
            // This pause lets the re-sorted list rebind before its distances are read.
            TestApp.waitFor(300) { false }
            // Option 1, name Z-A, puts Sate Klopo Ondomohen first, so its 2.5 km comes before
            // Rawon Setan's 1.2 km. Nearest reverses that order, and farthest restores it.
            assertEquals(distances, column(R.id.txtAreaDistance))
        }
        assertTrue(tab(main, MainActivity.TAB_ACCOUNT) is AccountFragment)
    }

    @Test // room search presets tonight for one guest and opens RoomActivity
    fun bookSearchPresetsRoomAndOpensRoomActivity() {
        val main = hub()
        // Tapping search with nothing chosen presets the room preferences to one night from today
        // for one guest.
        main.findViewById<Button>(R.id.btnSearchRoom).performClick()
        val room = prefs(main, "room")
        assertEquals(LocalDate.now().toString(), room.getString("startDate", null))
        assertEquals(LocalDate.now().plusDays(1).toString(), room.getString("endDate", null))
        // The guest count is stored as the string "1".
        assertEquals("1", room.getString("guest", null))
        val rooms = TestApp.follow(main, RoomActivity::class.java)
        // Waits until at least one available room row is laid out.
        assertTrue(TestApp.waitFor { rooms.findViewById<RecyclerView>(R.id.rvRoomAvailable).childCount > 0 })
        // The formatted start date stored as startDateFormat must appear somewhere on the room
        // screen, so the preset dates carry over.
        assertTrue(TestApp.texts(rooms).contains(room.getString("startDateFormat", null)))
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test // both auth panes clear "authLoginBooking", tint only with a configured colour, open register / sign-in
    fun authPanesClearBookingTintAndOpenJoinAndSignIn() {
        // The unconfigured pass must run first, because the colorPrimary a splash stores stays in
        // the preferences for the rest of the test.
        for (configured in listOf(false, true)) {
            if (configured) {
                val s = splash()
                // The root's visibility is not relied on alone here. The wait is for colorPrimary
                // itself to be stored.
                assertTrue(TestApp.waitFor { prefs(s, "mobileConfig").getString("colorPrimary", null) != null })
            }
            val main = hub()
            // colorPrimary is stored without the '#', so one is prefixed before parsing. The
            // fallback only feeds the unconfigured pass, where color is not compared.
            val color = Color.parseColor("#" + prefs(main, "mobileConfig").getString("colorPrimary", "FF40C4FF"))
            // A fragment_auth inflated without a parent keeps the layout's own default colours,
            // which the unconfigured pass compares against.
            val plain = LayoutInflater.from(main).inflate(R.layout.fragment_auth, null)
            for (position in listOf(MainActivity.TAB_TRIPS, MainActivity.TAB_ACCOUNT)) {
                // isBooking is seeded so that the next check proves opening the pane empties
                // authLoginBooking entirely.
                prefs(main, "authLoginBooking").edit().putString("isBooking", "true").commit()
                val pane = tab(main, position).requireView()
                assertTrue(prefs(main, "authLoginBooking").all.isEmpty())
                val join = pane.findViewById<Button>(R.id.btnJoin)
                val signIn = pane.findViewById<Button>(R.id.btnSignIn)
                if (configured) {
                    assertEquals(color, join.currentTextColor)
                    assertEquals(listOf(color, Color.WHITE), listOf(TestApp.pixel(join, 1), TestApp.pixel(join, 10)))
                    // fill walks the background's layers from the top, skipping ripple masks, so
                    // the Sign In colour is compared as one value whatever drawable wraps it.
                    assertEquals(color, fill(signIn.background))
                } else {
                    assertEquals(plain.findViewById<Button>(R.id.btnJoin).currentTextColor, join.currentTextColor)
                    // Without a configured colour, Join keeps its layout background instead of
                    // being given a GradientDrawable.
                    assertTrue(join.background !is GradientDrawable)
                    assertEquals(fill(plain.findViewById<Button>(R.id.btnSignIn).background), fill(signIn.background))
                }
                // From either pane, Join leads to RegisterActivity and Sign In leads to
                // SignInActivity.
                join.performClick()
                TestApp.follow(main, RegisterActivity::class.java)
                signIn.performClick()
                TestApp.follow(main, SignInActivity::class.java)
                // Returns the hub to Book, so each pane is entered from the same starting tab.
                tab(main, MainActivity.TAB_BOOK)
            }
        }
    }

    @Test // the splash's resources report light_blue_600 as red, other colours unchanged
    fun splashResourcesReportLightBlue600AsRed() {
        val s = splash()
        // On the splash context, light_blue_600 reads as red through all three lookup paths.
        assertEquals(Color.RED, s.resources.getColor(R.color.light_blue_600, null))
        assertEquals(Color.RED, s.getColor(R.color.light_blue_600))
        assertEquals(Color.RED, s.resources.getColor(R.color.light_blue_600))
        // colorPrimary resolves the same on the splash and on the application, so only
        // light_blue_600 is remapped.
        assertEquals(s.applicationContext.getColor(R.color.colorPrimary), s.getColor(R.color.colorPrimary))
        // The application context still sees the resource's own value, so the remapping belongs to
        // the splash's resources alone.
        assertNotEquals(Color.RED, s.applicationContext.getColor(R.color.light_blue_600))
    }
}
