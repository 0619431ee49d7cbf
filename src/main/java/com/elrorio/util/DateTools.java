package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * DateTools reads the fields of a date in the default time zone.
 */
public final class DateTools {

    /** The hour of the day, from 0 to 23. */
    public static int getHour(Date date) {
        return getField(date, Calendar.HOUR_OF_DAY);
    }

    /** The day of the month, from 1. */
    public static int getDay(Date date) {
        return getField(date, Calendar.DAY_OF_MONTH);
    }

    /** The month of the year, from 0 to 11. */
    public static int getMonth(Date date) {
        return getField(date, Calendar.MONTH);
    }

    private static int getField(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    private DateTools() {
    }
}
