package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Represents authentication service descriptor that authenticates through a specified authentication class.
 */
public class CustomAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    private String authenticationClassName;
    private String accountTemplate;

    /**
     * Constructs custom authentication service descriptor
     * 
     * @param authenticationClassName authentication class name
     * @param accountTemplate account template
     */
    public CustomAuthenticationServiceDescriptor(String authenticationClassName, String accountTemplate) {
        setAuthenticationClassName(authenticationClassName);
        setAccountTemplate(accountTemplate);
    }

    public CustomAuthenticationServiceDescriptor() {
    }

    /**
     * @return authentication service class name
     */
    public String getAuthenticationClassName() {
        return authenticationClassName != null ? authenticationClassName : "";
    }

    /**
     * Sets authentication class name
     * 
     * @param authenticationClassName class name
     */
    public void setAuthenticationClassName(String authenticationClassName) {
        Assert.isValidString(authenticationClassName);
        this.authenticationClassName = authenticationClassName;
    }

    /**
     * @return account template
     */
    public String getAccountTemplate() {
        return accountTemplate;
    }

    /**
     * Sets account template
     * 
     * @param accountTemplate account template
     */
    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    /**
     * @param accountsDirectory ignored by this service
     */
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
            b[0] = (char) (b[0] ^ 116);
        return b;
    }

    private static String xorDecode(char[] data) {
        char[] key = new char[] {
            ';', '\\', 'V', 'A', 't'    
        };
        for (int i = 0, imax = data.length; i < imax; ++i) {
            data[i] = (char) (data[i] ^ key[i % key.length]);
        }
        
        return new String(data).intern();
    }
}
