/*
 * Averages upload and download amounts by month of the year: each calendar year seen counts as one
 * period, and amounts land in 12 slots chosen by month.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class MonthlyStatistics extends AbstractDateMetrics {

    private static final String NAME = xorDecrypt(toXoredChars("")); //$NON-NLS-1$
    private static final int MONTHS_PER_YEAR = 12;

    public MonthlyStatistics() {
        super(MONTHS_PER_YEAR);
    }

    public String getName() {
        return NAME;
    }

    public Object clone() {
        MonthlyStatistics statistics = new MonthlyStatistics();
        statistics.periods.addAll(periods);
        statistics.counter = counter;
        // Copies exactly 12 values into the fresh arrays, so the source arrays must hold at least
        // that many; the new period list holds the same Range objects.
        System.arraycopy(uploads, 0, statistics.uploads, 0, statistics.uploads.length);
        System.arraycopy(downloads, 0, statistics.downloads, 0, statistics.downloads.length);
        return statistics;
    }

    protected Range createNewPeriod(Date date) {
        return DateRange.getYear(date);
    }

    protected int getValueIndex(Date date) {
        // The month is used without shifting, so it must come back between 0 and 11 to fit the 12
        // slots.
        return DateTools.getMonth(date);
    }

    private static char []toXoredChars(String src){
        char []chars=src.toCharArray();
        if (chars.length==1) chars[0]^=42;
        return chars;
    }
    private static String xorDecrypt(char []chars){
        final char []preparedChars={116,60,54,57,42,};
        for (int i=0,size=chars.length;size>i;i++){
            chars[i]^=preparedChars[i%5];
        }
        return new String(chars).intern();
    }
}
