/*
 * Averages upload and download amounts by day of the month: each calendar month seen counts as one
 * period, and amounts land in 31 slots chosen by day.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Range;

import java.util.Date;

public class DailyStatistics extends AbstractDateMetrics {
	
    private static final String NAME = xorDecrypt(toXoredChars("")); //$NON-NLS-1$
    private static final int DAYS_PER_MONTH = 31;

    public DailyStatistics() {
        super(DAYS_PER_MONTH);
    }

    public String getName() {
        return NAME;
    }

    public Object clone() {
        DailyStatistics statistics = new DailyStatistics();
        statistics.periods.addAll(periods);
        statistics.counter = counter;
        // Copies exactly 31 values into the fresh arrays, so the source arrays must hold at least
        // that many; the new period list holds the same Range objects.
        System.arraycopy(uploads, 0, statistics.uploads, 0, statistics.uploads.length);
        System.arraycopy(downloads, 0, statistics.downloads, 0, statistics.downloads.length);
        return statistics;
    }

    protected Range createNewPeriod(Date date) {
        return DateRange.getMonth(date);
    }

    protected int getValueIndex(Date date) {
        // Subtracting one maps day 1 to slot 0 and day 31 to slot 30, the last of the 31 slots.
        return DateTools.getDay(date) - 1;
    }

    private static char []toXoredChars(String src){
        char []chars=src.toCharArray();
        if (chars.length==1) chars[0]^=115;
        return chars;
    }
    private static String xorDecrypt(char []chars){
        final char []preparedChars={99,127,111,96,115,};
        for (int i=0,size=chars.length;size>i;i++){
            chars[i]^=preparedChars[i%5];
        }
        return new String(chars).intern();
    }
}
