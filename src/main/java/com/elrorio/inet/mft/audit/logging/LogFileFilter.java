/*
 * Filename filter that accepts names ending in a fixed suffix, which is computed once when the
 * class loads.
 */
package com.elrorio.inet.mft.audit.logging;

import java.io.File;
import java.io.FilenameFilter;

final class LogFileFilter implements FilenameFilter {

    private static final String suffix = decodeString(toCharKey(""));

    private LogFileFilter() {
    }

    /**
     * Matching is case-sensitive and looks only at the name, never at the directory.
     */
    public boolean accept(File dir, String name) {
        return name.endsWith(suffix);
    }

    /**
     * Only package code that holds a PrivateAccessToken can create the filter, because the
     * no-argument constructor is private.
     */
    LogFileFilter(PrivateAccessToken token) {
        this();
    }

    private static char[] toCharKey(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x18;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) chars[i] ^= i % 5 == 0 ? 54 : ( i % 5 == 1 ? 32 : ( i % 5 == 2 ? 95 : ( i % 5 == 3 ? 43 : 24) ));
        return new String(chars).intern();
    }

}
