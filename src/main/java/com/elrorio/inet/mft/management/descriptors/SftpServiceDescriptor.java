/*
 * Describes where an SFTP service listens and how clients authenticate: host, port, an
 * authentication type checked against SUPPORTED_TYPES, and a key alias. Setters validate through
 * Assert, while getters fill gaps: texts[0] for the host, DEFAULT_PORT for a port left at 0, and
 * DEFAULT_AUTH for the type. equals delegates to InetTools.sameBinding with host and port alone,
 * and hashCode also uses only those two, so authentication settings never affect equality.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class SftpServiceDescriptor implements TransportServiceDescriptor {

    public static final int DEFAULT_PORT = 22;

    public static final String PWD_OR_PK_AUTH = decode(toCharBuffer(""));
    public static final String PWD_AND_PK_AUTH = decode(toCharBuffer(""));
    public static final String DEFAULT_AUTH = decode(toCharBuffer(""));
    public static final String PK_AUTH = decode(toCharBuffer(""));
    public static final String PASSWORD_AUTH = decode(toCharBuffer(""));
    /**
     * Looked up by index: 0 is the default host, 1 is the toString text, and 2 is the message for
     * failed port and authentication-type checks.
     */
    private static final String[] texts = new String[]{
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))
    };

    /**
     * setAuthenticationType checks its argument against this array.
     */
    public static final String[] SUPPORTED_TYPES = new String[]{
            DEFAULT_AUTH,
            PK_AUTH,
            PWD_OR_PK_AUTH,
            PWD_AND_PK_AUTH
    };

    private String host;
    private int port;
    private String authenticationType;
    private String keyAlias;

    /**
     * Every argument is validated by its setter, so the type must appear in SUPPORTED_TYPES and
     * the port must lie in 1 to 65535.
     */
    public SftpServiceDescriptor(String host, int port, String authenticationType, String keyAlias) {
        setHost(host);
        setPort(port);
        setAuthenticationType(authenticationType);
        setKeyAlias(keyAlias);
    }

    public SftpServiceDescriptor() { }

    public String getHost() {
        return host != null ? host : texts[0];
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        // Port 0 is what a default-constructed descriptor holds, and it is reported as 22. setPort
        // itself never stores 0.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port) {
        Assert.inRangeInclusive(port, 1L, 65535L, texts[2]);
        this.port = port;
    }

    public String getAuthenticationType() {
        return authenticationType != null ? authenticationType : DEFAULT_AUTH;
    }

    public void setAuthenticationType(String authenticationType) {
        Assert.isContained(authenticationType, SUPPORTED_TYPES, texts[2]);
        this.authenticationType = authenticationType;
    }

    public String getKeyAlias() {
        return keyAlias != null ? keyAlias : "";
    }

    public void setKeyAlias(String keyAlias) {
        Assert.isValidString(keyAlias);
        this.keyAlias = keyAlias;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SftpServiceDescriptor that = (SftpServiceDescriptor) o;
        // Compares the values returned by the getters, so an unset host or port is compared by its
        // default.
        return InetTools.sameBinding(this.getHost(), this.getPort(), that.getHost(), that.getPort());
    }

    public int hashCode() {
        // Hashes the same host and port that equals compares, using the getters so that defaults
        // apply, combined with the usual multiplier of 31.
        int result = getHost().hashCode();
        result = 31 * result + getPort();
        return result;
    }

    public String toString() {
        return texts[1];
    }

    /**
     * Same preparation as the other descriptor classes, with this class's own XOR value for
     * one-character literals.
     */
    private static char[] toCharBuffer(String string) {
        char[] input = string.toCharArray();
        if (input.length == 1) {
            input[0] ^= 0x72;
        }
        return input;
    }

    // XORs each character with a five-byte repeating key
    private static String decode(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            input[i] = (char) (input[i] ^ (i % 5 == 0 ? 0x25 : i % 5 == 1 ? 0x0F : i % 5 == 2 ? 0x73 : i % 5 == 3 ? 0x24 : 0x72));
        }
        return new String(input).intern();
    }
}
