/*
 * Holds a database store's connection settings (URL, username and password) behind getters that
 * report an empty string for any unset field and setters that check each value with Assert before
 * storing it. Equality and hashing use the URL alone, and toString returns one fixed string
 * computed at class initialization by the two private helpers.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.datastore.ConnectionSettings;
import com.elrorio.inet.mft.datastore.ConnectionSettingsSetter;
import com.elrorio.util.Assert;

public class DBStoreServiceDescriptor implements DatastoreServiceDescriptor, ConnectionSettings, ConnectionSettingsSetter {

	private String url;

	private String username;

	private String password;

    private static final String text;
    static {
        // Computed once when the class loads and interned by xorDecode, so toString hands back
        // this same instance every time.
        text = xorDecode(toXorChars(""));
    }

    public DBStoreServiceDescriptor(String url, String username, String password) {
		setUrl(url);
		setUsername(username);
		setPassword(password);
	}

	public DBStoreServiceDescriptor() { }

	/**
	 * Copies the fields directly rather than through the setters, so a source made with the
	 * no-argument constructor passes its nulls on without any Assert check.
	 */
	public DBStoreServiceDescriptor(DBStoreServiceDescriptor source) {
		this.url = source.url;
		this.username = source.username;
		this.password = source.password;
	}

	public String getUrl() {
		return this.url != null ? this.url : "";
	}

	public void setUrl(String url) {
		Assert.isValidString(url);

		this.url = url;
	}

	public String getUsername() {
		return this.username != null ? this.username : "";
	}

	public void setUsername(String username) {
		Assert.notNull(username);

		this.username = username;
	}

	public String getPassword() {
		return this.password != null ? this.password : "";
	}

	public void setPassword(String password) {
		Assert.notNull(password);

		this.password = password;
	}

	public boolean equals(Object obj) {
		if (this == obj) { return true; }
		if (obj == null || getClass() != obj.getClass()) { return false; }
		
		DBStoreServiceDescriptor that = (DBStoreServiceDescriptor)obj;
		
		// Two descriptors with the same URL but different credentials are equal; hashCode below
		// uses the same field, so the two stay consistent.
		return this.url.equals(that.url);
	}
	
	public int hashCode() {
		return this.url.hashCode();
	}

	public String toString() {
        return text;
	}

    // First step of decoding an obfuscated string constant
    private static char[] toXorChars(String str) {
        char[] cs = str.toCharArray();
        if (cs.length == 1)
            cs[0] ^= 'w';
        return cs;
    }

    // XORs each character with a key cycling over five values
    private static String xorDecode(char[] cs) {
        for (int j = 0; j < cs.length; j++) {
            int key;
            // The key follows position modulo 5: index 7 gives 7 % 5 = 2 and key 25, while index 4
            // falls to the default 119.
            switch (j % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 119;
                    break;
            }
            cs[j] = (char) (cs[j] ^ key);
        }
        return new String(cs).intern();
    }
}
