/*
 * Holds the connection URL and the name of an account template for a database-access
 * authentication service and reports a fixed display text. The URL setter runs a string check
 * before storing, while the template name is stored as given and may stay null.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

public class DBAccessAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor{
    
    private String url;
    private String accountTemplate;

    public DBAccessAuthenticationServiceDescriptor() {
        
    }
    
    public DBAccessAuthenticationServiceDescriptor(final String url, final String accountTemplate) {
        setUrl(url);
        setAccountTemplate(accountTemplate);
    }
    
    /**
     * Returns an empty string instead of null while no URL has been set, for example after the
     * no-arg constructor.
     */
    public String getUrl() {
        return url != null ? url : "";
    }

    public void setUrl(final String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(final String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }
    
    public void setAccountsDirectory(String accountsDirectory) {
	}

	/**
     * @return text representation of the service
     */
    public String toString() {
        return displayName;
    }

    private static final String displayName = xorDecode(toCharBuffer(""));

    private static char[] toCharBuffer(String str) {
        char[] b = str.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 44);
        return b;
    }

    /**
     * XORs each character with key[i % 5], so index 5 wraps back to key[0]; the result is
     * interned.
     */
    private static String xorDecode(char[] data) {
        char[] key = new char[] {
            64, 88, 104, 15, 44    
        };
        for (int i = 0, imax = data.length; i < imax; ++i) {
            data[i] = (char) (data[i] ^ key[i % key.length]);
        }
        
        return new String(data).intern();
    }
    
}
