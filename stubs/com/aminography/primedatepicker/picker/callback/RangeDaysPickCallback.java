// Stand-in for the PrimeDatePicker library's RangeDaysPickCallback: not the real library. Called by
// the stand-in PrimeDatePicker with the picked first and last day.
package com.aminography.primedatepicker.picker.callback;

import com.aminography.primecalendar.PrimeCalendar;

public interface RangeDaysPickCallback {
    void onRangeDaysPicked(PrimeCalendar startDay, PrimeCalendar endDay);
}
