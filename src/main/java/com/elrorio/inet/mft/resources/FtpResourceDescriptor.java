/*
 * Holds the settings for one FTP resource: host, port, connection type, credentials, passive mode,
 * timeout, key, log directory and time to live. Setters validate name, host, port, connection type
 * and timeout, and the full constructor routes every value through them, so a descriptor built
 * that way has passed those checks. The no-argument constructor skips all checks and leaves the
 * fields at their defaults. equals and hashCode rest only on name, username and password.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

import java.util.Arrays;
import java.util.List;

public class FtpResourceDescriptor implements RemoteResourceDescriptor {
    /**
     * The three connection type constants are assigned before ALL_TYPES below, so that array holds
     * the decoded values rather than nulls.
     */
    public static final String REGULAR = decodeString(prepareChars(""));
    public static final String EXPLICIT_SSL = decodeString(prepareChars(""));
    public static final String IMPLICIT_SSL = decodeString(prepareChars(""));

    private static final String[] STRINGS = new String[]{
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
        decodeString(prepareChars(""))
    };

    public static final String[] ALL_TYPES = new String[] {REGULAR, EXPLICIT_SSL, IMPLICIT_SSL};

    /**
     * An instance field is initialized before any constructor body runs, so setConnectionType can
     * use this list during construction. As a fixed-size view of ALL_TYPES, it sees any change
     * written into that public array.
     */
    private final List ALL_TYPES_LIST = Arrays.asList(ALL_TYPES);

    private String name;
    private String host;
    private int port;
    private String connectionType;
    private String username;
    private String password;
    private boolean passive;
    private boolean usingCredentials;
    private long timeout;
    private String key;
    private String logDirectory;
    private Long timeToLive;

    /**
     * Runs each value through its setter, so the same validation applies as with later updates.
     */
    public FtpResourceDescriptor(String name, String host, int port, String connectionType,
                                 String username, String password, boolean passive, boolean usingCredentials, long timeout, String key,
                                 String logDirectory, Long timeToLive) {
        this.setName(name);
        this.setHost(host);
        this.setPort(port);
        this.setConnectionType(connectionType);
        this.setUsername(username);
        this.setPassword(password);
        this.setPassive(passive);
        this.setUsingCredentials(usingCredentials);
        this.setTimeout(timeout);
        this.setKey(key);
        this.setLogDirectory(logDirectory);
        this.setTimeToLive(timeToLive);
    }

    public FtpResourceDescriptor(FtpResourceDescriptor descriptor) {
        // Reads through the getters, so a source whose connection type was never set is copied
        // with REGULAR.
        this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getConnectionType(),
                descriptor.getUsername(), descriptor.getPassword(), descriptor.getPassive(), descriptor.getUsingCredentials(),
                descriptor.getTimeout(), descriptor.getKey(), descriptor.getLogDirectory(), descriptor.getTimeToLive());
    }

    /**
     * Leaves every field unvalidated: strings null, port and timeout zero, flags false.
     */
    public FtpResourceDescriptor() { }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        // Accepts 1 through 65535 inclusive; 0 or 65536 fails the check.
        Assert.inRangeInclusive(port, 1L, 65535L, STRINGS[1]);
        this.port = port;
    }

    public String getConnectionType() {
        // A connection type that was never set reads as REGULAR.
        return this.connectionType != null ? this.connectionType : REGULAR;
    }

    public void setConnectionType(String connectionType) {
        // Only the three constants pass; null fails too, since ALL_TYPES_LIST holds no null.
        Assert.isTrue(ALL_TYPES_LIST.contains(connectionType), STRINGS[0]);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Username, password and key are stored without validation and may be null.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getUsingCredentials() {
        return this.usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setTimeout(long timeout) {
        // Zero is accepted; negative values fail.
        Assert.greaterOrEqual(timeout, 0L, STRINGS[2]);
        this.timeout = timeout;
    }

    public boolean getPassive() {
        return this.passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isRegular() {
        // Compares the stored field directly, so an unset type gives false here although
        // getConnectionType reports REGULAR.
        return REGULAR.equals(connectionType);
    }

    public boolean isExplicitSSL() {
        return EXPLICIT_SSL.equals(connectionType);
    }

    public boolean isImplicitSSL() {
        return IMPLICIT_SSL.equals(connectionType);
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    public Long getTimeToLive() {
        return timeToLive;
    }

    /**
     * Null is accepted without any check.
     */
    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    public RemoteResourceDescriptor copy() {
        // Goes through the copy constructor, so the copy repeats all setter checks.
        return new FtpResourceDescriptor(this);
    }

    public String toString() {
        return this.name;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            FtpResourceDescriptor that = (FtpResourceDescriptor)obj;
            // Host, port, connection type, timeout and the other settings are not compared, so
            // descriptors that differ only in those count as equal.
            if (!this.name.equals(that.name)) {
                return false;
            } else if (!this.username.equals(that.username)) {
                return false;
            } else {
                // Password may be null on both sides; two null passwords count as equal.
                return this.password != null ? this.password.equals(that.password) : that.password == null;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Built from the same three fields that equals compares, with 31 as multiplier and 0 for a
        // null password, so equal descriptors get equal hash codes.
        int result = this.name.hashCode();
        result = 31 * result + this.username.hashCode();
        result = 31 * result + (this.password != null ? this.password.hashCode() : 0);
        return result;
    }

    private static char[] prepareChars(String str) {
        char[] ret = str.toCharArray();
        // A one-character input gets an extra XOR before decodeString applies its key.
        if (ret.length == 1) ret[0] = (char) (ret[0] ^ 5);
        return ret;
    }

    // Decodes an encoded string constant with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

}
