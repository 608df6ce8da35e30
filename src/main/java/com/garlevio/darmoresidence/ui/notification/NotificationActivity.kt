/*
 * Shows a two-tab screen, NOTIFICATIONS and MESSAGE, backed by a ViewPager whose pages come from
 * NotificationFragmentAdapter. Swipes and tab taps keep each other in sync, and a back button
 * leaves the screen.
 */
package com.garlevio.darmoresidence.ui.notification

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.garlevio.darmoresidence.R
import com.google.android.material.tabs.TabLayout

class NotificationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws if the theme supplies no action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.activity_notification)

        val btnBack = findViewById<ImageView>(R.id.btnBackNotification)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout_notification)
        val viewPager = findViewById<ViewPager>(R.id.view_pager_notification)

        tabLayout.addTab(tabLayout.newTab().setText("NOTIFICATIONS"))
        tabLayout.addTab(tabLayout.newTab().setText("MESSAGE"))
        tabLayout.tabGravity = TabLayout.GRAVITY_FILL


        // Receives tabCount, so both tabs must be added before this point; here the count is 2.
        val adapter =
            NotificationFragmentAdapter(
              this,
                supportFragmentManager,
                tabLayout.tabCount
            )

        viewPager.adapter = adapter
        // Swiping updates the selected tab, while the listener below moves the pager when a tab is
        // tapped.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }
        })
        btnBack.setOnClickListener {
            super.onBackPressed()
        }
    }
}
