/*
 * Holds the key-exchange, cipher, MAC and compression algorithm name lists for SFTP. Each setter
 * asserts a non-empty array, and the four-argument constructor runs all four setters, so an
 * instance built that way has at least one entry in every list. The no-argument constructor skips
 * those checks, and the getters then return new empty arrays in place of null.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class SftpAlgorithms implements Configuration {

    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;

    public SftpAlgorithms(String[] supportedKexes, String[] supportedCiphers, String[] supportedMacs, String[] supportedCompressions) {
        setSupportedKexes(supportedKexes);
        setSupportedCiphers(supportedCiphers);
        setSupportedMacs(supportedMacs);
        setSupportedCompressions(supportedCompressions);
    }

    public SftpAlgorithms(SftpAlgorithms algorithms) {
        // The source's arrays are shared, not copied. A source made with the no-argument
        // constructor returns empty arrays, which the length checks in the setters reject.
        this(algorithms.getSupportedKexes(), algorithms.getSupportedCiphers(), algorithms.getSupportedMacs(), algorithms.getSupportedCompressions());
    }

    public SftpAlgorithms() {}

    public String[] getSupportedKexes() {
        // A new empty array is built on each call while the list is unset, so identity comparisons
        // between calls fail.
        return supportedKexes != null?  supportedKexes : new String[0];
    }

    public void setSupportedKexes(String[] supportedKexes) {
        // A null array throws NullPointerException on .length before Assert is reached. The int
        // length is widened to long to compare with 0L.
        Assert.greater(supportedKexes.length, 0L, message);
        this.supportedKexes = supportedKexes;
    }

    public String[] getSupportedCiphers() {
        return supportedCiphers != null?  supportedCiphers : new String[0];
    }

    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.greater(supportedCiphers.length, 0L, message);
        this.supportedCiphers = supportedCiphers;
    }

    public String[] getSupportedMacs() {
        return supportedMacs != null? supportedMacs : new String[0];
    }

    public void setSupportedMacs(String[] supportedMacs) {
        Assert.greater(supportedMacs.length, 0L, message);
        this.supportedMacs = supportedMacs;
    }

    public String[] getSupportedCompressions() {
        return supportedCompressions != null ?  supportedCompressions : new String[0];
    }

    public void setSupportedCompressions(String[] supportedCompressions) {
        Assert.greater(supportedCompressions.length, 0L, message);
        this.supportedCompressions = supportedCompressions;
    }

    private static char[] toCharKey(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6a;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decodeString(final char[] chars) {
        int n = chars.length;
        char[] key = chars;
        for (int i = 0; n > i; i++, n = key.length) {
            final char[] cacheKey = key;
            final int ind = i;
            final char c = cacheKey[ind];
            int localKey;
            switch (i % 5) {
                case 0: localKey = 0x55; break;
                case 1: localKey = 0x36; break;
                case 2: localKey = 0x47; break;
                case 3: localKey = 0x72; break;
                default: localKey = 0x6a;
            }
            cacheKey[ind] = (char) (c ^ localKey);
        }
        return new String(key).intern();
    }

    /**
     * Failure text for the length check in every setter; this class has no toString of its own.
     */
    private static final String message = decodeString(toCharKey(""));

}
