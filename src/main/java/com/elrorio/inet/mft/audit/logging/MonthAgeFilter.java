/*
 * Accepts log files more than a month old, judging age by a date parsed from the file name rather
 * than by file timestamps.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class MonthAgeFilter extends DatedLogFile {
    
    private static final String datePattern = decodeToString(decodeToChars(""));

    public MonthAgeFilter(String name) {
        super(name);
    }

    /**
     * A new SimpleDateFormat is built on each call because instances are not thread-safe. The
     * parsed date is moved forward one calendar month, and the file is accepted only if now is
     * strictly later. A day-31 name lands on the last day of a shorter next month. Names that fail
     * to parse are rejected, not thrown.
     */
    public boolean accepts(File file) {
        try {
            Calendar date = GregorianCalendar.getInstance();
            DateFormat fmt = new SimpleDateFormat(datePattern);
            date.setTime(fmt.parse(file.getName()));
            date.add(Calendar.MONTH, 1);
            return GregorianCalendar.getInstance().after(date);
        } catch (Exception e) {
            return false;
        }
    }

    private static char[] decodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x60;
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) chars[i] ^= i % 5 == 0 ? 96 : ( i % 5 == 1 ? 22 : ( i % 5 == 2 ? 95 : ( i % 5 == 3 ? 13 : 96) ));
        return new String(chars).intern();
    }

}
