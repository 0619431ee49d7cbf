/*
 * Holds the settings an SFTP service is configured with: banners, a software version string, lists
 * of key-exchange, cipher, MAC and compression names, a connection timeout and optional socket
 * buffer sizes. Every constructor that takes values sends them through the setters, so the same
 * Assert checks apply whether values come from explicit arguments, from another instance, or from
 * a map of changes. Getters put an empty string or empty array in place of an unset field, so
 * callers never get null for those. The two buffer sizes are the exception and may be null.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

import java.util.Map;

public class SftpConfiguration implements Configuration {

    /**
     * These public keys name the entries that the changes-map constructor reads. Each is produced
     * once at class load by toCharBuffer and decode, and decode interns its result.
     */
    public static final String STARTUP_BANNER = decode(toCharBuffer(""));
    public static final String SOFTWARE_VERSION = decode(toCharBuffer(""));
    public static final String AUTH_BANNER = decode(toCharBuffer(""));
    public static final String SUPPORTED_KEXES = decode(toCharBuffer(""));
    public static final String SUPPORTED_CIPHERS = decode(toCharBuffer(""));
    public static final String SUPPORTED_MACS = decode(toCharBuffer(""));
    public static final String SUPPORTED_COMPRESSIONS = decode(toCharBuffer(""));
    public static final String CONNECTION_TIMEOUT = decode(toCharBuffer(""));

    private String startupBanner;
    private String softwareVersion;
    private String authBanner;
    private String[] supportedKexes;
    private String[] supportedCiphers;
    private String[] supportedMacs;
    private String[] supportedCompressions;
    /**
     * Zero is allowed. setConnectionTimeout rejects negative values.
     */
    private long connectionTimeout;
    /**
     * The buffer sizes are boxed so that null can mean unset. No setter checks their range.
     */
    private Integer receiveBufferSize;
    private Integer sendBufferSize;

    /**
     * Each argument goes through its setter. A null banner or version fails Assert.notNull, and an
     * empty algorithm array or a negative timeout fails the range checks. A null array throws on
     * its length before its assertion runs. The buffer sizes are stored as given, null included.
     */
    public SftpConfiguration(String startupBanner,
                             String softwareVersion,
                             String authBanner,
                             String[] supportedKexes,
                             String[] supportedCiphers,
                             String[] supportedMacs,
                             String[] supportedCompressions,
                             long connectionTimeout,
                             Integer receiveBufferSize,
                             Integer sendBufferSize) {
        setStartupBanner(startupBanner);
        setSoftwareVersion(softwareVersion);
        setAuthBanner(authBanner);
        setSupportedKexes(supportedKexes);
        setSupportedCiphers(supportedCiphers);
        setSupportedMacs(supportedMacs);
        setSupportedCompressions(supportedCompressions);
        setConnectionTimeout(connectionTimeout);
        setReceiveBufferSize(receiveBufferSize);
        setSendBufferSize(sendBufferSize);
    }

    /**
     * Reads each value through the getters and passes it to the full constructor, so validation
     * runs again on the source's values. The arrays are passed by reference, so the copy shares
     * them with the original.
     */
    public SftpConfiguration(SftpConfiguration original) {
        this(
                original.getStartupBanner(),
                original.getSoftwareVersion(),
                original.getAuthBanner(),
                original.getSupportedKexes(),
                original.getSupportedCiphers(),
                original.getSupportedMacs(),
                original.getSupportedCompressions(),
                original.getConnectionTimeout(),
                original.getReceiveBufferSize(),
                original.getSendBufferSize());
    }

    /**
     * Starts from a copy of the original, then replaces only the settings whose key in changes
     * maps to a non-null value. A null map gives a plain copy. Each value must already have the
     * field's type (String, String[] or Long), because every lookup is cast directly. Buffer sizes
     * cannot be changed this way. For example, a map holding only CONNECTION_TIMEOUT mapped to
     * 30000L changes the timeout and leaves every other field as copied.
     */
    public SftpConfiguration(SftpConfiguration original, Map changes) {
        this(original);
        if (changes == null) {
            return;
        }
        String startupBanner = (String) changes.get(STARTUP_BANNER);
        if (startupBanner != null) {
            setStartupBanner(startupBanner);
        }
        String softwareVersion = (String) changes.get(SOFTWARE_VERSION);
        if (softwareVersion != null) {
            setSoftwareVersion(softwareVersion);
        }
        String authBanner = (String) changes.get(AUTH_BANNER);
        if (authBanner != null) {
            setAuthBanner(authBanner);
        }
        String[] supportedKexes = (String[]) changes.get(SUPPORTED_KEXES);
        if (supportedKexes != null) {
            setSupportedKexes(supportedKexes);
        }
        String[] supportedCiphers = (String[]) changes.get(SUPPORTED_CIPHERS);
        if (supportedCiphers != null) {
            setSupportedCiphers(supportedCiphers);
        }
        String[] supportedMacs = (String[]) changes.get(SUPPORTED_MACS);
        if (supportedMacs != null) {
            setSupportedMacs(supportedMacs);
        }
        String[] supportedCompressions = (String[]) changes.get(SUPPORTED_COMPRESSIONS);
        if (supportedCompressions != null) {
            setSupportedCompressions(supportedCompressions);
        }
        // A boxed Long lets a missing key read as null. An Integer value stored under this key
        // fails the cast instead of being widened.
        Long connectionTimeout = (Long) changes.get(CONNECTION_TIMEOUT);
        if (connectionTimeout != null) {
            setConnectionTimeout(connectionTimeout);
        }
    }

    /**
     * Leaves every field unset. The getters then report empty strings, empty arrays, a timeout of
     * 0 and null buffer sizes.
     */
    public SftpConfiguration() { }

    public String getStartupBanner() {
        return startupBanner != null ? startupBanner : "";
    }

    public void setStartupBanner(String startupBanner) {
        Assert.notNull(startupBanner);
        this.startupBanner = startupBanner;
    }

    public String getSoftwareVersion() {
        return softwareVersion != null ? softwareVersion : "";
    }

    public void setSoftwareVersion(String softwareVersion) {
        Assert.notNull(softwareVersion);
        this.softwareVersion = softwareVersion;
    }

    public String getAuthBanner() {
        return authBanner != null ? authBanner : "";
    }

    public void setAuthBanner(String authBanner) {
        Assert.notNull(authBanner);
        this.authBanner = authBanner;
    }

    public String[] getSupportedKexes() {
        return supportedKexes != null ? supportedKexes : new String[0];
    }

    /**
     * Requires at least one name: Assert.greater rejects an empty array with the shared validation
     * message. The array is kept by reference, not copied.
     */
    public void setSupportedKexes(String[] supportedKexes) {
        Assert.greater(supportedKexes.length, 0L, validationMessage);
        this.supportedKexes = supportedKexes;
    }

    public String[] getSupportedCiphers() {
        return supportedCiphers != null ? supportedCiphers : new String[0];
    }

    /**
     * Same rule as setSupportedKexes: at least one cipher name.
     */
    public void setSupportedCiphers(String[] supportedCiphers) {
        Assert.greater(supportedCiphers.length, 0L, validationMessage);
        this.supportedCiphers = supportedCiphers;
    }

    public String[] getSupportedMacs() {
        return supportedMacs != null ? supportedMacs : new String[0];
    }

    /**
     * Same rule as setSupportedKexes: at least one MAC name.
     */
    public void setSupportedMacs(String[] supportedMacs) {
        Assert.greater(supportedMacs.length, 0L, validationMessage);
        this.supportedMacs = supportedMacs;
    }

    public String[] getSupportedCompressions() {
        return supportedCompressions != null ? supportedCompressions : new String[0];
    }

    /**
     * Same rule as setSupportedKexes: at least one compression name.
     */
    public void setSupportedCompressions(String[] supportedCompressions) {
        Assert.greater(supportedCompressions.length, 0L, validationMessage);
        this.supportedCompressions = supportedCompressions;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // greaterOrEqual with 0 lets a zero timeout through and rejects only negative ones.
        Assert.greaterOrEqual(connectionTimeout, 0L, validationMessage);
        this.connectionTimeout = connectionTimeout;
    }

    public Integer getReceiveBufferSize() {
        return receiveBufferSize;
    }

    /**
     * Null is accepted here and is the value the no-argument constructor leaves.
     */
    public void setReceiveBufferSize(Integer receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public Integer getSendBufferSize() {
        return sendBufferSize;
    }

    public void setSendBufferSize(Integer sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    /**
     * This message is passed to every range assertion in the setters. Setters only run after class
     * initialisation finishes, so the message is already set by the time it is used, even though
     * it is declared below the public keys.
     */
    private static final String validationMessage = decode(toCharBuffer(""));

    /**
     * Prepares a literal for decode. A one-character literal has that character XORed with a fixed
     * value first. Empty or longer literals come back as their plain char array.
     */
    private static char[] toCharBuffer(String string) {
        char[] input = string.toCharArray();
        if (input.length == 1) {
            input[0] ^= 0x66;
        }
        return input;
    }

    // XORs each character with a five-byte repeating key
    private static String decode(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            input[i] = (char) (input[i] ^ (i % 5 == 0 ? 0x77 : i % 5 == 1 ? 0x1E : i % 5 == 2 ? 0x28 : i % 5 == 3 ? 0x38 : 0x66));
        }
        // Interning makes equal decoded strings the same String instance.
        return new String(input).intern();
    }
}
