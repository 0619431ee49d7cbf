/*
 * Holds the URL and credentials of a database logging service and treats two descriptors as equal
 * when their URLs match. The full constructor checks each value through its setter, while the copy
 * constructor copies the three fields directly, keeping nulls and skipping the checks.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Database logging service descriptor
 */
public class DBLogServiceDescriptor implements LogServiceDescriptor {
    private String url;
    private String username;
    private String password;

    public DBLogServiceDescriptor(String url, String username, String password) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
    }

    public DBLogServiceDescriptor() {
    }

    /**
     * Assigns fields directly, so copying an unset source yields nulls that the getters still
     * report as empty strings.
     */
    public DBLogServiceDescriptor(DBLogServiceDescriptor descriptor) {
        this.url = descriptor.url;
        this.username = descriptor.username;
        this.password = descriptor.password;
    }

    public String getUrl() {
        return url != null ? url : "";
    }

    public void setUrl(String url) {
        Assert.isValidString(url);
        this.url = url;
    }

    public String getUsername() {
        return username != null ? username : "";
    }

    public void setUsername(String username) {
        Assert.notNull(username);
        this.username = username;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public void setPassword(String password) {
        Assert.notNull(password);
        this.password = password;
    }

    /**
     * Only url is compared, so descriptors with the same URL but different usernames or passwords
     * are equal; hashCode uses the same field, so equal descriptors hash alike.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DBLogServiceDescriptor descriptor = (DBLogServiceDescriptor) o;

        return url.equals(descriptor.url);
    }

    public int hashCode() {
        return url.hashCode();
    }

    public String toString() {
        return displayName;
    }
    
    private static final String displayName = xorDecode(toCharBuffer(""));

    /**
     * A one-character input gets an extra XOR with a constant before xorDecode; longer inputs pass
     * through unchanged as a char array.
     */
    private static char[] toCharBuffer(String str) {
        char[] b = str.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 37);
        return b;
    }

    private static String xorDecode(char[] data) {
        char[] key = new char[] {
           'B', 96, 'o', 29, '%'    
        };
        for (int i = 0, imax = data.length; i < imax; ++i) {
            data[i] = (char) (data[i] ^ key[i % key.length]);
        }
        
        return new String(data).intern();
    }
}
