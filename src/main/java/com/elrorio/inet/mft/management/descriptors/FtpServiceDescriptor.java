/*
 * Describes an FTP listening endpoint by host, port, service type and key alias. The getters fill
 * in defaults for unset values: DEFAULT_PORT for a port that is not positive, DEFAULT_TYPE for a
 * null type and a class constant for a null host. The setters keep the port within 1 to 65535,
 * require a type from SUPPORTED_TYPES and pass the host to Assert.isValidString. Equality and hash
 * code look only at the effective host and port, so type and key alias never affect them.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class FtpServiceDescriptor implements TransportServiceDescriptor {

    public static final int DEFAULT_PORT = 21;


    public static final String REGULAR;
    static {
        REGULAR = decode(toCharBuffer(""));
    }


    public static final String EXPLICIT_SSL;
    static {
        EXPLICIT_SSL = decode(toCharBuffer(""));
    }


    public static final String FORCED_SSL;
    static {
        FORCED_SSL = decode(toCharBuffer(""));
    }


    public static final String IMPLICIT_SSL;
    static {
        IMPLICIT_SSL = decode(toCharBuffer(""));
    }


    public static final String DEFAULT_TYPE = decode(toCharBuffer(""));
    /**
     * setType checks membership against exactly these four constants, with DEFAULT_TYPE as the
     * first entry.
     */
    public static final String SUPPORTED_TYPES[] = {DEFAULT_TYPE, EXPLICIT_SSL, FORCED_SSL, IMPLICIT_SSL};

    private String host;

    private int port;

    private String type;

    private String keyAlias;
    /**
     * Index 0 is the message for both the port and type checks, index 1 is the fallback host and
     * index 2 is the toString text.
     */
    private static final String[] strings = {
            decode(toCharBuffer("")),
            decode(toCharBuffer("")),
            decode(toCharBuffer(""))};

    /**
     * Constructs a new instance.
     *
     * @param host         The host to bind to.
     * @param port         The port to bind to.
     * @param type         The FTP service type (must be one of SUPPORTED_TYPES).
     * @param keyAlias     Alias of the key to use.
     */
    public FtpServiceDescriptor(String host, int port, String type, String keyAlias)
    {
        setHost(host);
        setPort(port);
        setType(type);
        setKeyAlias(keyAlias);
    }

    public FtpServiceDescriptor()
    {
    }

    public String getHost()
    {
        return host != null ? host : strings[1];
    }

    public void setHost(String host)
    {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort()
    {
        // A descriptor made with the no-arg constructor holds port 0, so it reports 21. The setter
        // never stores a value below 1.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port)
    {
        Assert.inRangeInclusive(port, 1L, 65535L, strings[0]);
        this.port = port;
    }

    public String getType()
    {
        return type != null ? type : DEFAULT_TYPE;
    }

    public void setType(String type)
    {
        Assert.isContained(type, SUPPORTED_TYPES, strings[0]);
        this.type = type;
    }

    /*
     * Retrieves the key alias.
     *
     * @return The key alias.
     */
    public String getKeyAlias()
    {
        return keyAlias;
    }

    /**
     * Sets the key alias.
     *
     * @param keyAlias The key alias to set.
     */
    public void setKeyAlias(String keyAlias)
    {
        this.keyAlias = keyAlias;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj != null && getClass() == obj.getClass())
        {
            FtpServiceDescriptor desc = (FtpServiceDescriptor)obj;
            // Compares the effective values with the defaults applied, so two descriptors with no
            // host and port set are compared as the fallback host on port 21.
            return InetTools.sameBinding(getHost(), getPort()
                ,desc.getHost(), desc.getPort());
        }
        return false;
    }

    public int hashCode()
    {
        // Uses the same effective values as equals. For example, a host string with hash h on the
        // default port gives 31 * h + 21.
        return 31 * getHost().hashCode() + getPort();
    }

    public String toString()
    {
        return strings[2];
    }

    private static char[] toCharBuffer(String other) {
        char[] selfInput = other.toCharArray();
        if (selfInput.length == 1) {
            char[] buffer = selfInput;
            // A one-character input is XORed with 'S' here and then with '8' at index 0 in decode.
            buffer[0] = (char)(buffer[0] ^ 'S');
        }
        return selfInput;
    }

    // XORs each character in place with a five-value repeating key.
    private static String decode(char[] charToDecode) {
        int length = charToDecode.length;
        char[] decoded = charToDecode;
        for (int index = 0; index < length; index++) {
            char[] currentChar = decoded;
            int pos = index;
            // The key by index modulo 5 is '8', 'Q', '\t', 'X', 'S'. For example, index 6 gives 6
            // % 5 = 1, so it uses 'Q'.
            currentChar[pos] = (char) (currentChar[pos] ^ (index % 5 != 0 ? index % 5 != 1 ? index % 5 != 2 ? index % 5 != 3 ? 'S' : 'X' : '\t' : 'Q' : '8'));
        }
        return new String(decoded).intern();
    }
}
