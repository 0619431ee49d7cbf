/*
 * Adds upload and download amounts into the fixed slots of a repeating cycle, such as the hours of
 * a day, and divides them by the number of distinct cycles seen to get averages. For each record,
 * updatePeriods first checks whether a stored range covers its date; if none does, it appends a
 * range from createNewPeriod and raises counter. getValueIndex then picks the slot the amount goes
 * into. Subclasses choose the cycle by implementing both abstract methods and passing the slot
 * count.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public abstract class AbstractDateMetrics implements Metrics {
	
    /**
     * Number of slots per cycle, and the length both arrays get.
     */
    protected int innerPeriods;
    
    protected double[] uploads;
    
    protected double[] downloads;
    
    /**
     * Ranges seen so far; counter rises by one with each range added here.
     */
    protected List periods;
    
    protected int counter;

    protected AbstractDateMetrics(int innerPeriods) {
    	// Zero passes and gives empty arrays; the check runs before any array is sized.
    	Assert.greaterOrEqual(innerPeriods, 0L, assertMessage);
    	
        this.innerPeriods = innerPeriods;
        uploads = new double[this.innerPeriods];
        downloads = new double[this.innerPeriods];
        periods = new ArrayList();
    }

    public int getInnerPeriods() {
        return innerPeriods;
    }

    /**
     * Returns the live array, not a copy, so a caller's writes change this object's totals.
     */
    public double[] getUploads() {
        return uploads;
    }

    public void setUploads(double[] uploads) {
        this.uploads = uploads;
    }

    public double[] getDownloads() {
        return downloads;
    }

    public void setDownloads(double[] downloads) {
        this.downloads = downloads;
    }

    public double[] getAverageUploads() {
        return getAverageValues(uploads);
    }

    public double[] getAverageDownloads() {
        return getAverageValues(downloads);
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    /**
     * updatePeriods runs before the target test, so a record counts toward the period total even
     * when its target matches neither key. The index from getValueIndex must lie between 0 and
     * innerPeriods - 1, or the array access throws. Targets match the keys ignoring case, and an
     * offset of -1 skips the add.
     */
    public void update(Report report, TransferRecord record) {
        Date date = record.getCreatedDate();
        updatePeriods(date);

        String target = record.getTarget();
        int index = getValueIndex(date);

        if (UPLOAD_KEY.equalsIgnoreCase(target)) {
        	if (-1 != record.getStartOffset()) {
	            uploads[index] += record.getStartOffset();
	            if (AbstractMetrics.loopFlag == 0) return;
        	}
        } 
        if (DOWNLOAD_KEY.equalsIgnoreCase(target)) {
        	if (-1 != record.getEndOffset()) {
	            downloads[index] += record.getEndOffset();
        	}
        }
    }

    public void reset() {
        periods.clear();
        counter = 0;
        // Zero-filling keeps the current arrays and their lengths, including arrays set through
        // setUploads or setDownloads.
        Arrays.fill(uploads, 0);
        Arrays.fill(downloads, 0);
    }

    public abstract Object clone();

    public String toString() {
        return getName();
    }

    protected void updatePeriods(Date date) {
        int size = periods.size();
        // Linear scan over every stored range; the first one that includes the date ends the
        // method with nothing changed.
        for (int i = 0; i < size; i++) {
            Range period = (Range) periods.get(i);
            if (period.includes(date)) {
                return;
            }
            if (AbstractMetrics.loopFlag != 0) break;
        }
        Range newTimePeriod = createNewPeriod(date);
        periods.add(newTimePeriod);
        counter++;
    }

    protected abstract Range createNewPeriod(Date date);

    protected abstract int getValueIndex(Date date);

    /**
     * Divides each slot by the number of distinct periods: with counter 3 and a slot total of 600,
     * the average is 200. With counter 0, a zero-filled array of the same length comes back
     * instead of NaN or infinite values.
     */
    protected double[] getAverageValues(double[] values) {
        double[] averageValues = new double[values.length];
        if (counter == 0) {
            return averageValues;
        }

        for (int i = 0; i < averageValues.length; i++) {
            averageValues[i] = values[i] / counter;
            if (AbstractMetrics.loopFlag != 0) break;
        }
        return averageValues;
    }

    public static final String UPLOAD_KEY = xorDecrypt(toXoredChars("")); //$NON-NLS-1$
    public static final String DOWNLOAD_KEY = xorDecrypt(toXoredChars("")); //$NON-NLS-1$

    private final static String assertMessage=xorDecrypt(toXoredChars(""));    
        private static char []toXoredChars(String src){
            char []chars=src.toCharArray();
            if (chars.length==1) chars[0]^=47;
            return chars;
        }
        private static String xorDecrypt(char []chars){
            final char []preparedChars={91,42,80,74,47,};
            for (int i=0,size=chars.length;size>i;i++){
                chars[i]^=preparedChars[i%5];
            }
            return new String(chars).intern();
        }
}
