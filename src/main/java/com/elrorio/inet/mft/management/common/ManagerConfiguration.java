/*
 * Connection settings for a manager endpoint: host, port, password, connection timeout and a debug
 * flag. The constructors assign fields directly and skip the setter checks. The no-argument
 * constructor uses labels[1] as host, port 10880, timeout 0 and debug off, and the copy
 * constructor duplicates all five fields. The setters reject a null host or password, a port
 * outside 1 to 65535 and a negative timeout. isSameBinding compares only host and port, which is
 * how FailoverServiceConfiguration.equals matches managers.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class ManagerConfiguration {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String  host;
    private int     port;
    private String  password;
    private long    connectionTimeout;
    private boolean debug;

    //~ Static fields --------------------------------------------------------------------------------------------------

    private static final String[] labels = new String[] { decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")) };

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public ManagerConfiguration(String host, int port, String password, long connectionTimeout, boolean debug) {
        this.host = host;
        this.port = port;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.debug = debug;
    }

    public ManagerConfiguration() {
        // Defaults go through the main constructor, not the setters, so no Assert runs here.
        this(labels[1], 10880, "" , 0L, false);
    }

    public ManagerConfiguration(ManagerConfiguration configuration) {
        // Copies all five fields, so later setter calls on the copy leave the source unchanged.
        this(configuration.host, configuration.port, configuration.password,
                configuration.connectionTimeout, configuration.debug);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Inclusive bounds: 1 and 65535 pass, 0 fails; labels[2] is passed to Assert along with
        // the bounds.
        Assert.inRangeInclusive(port, 1L, 65535L, labels[2]);
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero passes, and any negative value fails; labels[0] is passed to Assert with the bound.
        Assert.greaterOrEqual(connectionTimeout, 0L, labels[0]);
        this.connectionTimeout = connectionTimeout;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isSameBinding(ManagerConfiguration managerConfiguration) {
        // Hands both host and port pairs to InetTools.sameBinding; password, timeout and debug are
        // not compared.
        return InetTools.sameBinding(host, port, managerConfiguration.host, managerConfiguration.port);
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String theString) {
        // Fresh char array; only a one-character input gets an extra XOR with a fixed value.
        char ret[] = theString.toCharArray();
        if (ret.length == 1)
            ret[0] ^= 70;
        return ret;
    }

    /**
     * XORs each char in place with one of five fixed keys chosen by index mod 5 and returns the
     * interned String.
     */
    private static String decodeString(char ca[]) {
        int n = ca.length;
        char theChars[] = ca;
        int i = 0;
        while (i < n) {
            char c1 = theChars[i];
            int b;
            switch (i % 5) {
            case 0:
                b = 88;
                break;
            case 1:
                b = 71;
                break;
            case 2:
                b = 86;
                break;
            case 3:
                b = 20;
                break;
            default:
                b = 70;
                break;
            }
            theChars[i] = (char)(c1 ^ b);
            i++;
        }
        return (new String(theChars)).intern();
    }

}
