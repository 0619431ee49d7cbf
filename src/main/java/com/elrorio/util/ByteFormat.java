package com.elrorio.util;

import java.text.DecimalFormat;

/**
 * ByteFormat writes byte counts in the largest unit (bytes, KB, MB, GB, TB) that keeps the value at
 * one or more.
 */
public final class ByteFormat {

    private static final String[] UNITS = {"bytes", "KB", "MB", "GB", "TB"};
    private static final double FACTOR = 1024;

    public static String format(long bytes) {
        return format((double) bytes);
    }

    public static String format(double bytes) {
        int unit = unitOf(Math.abs(bytes));
        if (unit == 0)
            return new DecimalFormat("0").format(bytes) + " " + UNITS[0];
        return new DecimalFormat("0.##").format(bytes / Math.pow(FACTOR, unit)) + " " + UNITS[unit];
    }

    private static int unitOf(double bytes) {
        int unit = 0;
        while (unit < UNITS.length - 1 && bytes >= FACTOR) {
            bytes /= FACTOR;
            unit++;
        }
        return unit;
    }

    private ByteFormat() {
    }

    /**
     * The unit in which a set of byte counts is shown.
     */
    public static final class Measurement {

        public final String unit;
        public final double factor;

        private Measurement(int unit) {
            this.unit = UNITS[unit];
            this.factor = Math.pow(FACTOR, unit);
        }

        /**
         * Picks the unit of the largest value and converts every value to it, in place.
         */
        public static Measurement equalize(double[] values) {
            double max = 0;
            for (int i = 0; i < values.length; i++)
                max = Math.max(max, Math.abs(values[i]));
            Measurement measurement = new Measurement(unitOf(max));
            for (int i = 0; i < values.length; i++)
                values[i] /= measurement.factor;
            return measurement;
        }
    }
}
