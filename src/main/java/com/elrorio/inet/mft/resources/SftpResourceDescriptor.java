/*
 * Mutable value object for an SFTP endpoint: name, host, port, credentials, timeout, key, log
 * directory and time to live. The full constructor sends every argument through its setter, so the
 * name, host, port and timeout checks also apply to the copy constructor and to copy(). The
 * no-argument constructor runs no checks. Equality and hashing use only name, username, password
 * and key, so descriptors that differ only in host, port or timeout compare equal.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class SftpResourceDescriptor implements RemoteResourceDescriptor {

    private String name;

    private String host;

    private int port;

    private String username;

    private String password;

    private boolean usingCredentials;

    private long timeout;

    private String key;

    private String logDirectory;

    /**
     * Boxed so it can be null, unlike the primitive timeout.
     */
    private Long timeToLive;


    /**
     * Setters run in this order, so an invalid name fails before host, port or timeout are
     * checked.
     */
    public SftpResourceDescriptor(String name, String host, int port, String username, String password, boolean usingCredentials, long timeout, String key, String logDirectory, Long timeToLive) {
        setName(name);
        setHost(host);
        setPort(port);
        setUsername(username);
        setPassword(password);
        setUsingCredentials(usingCredentials);
        setTimeout(timeout);
        setKey(key);
        setLogDirectory(logDirectory);
        setTimeToLive(timeToLive);
    }

    /**
     * Copies each value through the getters; the strings and the Long are immutable, so sharing
     * them with the source is harmless.
     */
    public SftpResourceDescriptor(SftpResourceDescriptor descriptor) {
        this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getUsingCredentials(), descriptor.getTimeout(), descriptor.getKey(), descriptor.getLogDirectory(), descriptor.getTimeToLive());
    }

    /**
     * Leaves every field at its default (null, 0 or false); name must be set before equals or
     * hashCode, which dereference it.
     */
    public SftpResourceDescriptor() {
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // The bounds 1 and 65535 are passed as inclusive limits, which is the full TCP port range.
        Assert.inRangeInclusive(port, 1L, 65535L, encodedStrings[1]);
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        // Zero is allowed, because the lower bound of 0 is passed to a greater-or-equal check.
        Assert.greaterOrEqual(timeout, 0L, encodedStrings[0]);
        this.timeout = timeout;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Returns a separate instance, so setters on the copy leave this one unchanged.
     */
    public RemoteResourceDescriptor copy() {
        return new SftpResourceDescriptor(this);
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        SftpResourceDescriptor that = (SftpResourceDescriptor) o;

        if (!name.equals(that.name)) return false;
        if (username != null ? !username.equals(that.username) : that.username != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;

        return true;
    }

    public int hashCode() {
        // Combines the same four fields as equals with multiplier 31; a null field contributes 0,
        // which keeps the hash consistent with equals.
        int result = name.hashCode();
        result = 31 * result + (username != null ? username.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    /**
     * Static state that ResourceService reads to decide whether loading and event dispatch
     * continue past a match, and that its unbindEvents can toggle; it starts as false.
     */
    public static boolean shortCircuitFlag;
    /**
     * Message strings passed to the timeout check (index 0) and the port check (index 1).
     */
    private static final String[] encodedStrings =
            new String[]{
                    decodeString(toKeyedChars("")),
                    decodeString(toKeyedChars(""))
            };

    /**
     * Only a one-character input has its character XORed with a fixed value; other lengths pass
     * through unchanged.
     */
    private static char[] toKeyedChars(String s) {
        char [] chars = s.toCharArray();
        if (chars.length == 1) { chars[0] ^= 0x6a; }
        return chars;
    }

    /**
     * XORs each character in place with one of five values picked by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char [] chars) {
        char [] in = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            in[i] ^= (i % 5 == 0 ? 0x3d : (i % 5 == 1 ? 0x4 : (i % 5 == 2 ? 0x2c : (i % 5 == 3 ? 0x9 : 0x6a)))); }
        return new String(in).intern();
    }

}
