/*
 * Merges two arrays into one, so that Measurement.equalize sees both series together. It then
 * copies the merged values back into the inputs using the same split, so any change equalize makes
 * to the array reaches the caller's arrays.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.ByteFormat.Measurement;

public class MeasurementEqualizer {
    
    public static Measurement equalize(double[] aMetric1UpStats, double[] aMetric1DownStats) {
        double[] all = new double[aMetric1UpStats.length + aMetric1DownStats.length];
        for(int i = 0; i < all.length; i++) {
            // With lengths 2 and 3, index 3 maps to down[3 - 2] = down[1].
            all[i] = i < aMetric1UpStats.length ? aMetric1UpStats[i] : aMetric1DownStats[i - aMetric1UpStats.length];
        }

        Measurement equalized = Measurement.equalize(all);
        for(int i = 0; i < all.length; i++) {
            if(i < aMetric1UpStats.length) {
                aMetric1UpStats[i] = all[i];
            } else {
                aMetric1DownStats[i - aMetric1UpStats.length] = all[i];
            }
        }
        return equalized;
    }
    
    private MeasurementEqualizer() { }
}
