package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.ExtendedAccountReader;
import com.elrorio.inet.mft.authentication.ExtendedAccountWriter;
import com.elrorio.inet.mft.authentication.Hasher;
import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.mft.common.FilteringAccountProvider;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Adapter between the LDAP authentication service descriptor and the settings that the LDAP
 * authenticator reads and writes.
 */
final class LdapServiceAdapter implements ExtendedAccountReader, ExtendedAccountWriter {

    private final LDAPAuthenticationServiceDescriptor descriptor;

    public static LdapServiceAdapter of(LDAPAuthenticationServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        return new LdapServiceAdapter(descriptor);
    }

    public static LdapServiceAdapter empty() {
        return new LdapServiceAdapter(new LDAPAuthenticationServiceDescriptor());
    }

    private LdapServiceAdapter(LDAPAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public LDAPAuthenticationServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getUsername() {
        return descriptor.getHost();
    }

    public void setUsername(String username) {
        descriptor.setHost(username);
    }

    public int getMaxConnections() {
        return descriptor.getPort();
    }

    public void setMaxConnections(int maxConnections) {
        descriptor.setPort(maxConnections);
    }

    public boolean isEnabled() {
        return descriptor.getUseSsl();
    }

    public void setEnabled(boolean enabled) {
        descriptor.setUseSsl(enabled);
    }

    public String getPassword() {
        return descriptor.getUserDN();
    }

    public void setPassword(String password) {
        descriptor.setUserDN(password);
    }

    public String getHomeDirectory() {
        return descriptor.getPassword();
    }

    public void setHomeDirectory(String homeDirectory) {
        descriptor.setPassword(homeDirectory);
    }

    public String getRootDirectory() {
        return descriptor.getBaseDN();
    }

    public void setRootDirectory(String rootDirectory) {
        descriptor.setBaseDN(rootDirectory);
    }

    public String getSalt() {
        return descriptor.getFilter();
    }

    public void setSalt(String salt) {
        descriptor.setFilter(salt);
    }

    public AccountProvider getAccount() {
        return StringTools.isValidString(descriptor.getAccountTemplate()) ? new FilteringAccountProvider(descriptor.getAccountTemplate()) : null;
    }

    public void setAccount(AccountProvider account) {
        descriptor.setAccountTemplate(account instanceof FilteringAccountProvider ? ((FilteringAccountProvider) account).getRootPath() : null);
    }

    public Hasher getHasher() {
        String hasherClassName = descriptor.getHasherClassName();
        if (!StringTools.isValidString(hasherClassName)) {
            return null;
        }
        try {
            return (Hasher) Class.forName(hasherClassName).newInstance();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    public void setHasher(Hasher hasher) {
        descriptor.setHasherClassName(hasher != null ? hasher.getClass().getName() : "");
    }
}
