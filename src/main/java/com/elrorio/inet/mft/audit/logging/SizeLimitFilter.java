/*
 * Accepts log files whose current size exceeds a fixed byte threshold.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.util.Assert;

import java.io.File;

public final class SizeLimitFilter extends DatedLogFile {
    
    private final long threshold;
    private static final String assertMessage = decodeToString(decodeToChars(""));
    
    public SizeLimitFilter(String name, long threshold) {
        super(name);
        // The threshold must be strictly positive.
        Assert.greater(threshold, 0L, assertMessage);
        this.threshold = threshold;
    }

    public long getThreshold() {
        return threshold;
    }

    /**
     * The test is strictly greater: with a threshold of 1000, a 1000-byte file is rejected and a
     * 1001-byte file is accepted. A missing file reports length 0 and so is never accepted.
     */
    public boolean accepts(File file) {
        return file.length() > threshold;
    }

    private static char[] decodeToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x1c;
        return chars;
    }

    private static String decodeToString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) chars[i] ^= i % 5 == 0 ? 64 : ( i % 5 == 1 ? 86 : ( i % 5 == 2 ? 98 : ( i % 5 == 3 ? 51 : 28) ));
        return new String(chars).intern();
    }

}
