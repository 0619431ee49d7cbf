package com.elrorio.inet.mft.transport;

import com.elrorio.util.RegexpFilter;
import com.elrorio.util.StringFilter;

import java.io.File;
import java.io.IOException;

/**
 * A string filter that applies a chain of regular-expression replacements built from
 * the canonical path of a directory and two replacement strings.
 */
public class PathFilter extends StringFilter {

    public static final String directoryPattern = decode(prepare(""));
    public static final String firstReplacementPattern = decode(prepare(""));
    public static final String secondReplacementPattern = decode(prepare(""));
    private static final String cleanupPattern = decode(prepare(""));

    private final StringFilter pathFilter;

    /**
     * Creates the filter chain.
     *
     * @param directory the directory whose canonical path is used as a replacement
     * @param firstReplacement the replacement for the first replacement pattern
     * @param secondReplacement the replacement for the second replacement pattern
     * @throws StringFilter.ProcessException if the canonical path cannot be resolved
     */
    public PathFilter(File directory, String firstReplacement, String secondReplacement)
            throws StringFilter.ProcessException {

        super();

        try {
            pathFilter = new RegexpFilter(directoryPattern,
                    directory.getCanonicalPath().replaceAll(cleanupPattern, ""),
                new RegexpFilter(firstReplacementPattern, firstReplacement,
                    new RegexpFilter(secondReplacementPattern, secondReplacement,
                        new RegexpFilter(cleanupPattern, ""))));

        } catch (IOException error) {
            throw new StringFilter.ProcessException(this, error);
        }
    }

    /**
     * Creates the filter chain using the current directory.
     *
     * @param firstReplacement the replacement for the first replacement pattern
     * @param secondReplacement the replacement for the second replacement pattern
     * @throws StringFilter.ProcessException if the canonical path cannot be resolved
     */
    public PathFilter(String firstReplacement, String secondReplacement)
            throws StringFilter.ProcessException {

        this(new File(""), firstReplacement, secondReplacement);
    }

    protected String doApply(String string) throws StringFilter.ProcessException {
        return pathFilter.apply(string);
    }

    // First decoding step: single-character constants get an extra XOR.
    private static char[] prepare(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
