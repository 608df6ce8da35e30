/*
 * Maps tab positions to new NotificationListFragments. Position 0 gets the notification type and
 * every other position gets the message type.
 */
package com.garlevio.darmoresidence.ui.notification

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages of NotificationActivity, one per tab: 0 "NOTIFICATIONS" and 1 "MESSAGE", each a
 * NotificationListFragment of that type. totalTabs is the tab count, so pages and tabs match.
 */
class NotificationFragmentAdapter(
    private val myContext: Context,
    fm: FragmentManager,
    private val totalTabs: Int
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Called only when the FragmentManager has no fragment for the page yet. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> NotificationListFragment.newInstance(NotificationListFragment.TYPE_NOTIFICATION)
            else -> NotificationListFragment.newInstance(NotificationListFragment.TYPE_MESSAGE)
        }
    }

    override fun getCount(): Int = totalTabs
}
