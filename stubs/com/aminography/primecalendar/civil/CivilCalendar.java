// Stand-in for the PrimeCalendar library's CivilCalendar: not the real library. The Gregorian
// calendar on java.util.Calendar (default time zone and locale); a new one holds the current moment.
package com.aminography.primecalendar.civil;

import com.aminography.primecalendar.PrimeCalendar;

import java.util.Calendar;

public class CivilCalendar extends PrimeCalendar {
    public CivilCalendar() {
        super(Calendar.getInstance());
    }

    @Override
    public PrimeCalendar copy() {
        CivilCalendar copy = new CivilCalendar();
        copy.setTimeInMillis(getTimeInMillis());
        return copy;
    }
}
