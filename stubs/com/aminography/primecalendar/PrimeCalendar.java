// Stand-in for the PrimeCalendar library's PrimeCalendar base: not the real library. A day and time on
// a java.util.Calendar, with the few members the app and the stand-in date picker use. Months count
// from 0, as in java.util.Calendar.
package com.aminography.primecalendar;

import java.util.Calendar;

public abstract class PrimeCalendar {
    protected final Calendar calendar;

    protected PrimeCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public void set(int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** Day of week as java.util.Calendar numbers it (SUNDAY = 1 ... SATURDAY = 7). */
    public int getDayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public int getMonthLength() {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** A copy of this calendar. */
    public abstract PrimeCalendar copy();

    /** yyyyMMdd as a number, for comparing days regardless of the time of day. */
    public int getDayKey() {
        return getYear() * 10000 + (getMonth() + 1) * 100 + getDayOfMonth();
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "%04d-%02d-%02d", getYear(), getMonth() + 1, getDayOfMonth());
    }
}
