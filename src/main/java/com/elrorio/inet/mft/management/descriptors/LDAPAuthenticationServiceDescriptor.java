/*
 * Describes an LDAP authentication target that binds with a fixed user DN and password, searches
 * under a base DN with a filter, and names a hasher class and an account template. The
 * nine-argument constructor applies every setter in turn, so each value passes the same checks as
 * a later update. The copy constructor reads the source's fields directly instead. Getters turn
 * null strings into empty ones and a zero port into DEFAULT_PORT. getAccountTemplate alone returns
 * the raw field.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class LDAPAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor 
{

    public static final int DEFAULT_PORT = 389;

    private String host;
    private int port;
    private String userDN;
    private String password;
    private String baseDN;
    private String filter;
    private String accountTemplate;
    private String hasherClassName;
    private boolean useSsl;

    /**
     * Index 0 is returned by toString and index 1 goes with the port range check. This is the
     * reverse of the order used in the LDAP access descriptor.
     */
    private static final String[] encodedStrings = new String[]{
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer(""))
    };

    public LDAPAuthenticationServiceDescriptor(String host, int port, String userDN, String password, String baseDN,
                                               String filter, String accountTemplate, String hasherClassName, boolean useSsl)
    {
        setHost(host);
        setPort(port);
        setUserDN(userDN);
        setPassword(password);
        setBaseDN(baseDN);
        setFilter(filter);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setUseSsl(useSsl);
    }

    public LDAPAuthenticationServiceDescriptor(LDAPAuthenticationServiceDescriptor descriptor)
    {
        // Reading fields rather than getters keeps a zero port or a null string unset in the copy.
        // The copy therefore falls back to the same defaults as its source, and no setter check
        // runs.
        host = descriptor.host;
        port = descriptor.port;
        userDN = descriptor.userDN;
        password = descriptor.password;
        baseDN = descriptor.baseDN;
        filter = descriptor.filter;
        accountTemplate = descriptor.accountTemplate;
        hasherClassName = descriptor.hasherClassName;
        useSsl = descriptor.useSsl;
    }

    public LDAPAuthenticationServiceDescriptor() {}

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
        // A port of 0, as left by the no-argument constructor, is reported as 389.
        return port > 0 ? port : DEFAULT_PORT;
    }

    public void setPort(int port)
    {
        // Both bounds are inclusive in the call, so the stored port stays within 1 to 65535.
        Assert.inRangeInclusive(port, 1L, 65535L, encodedStrings[1]);
        this.port = port;
    }

    public String getUserDN()
    {
        return userDN != null ? userDN : "";
    }

    public void setUserDN(String userDN)
    {
        Assert.notNull(userDN);
        this.userDN = userDN;
    }

    public String getPassword()
    {
        // The getter never returns null: an unset password comes back as an empty string.
        return password != null ? password : "";
    }

    public void setPassword(String password)
    {
        // Only a null check is requested, unlike the host, which goes through isValidString.
        Assert.notNull(password);
        this.password = password;
    }

    public String getBaseDN()
    {
        return baseDN != null ? baseDN : "";
    }

    public void setBaseDN(String baseDN)
    {
        Assert.notNull(baseDN);
        this.baseDN = baseDN;
    }

    public String getFilter()
    {
        return filter != null ? filter : "";
    }

    public void setFilter(String filter)
    {
        Assert.notNull(filter);
        this.filter = filter;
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
        // No check is made, so null is stored and returned as is by getAccountTemplate.
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName()
    {
        // Null becomes an empty string, the same as the other string getters.
        return hasherClassName != null ? hasherClassName : "";
    }

    public void setHasherClassName(String hasherClassName)
    {
        Assert.notNull(hasherClassName);
        this.hasherClassName = hasherClassName;
    }

    public boolean getUseSsl()
    {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl)
    {
        this.useSsl = useSsl;
    }

    @Override
    @SuppressWarnings("nls")
    public String toString()
    {
        return encodedStrings[0];
    }

    private static char[] toCharBuffer(String string) {
        char[] chars = string.toCharArray();
        // Only a one-char input gets the extra XOR with 0x79 before the key pass.
        if (chars.length == 1) 
            chars[0] ^= 0x79;
        return chars;
    }

    // XORs each char with a repeating five-char key
    private static String xorDecode(char[] chars) {
        char[] key = new char[]{0x000E,'f','c','d','y'};
        for (int i = 0, length = chars.length; i < length; ++i)
            chars[i] ^= key[i % key.length];
        return new String(chars).intern();
    }
}
