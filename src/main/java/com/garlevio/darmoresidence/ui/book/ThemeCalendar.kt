/*
 * Builds the date picker's light theme from hex color strings kept in the "mobileConfig" shared
 * preferences. The init block reads the stored strings once, when the top-level themeFactory is
 * first accessed. Each color getter then turns the primary or secondary string into a color, while
 * backgrounds and most labels use fixed resource colors. The stored strings carry no leading '#',
 * since every getter adds one before parsing.
 */
package com.garlevio.darmoresidence.ui.book

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.util.SparseIntArray

import com.aminography.primedatepicker.common.BackgroundShapeType
import com.aminography.primedatepicker.picker.theme.LightThemeFactory
import com.garlevio.darmoresidence.R
import com.garlevio.darmoresidence.book.BookFragment

import java.util.Calendar

// THEME GLOBAL VARIABLE
val themeFactory: LightThemeFactory = object : LightThemeFactory() {
    // The init block below replaces these starting values before any getter can run.
    private var colorPrimary = "#b2fba5"
    private var colorSecondary = "#b2fba5"
    private var colorAccent = "#b2fba5"

    init {
        // BookFragment.bookContext must already hold a usable context when themeFactory is first
        // read, because this block runs at that moment.
        val pref = BookFragment.bookContext.getSharedPreferences("mobileConfig", Context.MODE_PRIVATE)
        Log.e("TAG", "themeFactory - colorPrimary : ${pref.getString("colorPrimary", "FF40C4FF")}" )
        // The fallback "FF40C4FF" has eight hex digits, which Color.parseColor reads as AARRGGBB
        // once a '#' is added in front.
        colorPrimary    = "${pref.getString("colorPrimary", "FF40C4FF")}"
        colorSecondary  = "${pref.getString("colorSecondary", "FF40C4FF")}"
        colorAccent     = "${pref.getString("colorAccent", "FF40C4FF")}"
    }

    override fun getDialogBackgroundColor(): Int {
        return getColor(R.color.white)
    }

    override fun getCalendarViewBackgroundColor(): Int {
        return getColor(R.color.white)
    }

    override fun getPickedDayBackgroundShapeType(): BackgroundShapeType {
        return BackgroundShapeType.ROUND_SQUARE
    }

    override fun getCalendarViewPickedDayBackgroundColor(): Int {
        // The string is parsed on every call, not cached. A stored value that already starts with
        // '#', or is not 6 or 8 hex digits, makes parseColor throw IllegalArgumentException.
        return Color.parseColor("#$colorPrimary")
    }

    override fun getCalendarViewPickedDayInRangeBackgroundColor(): Int {
        return Color.parseColor("#$colorPrimary")
    }

    override fun getCalendarViewPickedDayInRangeLabelTextColor(): Int {
        return getColor(R.color.gray900)
    }

    override fun getCalendarViewTodayLabelTextColor(): Int {
        return Color.parseColor("#$colorSecondary")
    }

    override fun getCalendarViewWeekLabelTextColors(): SparseIntArray {
        // Keys are the Calendar day constants, so a capacity of 7 holds one entry per weekday;
        // Saturday and Sunday share the weekend color.
        return SparseIntArray(7).apply {
            val weekendDayColor = getColor(R.color.red300)
            val weekDayColor = getColor(R.color.indigo500)

            put(Calendar.SATURDAY, weekendDayColor)
            put(Calendar.SUNDAY, weekendDayColor)

            put(Calendar.MONDAY, weekDayColor)
            put(Calendar.TUESDAY, weekDayColor)
            put(Calendar.WEDNESDAY, weekDayColor)
            put(Calendar.THURSDAY, weekDayColor)
            put(Calendar.FRIDAY, weekDayColor)
        }
    }

    override fun getSelectionBarBackgroundColor(): Int {
        return Color.parseColor("#$colorPrimary")
    }

    override fun getSelectionBarRangeDaysItemBackgroundColor(): Int {
        return Color.parseColor("#$colorSecondary")
    }

    override fun getSelectionBarRangeDaysItemTopLabelTextColor(): Int {
        return getColor(R.color.white)
    }

    override fun getActionBarPositiveTextColor(): Int {
        return Color.parseColor("#$colorPrimary")
    }

    override fun getActionBarTodayTextColor(): Int {
        return getColor(R.color.white)
    }

    override fun getGotoViewBackgroundColor(): Int {
        return Color.parseColor("#$colorPrimary")
    }

    override fun getCalendarViewMonthLabelTextColor(): Int {
        return getColor(R.color.black)
    }

    override fun getCalendarViewShowAdjacentMonthDays(): Boolean {
        return true
    }
}
