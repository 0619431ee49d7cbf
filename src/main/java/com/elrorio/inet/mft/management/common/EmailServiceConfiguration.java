/*
 * Holds the settings for an outgoing email service: server host and port, connection type,
 * credentials, encryption and signing key aliases, sender, an optional debug file, and two flags.
 * The full constructor passes every value through its setter, so construction applies the same
 * checks as later updates. Those checks reject null for every string except debugFile and require
 * a port from 1 to 65535. The no-argument constructor skips the checks and leaves strings null,
 * port 0 and both flags false, which are values the setters for host and port would refuse.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.util.Assert;

public class EmailServiceConfiguration {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String  host;
    private int     port;
    private String  connectionType;
    private String  username;
    private String  password;
    private String  encryptionKeyAlias;
    private String  signingKeyAlias;
    private String  sender;
    private String  debugFile;
    private boolean enableAdHocTransfer;
    private boolean enabled;

    //~ Static fields --------------------------------------------------------------------------------------------------

    private static final String label = decodeString(decodeChars(""));

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public EmailServiceConfiguration(String host, int port, String connectionType, String username,
            String password, String encryptionKeyAlias, String signingKeyAlias, String sender, String debugFile,
            boolean enableAdHocTransfer, boolean enabled) {
        // Setters run in field order; the first Assert that fails throws out of the constructor,
        // so no partly filled instance is returned.
        setHost(host);
        setPort(port);
        setConnectionType(connectionType);
        setUsername(username);
        setPassword(password);
        setEncryptionKeyAlias(encryptionKeyAlias);
        setSigningKeyAlias(signingKeyAlias);
        setSender(sender);
        setDebugFile(debugFile);
        setEnableAdHocTransfer(enableAdHocTransfer);
        setEnabled(enabled);
    }

    public EmailServiceConfiguration() { }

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
        // Inclusive bounds: 1 and 65535 pass, 0 and 65536 fail; label is passed to Assert along
        // with the bounds.
        Assert.inRangeInclusive(port, 1L, 65535L, label);
        this.port = port;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        Assert.notNull(connectionType);
        this.connectionType = connectionType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Only null is checked; the value is stored and returned as given.
     */
    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    public String getEncryptionKeyAlias() {
        return encryptionKeyAlias;
    }

    public void setEncryptionKeyAlias(String encryptionKeyAlias) {
        Assert.notNull(encryptionKeyAlias);
        this.encryptionKeyAlias = encryptionKeyAlias;
    }

    public String getSigningKeyAlias() {
        return signingKeyAlias;
    }

    public void setSigningKeyAlias(String signingKeyAlias) {
        Assert.notNull(signingKeyAlias);
        this.signingKeyAlias = signingKeyAlias;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        Assert.notNull(sender);
        this.sender = sender;
    }

    public String getDebugFile() {
        return debugFile;
    }

    /**
     * The only string field without a null check, so null is accepted and returned as is.
     */
    public void setDebugFile(String debugFile) {
        this.debugFile = debugFile;
    }

    public boolean isEnableAdHocTransfer() {
        return enableAdHocTransfer;
    }

    public void setEnableAdHocTransfer(boolean enableAdHocTransfer) {
        this.enableAdHocTransfer = enableAdHocTransfer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Plain flag with no check; the full constructor sets it last.
        this.enabled = enabled;
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String theString) {
        // Returns a fresh char array; only a one-character input is XORed with a fixed value
        // before decodeString applies its own XOR.
        char ret[] = theString.toCharArray();
        if (ret.length == 1)
            ret[0] ^= 94;
        return ret;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 from five fixed values, then
     * returns the interned String.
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
                b = 120;
                break;
            case 1:
                b = 60;
                break;
            case 2:
                b = 11;
                break;
            case 3:
                b = 126;
                break;
            default:
                b = 94;
                break;
            }
            theChars[i] = (char)(c1 ^ b);
            i++;
        }
        return (new String(theChars)).intern();
    }

}
