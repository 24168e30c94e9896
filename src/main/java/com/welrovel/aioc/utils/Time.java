/*
 * Captures the current local date and time once, at construction, into separate public fields.
 */
package com.welrovel.aioc.utils;

import java.util.Calendar;

public class Time {
    public int sec;
    public int hour;
    public int minute;
    public int day;
    public int month;
    public int year;

    public Time() {
        Calendar c = Calendar.getInstance();
        sec = c.get(Calendar.SECOND);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months count from zero, so March gives 2 and is stored as 3.
        month = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);

    }
}
