package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A range of dates, from the first to the last millisecond of a day, a month or a year.
 */
public class DateRange extends Range {

    public DateRange(Date lowerBound, Date upperBound) {
        super(lowerBound, upperBound);
    }

    public static DateRange getDay(Date date) {
        return create(date, Calendar.DAY_OF_MONTH);
    }

    public static DateRange getMonth(Date date) {
        return create(date, Calendar.MONTH);
    }

    public static DateRange getYear(Date date) {
        return create(date, Calendar.YEAR);
    }

    // the range of the given field's unit that holds the date
    private static DateRange create(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        if (field != Calendar.DAY_OF_MONTH)
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        if (field == Calendar.YEAR)
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        Date start = calendar.getTime();
        calendar.add(field, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return new DateRange(start, calendar.getTime());
    }
}
