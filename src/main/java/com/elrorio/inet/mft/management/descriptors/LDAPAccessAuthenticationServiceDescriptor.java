/*
 * Describes an LDAP authentication target by host, port, user DN pattern, account template and two
 * boolean flags. The full constructor sends every argument through its setter, so the host, port
 * and pattern get the same Assert checks as later updates. The no-argument constructor leaves Java
 * defaults in place. getHost, getPort and getUserDNPattern turn those defaults into an empty
 * string or DEFAULT_PORT. getAccountTemplate has no such fallback and can return null. toString
 * returns a fixed string decoded when the class loads.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor 
{

    public static final int DEFAULT_PORT = 389;

    private String host;
    private int port;
    private String userDNPattern;
    private String accountTemplate;
    private boolean useSsl;

    private boolean emptyPasswordAllowed;

    /**
     * Index 0 is the message for the port range check, and index 1 is the toString result.
     */
    private static final String[] encodedStrings = new String[]{
        xorDecode(toCharBuffer("")), 
        xorDecode(toCharBuffer(""))
    };

    public LDAPAccessAuthenticationServiceDescriptor(String host, int port, String userDNPattern, String accountTemplate, boolean useSsl, boolean emptyPasswordAllowed)
    {
        setHost(host);
        setPort(port);
        setUserDNPattern(userDNPattern);
        setAccountTemplate(accountTemplate);
        setUseSsl(useSsl);
        setEmptyPasswordAllowed(emptyPasswordAllowed);
    }

    public LDAPAccessAuthenticationServiceDescriptor() {}

    public String getHost()
    {
        return host != null  ? host : "";
    }

    public void setHost(String host)
    {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort()
    {
        // An unset port of 0 reads as 389. The setter only stores ports it has passed to the 1 to
        // 65535 range check.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port)
    {
        // The int port widens to long for the check, and both bounds are given as inclusive.
        Assert.inRangeInclusive(port, 1L, 65535L, encodedStrings[0]);
        this.port = port;
    }

    public String getUserDNPattern()
    {
        return userDNPattern != null ? userDNPattern : "";
    }

    public void setUserDNPattern(String userDNPattern)
    {
        // Unlike setHost, only a null check is requested here.
        Assert.notNull(userDNPattern);
        this.userDNPattern = userDNPattern;
    }

    public void setAccountsDirectory(String accountsDirectory)
    {
    }

    public String getAccountTemplate()
    {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate)
    {
        // Stored without any check, so null can be kept and getAccountTemplate hands it back
        // unchanged.
        this.accountTemplate = accountTemplate;
    }

    public boolean getUseSsl()
    {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl)
    {
        this.useSsl = useSsl;
    }

    public boolean getEmptyPasswordAllowed()
    {
        return emptyPasswordAllowed;
    }

    public void setEmptyPasswordAllowed(boolean emptyPasswordAllowed)
    {
        this.emptyPasswordAllowed = emptyPasswordAllowed;
    }

    @Override
    @SuppressWarnings("nls")
    public String toString()
    {
        return encodedStrings[1];
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        // A one-char input is XORed with 0x43 first. Inputs of any other length reach xorDecode
        // untouched.
        if (chars.length == 1) 
            chars[0] ^= 0x43;
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
        char[] key = new char[]{0x002E, 0x001C, 0x0076, 0x0063, 0x0043};
        for (int i = 0, length = chars.length; i < length; ++i)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }
}
