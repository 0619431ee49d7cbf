package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.AccountReader;
import com.elrorio.inet.mft.authentication.AccountWriter;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.mft.common.FilteringAccountProvider;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Maps the account reader and writer properties onto fields of a database authentication
 * descriptor. Username maps to the URL, password to the username field, home directory to the
 * password field, root directory to the SQL field, and salt to the statement type. The account
 * provider is stored as a template string, and the hasher is stored as a class name. Each getter
 * reads the descriptor live, so changes made through the descriptor are seen immediately.
 */
final class DbAuthenticationServiceAdapter implements AccountReader, AccountWriter {

    private final DBAuthenticationServiceDescriptor descriptor;

    public static DbAuthenticationServiceAdapter create(DBAuthenticationServiceDescriptor serviceDescriptor) {
        Assert.notNull(serviceDescriptor);
        return new DbAuthenticationServiceAdapter(serviceDescriptor);
    }

    /**
     * Starts from an empty descriptor, with no null checks needed.
     */
    public static DbAuthenticationServiceAdapter createDefault() {
        return new DbAuthenticationServiceAdapter(new DBAuthenticationServiceDescriptor());
    }

    private DbAuthenticationServiceAdapter(DBAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public DBAuthenticationServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getUsername() {
        return descriptor.getUrl();
    }

    public void setUsername(String username) {
        descriptor.setUrl(username);
    }

    public String getPassword() {
        return descriptor.getUsername();
    }

    public void setPassword(String password) {
        descriptor.setUsername(password);
    }

    public String getHomeDirectory() {
        return descriptor.getPassword();
    }

    public void setHomeDirectory(String homeDirectory) {
        descriptor.setPassword(homeDirectory);
    }

    public String getRootDirectory() {
        return descriptor.getSql();
    }

    public void setRootDirectory(String value) {
        descriptor.setSql(value);
    }

    /**
     * Builds a new FilteringAccountProvider from the stored template on each call. It returns null
     * when the template is not a valid string.
     */
    public AccountProvider getAccount() {
        return StringTools.isValidString(descriptor.getAccountTemplate()) ? new FilteringAccountProvider(descriptor.getAccountTemplate()) : null;
    }

    /**
     * Only a FilteringAccountProvider keeps its root path. Any other provider, or null, clears the
     * template, so getAccount then returns null.
     */
    public void setAccount(AccountProvider newValue) {
        if (newValue instanceof FilteringAccountProvider) {
            descriptor.setAccountTemplate(((FilteringAccountProvider)newValue).getRootPath());
        } else {
            descriptor.setAccountTemplate(null);
        }
    }

    /**
     * Instantiates the stored class by name through its no-argument constructor on every call. A
     * missing name returns null. Any failure to load, create or cast is rethrown unchecked.
     */
    public Hasher getHasher() {
        String hasherClassName = descriptor.getHasherClassName();
        if (!StringTools.isValidString(hasherClassName)) {
            return null;
        }
        try {
            return (Hasher)Class.forName(hasherClassName).newInstance();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public void setHasher(Hasher newValue) {
        // Keeps only the class name, so state held by the given hasher instance is not stored. A
        // null hasher stores the empty string.
        descriptor.setHasherClassName(newValue != null ? newValue.getClass().getName() : "");
    }

    public String getSalt() {
        return descriptor.getStatementType();
    }

    public void setSalt(String newValue) {
        descriptor.setStatementType(newValue);
    }
}
