/*
 * Hosts three tabs over one container and puts a newly built fragment there on every tab
 * selection. onCreate adds the tabs, reads the start mark, registers the listener and then shows
 * the first fragment. That order matters, because the listener must exist before a Trips start is
 * selected. showTab records the signed-in state it used to pick the fragment. onResume compares
 * that record with the stored token and rebuilds the shown tab when the two differ. Tab positions
 * follow the addTab order, which the TAB_ constants mirror.
 */
package com.garlevio.darmoresidence

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.garlevio.darmoresidence.account.AccountFragment
import com.garlevio.darmoresidence.auth.AuthFragment
import com.garlevio.darmoresidence.auth.AuthFragmentTrips
import com.garlevio.darmoresidence.book.BookFragment
import com.garlevio.darmoresidence.trips.TripsFragment

import com.google.android.material.tabs.TabLayout

/**
 * The main hub: Book, Trips and Account tabs. It opens on Book (so BookFragment.bookContext is
 * set before any date picker), or on Trips when "directReservation"/"direct" is "activeTrips";
 * that mark is cleared once used. Trips and Account show the auth fragments while signed out.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var tabMain: TabLayout

    /** The signed-in state the shown tab was built with; null before any tab is shown. */
    private var shownSignedIn: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_main)
        // Also set here, for a hub opened straight on Trips (the Book tab sets it again).
        BookFragment.bookContext = applicationContext

        tabMain = findViewById(R.id.tabMain)
        // Added in TAB_BOOK, TAB_TRIPS, TAB_ACCOUNT order, so each tab's position equals its
        // constant and showTab can switch on position alone.
        tabMain.addTab(tabMain.newTab().setText(R.string.tab_book))
        tabMain.addTab(tabMain.newTab().setText(R.string.tab_trips))
        tabMain.addTab(tabMain.newTab().setText(R.string.tab_account))

        val directPref = getSharedPreferences("directReservation", Context.MODE_PRIVATE)
        val direct = directPref.getString("direct", "")
        var startTab = TAB_BOOK
        if (direct == "activeTrips") {
            startTab = TAB_TRIPS
            // commit writes synchronously, so the mark is gone before the listener fires, and the
            // next launch opens on Book unless the mark is set again.
            directPref.edit().remove("direct").commit()
        }

        // Registered before the start tab is selected, so selecting Trips below fires
        // onTabSelected and builds that tab's fragment.
        tabMain.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            // Reselecting keeps the shown fragment; only onResume rebuilds the current tab.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        if (startTab == TAB_BOOK) {
            // Tab 0 is already selected by the first addTab, so no selection event comes.
            showTab(TAB_BOOK)
        } else {
            // Selecting position 1 reaches showTab(TAB_TRIPS) through the listener; if no tab
            // existed there, ?. would skip the call and leave the container empty.
            tabMain.getTabAt(startTab)?.select()
        }
    }

    override fun onResume() {
        super.onResume()
        // A sign-in or sign-out elsewhere changes what Trips and Account show.
        if (shownSignedIn != null && shownSignedIn != isSignedIn()) {
            // Example: Account was built while signed in and the token was then cleared, so
            // shownSignedIn is true and isSignedIn() is false, and AuthFragment replaces
            // AccountFragment.
            showTab(tabMain.selectedTabPosition)
        }
    }

    /**
     * Signed in means "userLogin" holds an access token (sign-in and registration store it there,
     * logout clears it).
     */
    fun isSignedIn(): Boolean {
        val accessToken = getSharedPreferences("userLogin", Context.MODE_PRIVATE).getString("accessToken", "")
        // A missing key gives the empty default, and a blank value counts as absent, so a
        // whitespace-only token means signed out.
        return !accessToken.isNullOrBlank()
    }

    fun showTab(position: Int) {
        val signedIn = isSignedIn()
        val fragment: Fragment = when (position) {
            TAB_TRIPS -> if (signedIn) TripsFragment() else AuthFragmentTrips()
            TAB_ACCOUNT -> if (signedIn) AccountFragment() else AuthFragment()
            else -> BookFragment()
        }
        // Stored from the same read that picked the fragment, so onResume compares against the
        // state this fragment was built for.
        shownSignedIn = signedIn
        // replace drops the previous tab's fragment, and each call builds a new instance, so a tab
        // keeps no fragment state across switches.
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, fragment)
            .commit()
    }

    companion object {
        const val TAB_BOOK = 0
        const val TAB_TRIPS = 1
        const val TAB_ACCOUNT = 2
    }
}
