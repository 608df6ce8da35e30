// Stand-in for the PrimeDatePicker library's LightThemeFactory: not the real library. The colours and
// options the stand-in PrimeDatePicker dialog draws with; an app subclasses it and overrides the
// getters it wants to change. getColor reads an app colour resource through the context the dialog
// attaches before it reads any colour.
package com.aminography.primedatepicker.picker.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import com.aminography.primedatepicker.common.BackgroundShapeType;

import java.util.Calendar;

/**
 * Getters return fixed colour values here, whereas the library's factory reads its colours from
 * its own resources through getColor.
 */
public class LightThemeFactory {
    private static final int PRIMARY = 0xFF40C4FF;
    private static final int TEXT = 0xFF212121;

    private Context context;

    public LightThemeFactory() {
    }

    /** Set by the dialog before it reads the colours, so that getColor can resolve resources. */
    public void attachContext(Context context) {
        this.context = context;
    }

    protected int getColor(int colorResId) {
        if (context == null) {
            throw new IllegalStateException("LightThemeFactory has no context: it is attached by PrimeDatePicker");
        }
        return ContextCompat.getColor(context, colorResId);
    }

    public int getDialogBackgroundColor() {
        return Color.WHITE;
    }

    public int getCalendarViewBackgroundColor() {
        return Color.WHITE;
    }

    public BackgroundShapeType getPickedDayBackgroundShapeType() {
        return BackgroundShapeType.CIRCLE;
    }

    public int getCalendarViewPickedDayBackgroundColor() {
        return PRIMARY;
    }

    public int getCalendarViewPickedDayInRangeBackgroundColor() {
        return 0xFFB3E5FC;
    }

    public int getCalendarViewPickedDayInRangeLabelTextColor() {
        return TEXT;
    }

    /** Label colour of the first and last picked day (drawn on the picked-day background). */
    public int getCalendarViewPickedDayLabelTextColor() {
        return Color.WHITE;
    }

    public int getCalendarViewDayLabelTextColor() {
        return TEXT;
    }

    /** Label colour of days before the lowest pickable day. */
    public int getCalendarViewDisabledDayLabelTextColor() {
        return 0xFFBDBDBD;
    }

    public int getCalendarViewTodayLabelTextColor() {
        return PRIMARY;
    }

    /** Week-day label colours keyed by java.util.Calendar day constants (SUNDAY = 1 ... SATURDAY = 7). */
    public SparseIntArray getCalendarViewWeekLabelTextColors() {
        SparseIntArray colors = new SparseIntArray(7);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            colors.put(day, TEXT);
        }
        return colors;
    }

    public int getCalendarViewMonthLabelTextColor() {
        return TEXT;
    }

    public boolean getCalendarViewShowAdjacentMonthDays() {
        return false;
    }

    public int getSelectionBarBackgroundColor() {
        return PRIMARY;
    }

    public int getSelectionBarRangeDaysItemBackgroundColor() {
        return 0xFF0288D1;
    }

    public int getSelectionBarRangeDaysItemTopLabelTextColor() {
        return Color.WHITE;
    }

    public int getActionBarPositiveTextColor() {
        return PRIMARY;
    }

    public int getActionBarTodayTextColor() {
        return Color.WHITE;
    }

    public int getGotoViewBackgroundColor() {
        return PRIMARY;
    }
}
