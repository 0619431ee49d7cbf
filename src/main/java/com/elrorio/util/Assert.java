package com.elrorio.util;

import java.util.Arrays;

/**
 * Argument and state checks: each method throws when its condition fails,
 * IllegalArgumentException for arguments and IllegalStateException for state.
 */
public final class Assert {

    private Assert() {
    }

    public static void notNull(Object value) {
        notNull(value, null);
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isValidString(String value) {
        if (value == null || value.length() == 0) {
            throw new IllegalArgumentException();
        }
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void isFalse(boolean condition, String message) {
        isTrue(!condition, message);
    }

    public static void isValidState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void greater(long value, long bound, String message) {
        isTrue(value > bound, message);
    }

    public static void greaterOrEqual(long value, long bound, String message) {
        isTrue(value >= bound, message);
    }

    public static void less(long value, long bound, String message) {
        isTrue(value < bound, message);
    }

    public static void areEqual(long left, long right, String message) {
        isTrue(left == right, message);
    }

    public static void areEqual(Object left, Object right, String message) {
        isTrue(left == null ? right == null : left.equals(right), message);
    }

    public static void inRangeInclusive(long value, long lower, long upper, String message) {
        isTrue(value >= lower && value <= upper, message);
    }

    public static void inRangeExclusive(long value, long lower, long upper, String message) {
        isTrue(value > lower && value < upper, message);
    }

    public static void isContained(Object value, Object[] values, String message) {
        isTrue(Arrays.asList(values).contains(value), message);
    }

    public static void isValidArray(byte[] array, int offset, int length) {
        notNull(array);
        isTrue(offset >= 0 && length >= 0 && offset <= array.length - length, null);
    }
}
