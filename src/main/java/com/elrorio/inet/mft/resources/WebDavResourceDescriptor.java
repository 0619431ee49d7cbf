/*
 * Holds the settings for a WebDAV endpoint: name, host, port, path, domain, credentials, SSL and
 * credentials flags, and an optional log directory. The full constructor and the copy constructor
 * both go through the setters. As a result, name and host must pass Assert.isValidString and port
 * must lie within 1 to 65535. The no-argument constructor skips every check and leaves all fields
 * unset. copy builds a new instance from this one's values, and equals and hashCode use the same
 * five fields.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.Assert;

public class WebDavResourceDescriptor implements RemoteResourceDescriptor {

    /**
     * Used as the toString result and compared in equals and hashCode.
     */
    private String name;
    private String host;
    private int port;
    private String path;
    private String domain;
    private String username;
    private String password;
    private boolean useSsl;
    private boolean usingCredentials;
    private String logDirectory;

    /**
     * Message that Assert reports when setPort rejects a value.
     */
    private static final String portError = decodeString(toChars(""));

    public WebDavResourceDescriptor(String name, String host, int port, String path, String domain, String username, String password, boolean useSsl, boolean usingCredentials, String logDirectory) {
        setName(name);
        setHost(host);
        setPort(port);
        setPath(path);
        setDomain(domain);
        setUsername(username);
        setPassword(password);
        setUseSsl(useSsl);
        setUsingCredentials(usingCredentials);
        setLogDirectory(logDirectory);
    }

    public WebDavResourceDescriptor(WebDavResourceDescriptor descriptor) {
        // Copies by passing every getter value through the full constructor, so the copy is
        // checked by the same setters.
        this(descriptor.getName(), descriptor.getHost(), descriptor.getPort(), descriptor.getPath(), descriptor.getDomain(), descriptor.getUsername(), descriptor.getPassword(), descriptor.getUseSsl(), descriptor.getUsingCredentials(), descriptor.getLogDirectory());
    }

    public WebDavResourceDescriptor() {
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        Assert.isValidString(name);
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.isValidString(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Both bounds are inclusive: 1 and 65535 pass, while 0 and 65536 fail in Assert with
        // portError.
        Assert.inRangeInclusive(port, 1L, 65535L, portError);
        this.port = port;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getUseSsl() {
        return useSsl;
    }

    public void setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
    }

    public boolean getUsingCredentials() {
        return usingCredentials;
    }

    public void setUsingCredentials(boolean usingCredentials) {
        this.usingCredentials = usingCredentials;
    }

    public String getLogDirectory() {
        return logDirectory;
    }

    public void setLogDirectory(String logDirectory) {
        this.logDirectory = logDirectory;
    }

    @Override
    public Long getTimeToLive() {
        // Returns null; this descriptor carries no time-to-live value.
        return null;
    }

    @Override
    public RemoteResourceDescriptor copy() {
        return new WebDavResourceDescriptor(this);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebDavResourceDescriptor that = (WebDavResourceDescriptor) o;

        if (!name.equals(that.name)) return false;
        if (!path.equals(that.path)) return false;
        if (!domain.equals(that.domain)) return false;
        if (!username.equals(that.username)) return false;
        if (password != null ? !password.equals(that.password) : that.password != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the multiplier 31, with a null password adding
        // 0, so equal descriptors get equal hash codes.
        int result = name.hashCode();
        result = 31 * result + path.hashCode();
        result = 31 * result + domain.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

	
	private static char[] toChars(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) cs[0] ^= 0x6c;
		return cs;
	}
	
	/**
	 * XORs each character with one of five keys picked by index modulo 5 and interns the result.
	 */
	private static String decodeString(char[] cs) {
		for (int i = 0, l = cs.length; i < l; i++) {
			int c = cs[i];
			switch(i % 5) {
			case 0:
				c ^= 0x64;
				break;
			case 1:
				c ^= 0x77;
				break;
			case 2:
				c ^= 0x17;
				break;
			case 3:
				c ^= 0x1f;
				break;
			default:
				c ^= 0x6c;
				break;
			}
			cs[i] = (char)c;
		}
		return new String(cs).intern();
	}
}
