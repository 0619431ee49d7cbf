/*
 * Holds the settings a database authentication service needs: connection URL, credentials, an SQL
 * text, an account template name, a hasher class name and a statement type. The full constructor
 * and the copy constructor both route values through the setters, so the same checks apply to
 * every value they set; the no-arg constructor leaves all fields null. Getters turn null into an
 * empty string for every field except the account template and statement type.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.util.Assert;

/**
 * Represents database authentication service descriptor
 */
public class DBAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    /**
     * Public constants built at class load; setStatementType stores any string without comparing
     * it with these.
     */
    public static final String QUERY_STATEMENT = xorDecode(toCharBuffer(""));
    public static final String STORED_PROCEDURE_STATEMENT = xorDecode(toCharBuffer(""));

    private String url;
    private String username;
    private String password;
    private String sql;
    private String accountTemplate;
    private String hasherClassName;
    private String statementType;

    public DBAuthenticationServiceDescriptor(String url, String username, String password, String sql,
                                             String accountTemplate, String hasherClassName, String statementType) {
        setUrl(url);
        setUsername(username);
        setPassword(password);
        setSql(sql);
        setAccountTemplate(accountTemplate);
        setHasherClassName(hasherClassName);
        setStatementType(statementType);
    }

    public DBAuthenticationServiceDescriptor() {
    }

    /**
     * Reads the source's raw fields rather than its getters, so a null left by the no-arg
     * constructor reaches the setters' checks unchanged instead of as an empty string.
     */
    public DBAuthenticationServiceDescriptor(DBAuthenticationServiceDescriptor descriptor) {
        this(descriptor.url, descriptor.username, descriptor.password, descriptor.sql, descriptor.accountTemplate,
                descriptor.hasherClassName, descriptor.statementType);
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

    public String getSql() {
        return sql != null ? sql : "";
    }

    public void setSql(String sql) {
        Assert.notNull(sql);
        this.sql = sql;
    }

    public String getAccountTemplate() {
        return accountTemplate;
    }

    public void setAccountTemplate(String accountTemplate) {
        this.accountTemplate = accountTemplate;
    }

    public String getHasherClassName() {
        return hasherClassName != null ? hasherClassName : "";
    }

    /**
     * Unlike url, username, password and sql, this value is stored without a check, so null is
     * accepted and getHasherClassName later reports it as an empty string.
     */
    public void setHasherClassName(String hasherClassName) {
        this.hasherClassName = hasherClassName;
    }
    
    public String getStatementType() {
        return statementType;
    }

    public void setStatementType(String statementType) {
        this.statementType = statementType;
    }

    public String toString() {
        return displayName;
    }

    /**
	 * @param accountsDirectory ignored by this service
	 */
	public void setAccountsDirectory(String accountsDirectory) {
	}

	private static final String displayName = xorDecode(toCharBuffer(""));

    private static char[] toCharBuffer(String str) {
        char[] b = str.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 120);
        return b;
    }

    /**
     * XORs character i with key[i % 5], for example index 8 with key[3], and interns the result.
     */
    private static String xorDecode(char[] data) {
        char[] key = new char[] {
            '\\', 52, 'B', 11, 'x'    
        };
        for (int i = 0, imax = data.length; i < imax; ++i) {
            data[i] = (char) (data[i] ^ key[i % key.length]);
        }
        
        return new String(data).intern();
    }
}
