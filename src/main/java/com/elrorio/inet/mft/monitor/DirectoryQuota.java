/*
 * Tracks a limit against a directory's size as reported by FileTools.getLength. init fixes the
 * directory and recursion mode and measures it once. syncState re-measures, spaceTaken adds to the
 * running total between scans, and isExceeded compares the total with the limit.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;

import java.io.File;

public class DirectoryQuota {

    private long value;
    private File directory;
    private boolean recursive;
    /**
     * Last measured size plus any spaceTaken additions since; the next syncState overwrites it.
     */
    private long currentValue;
    private static final String negativeValueMessage = decode(decodeChars(""));

    public DirectoryQuota(long value) {
        setValue(value);
    }

    public DirectoryQuota() {
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // Zero is allowed, but it makes isExceeded true from the start.
        Assert.greaterOrEqual(value, 0, negativeValueMessage);
        this.value = value;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * Must run before syncState, which measures the directory stored here.
     */
    public void init(String pathname, boolean recursive) {
        directory = new File(pathname);
        this.recursive = recursive;
        syncState();
    }

    /**
     * Rejects negative amounts, so spaceTaken can only raise the total.
     */
    public synchronized void spaceTaken(long space) {
        Assert.greaterOrEqual(space, 0, negativeValueMessage);
        currentValue += space;
    }

    /**
     * Replaces the total with a fresh measurement, discarding earlier spaceTaken additions.
     */
    public synchronized void syncState() {
        currentValue = FileTools.getLength(directory, recursive);
    }

    /**
     * Reaching the limit counts as exceeded. For example, a limit of 100 with usage of 100 returns
     * true, and usage of 99 returns false.
     */
    public synchronized boolean isExceeded() {
        return value <= currentValue;
    }

    // first step of the string decoding: flips the only char of one-char strings
    private static char[] decodeChars(String decoded) {
        char[] chars = decoded.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 10);
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
