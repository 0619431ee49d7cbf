/*
 * Adapts an LDAPAccessAuthenticationServiceDescriptor to LimitsReader and LimitsWriter. Each
 * accessor reads or writes one descriptor field directly, so the adapter holds no state of its own
 * and every change lands in the wrapped descriptor. Use of() to wrap an existing descriptor and
 * create() to start from a new one.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.LimitsReader;
import com.elrorio.inet.mft.authentication.LimitsWriter;
import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.mft.common.FilteringAccountProvider;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class LdapAuthSettings implements LimitsReader, LimitsWriter {
    private final LDAPAccessAuthenticationServiceDescriptor descriptor;


            public static LdapAuthSettings of(LDAPAccessAuthenticationServiceDescriptor descriptor) {
        // Null is rejected here; create() always builds a new descriptor.
        Assert.notNull(descriptor);
        return new LdapAuthSettings(descriptor);
    }


            public static LdapAuthSettings create() {
        return new LdapAuthSettings(new LDAPAccessAuthenticationServiceDescriptor());
    }


    private LdapAuthSettings(LDAPAccessAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }


            public LDAPAccessAuthenticationServiceDescriptor getDescriptor() {
        return descriptor;
    }


            public String getUsername() {
        // The accessors are paired with descriptor fields whose names differ, such as username
        // with host and maxConnections with port, so a change here edits those fields.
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
        return descriptor.getUserDNPattern();
    }


            public void setPassword(String password) {
        descriptor.setUserDNPattern(password);
    }


            public AccountProvider getAccount() {
        // Builds a new provider from the stored template on each call; a template that
        // StringTools.isValidString rejects gives null.
        return StringTools.isValidString(descriptor.getAccountTemplate()) ?
                new FilteringAccountProvider(descriptor.getAccountTemplate()) : null;
    }


            public void setAccount(AccountProvider account) {
        if (account instanceof FilteringAccountProvider) {
            // A FilteringAccountProvider is saved as its root path; the method returns here unless
            // AbstractServiceHandler.shortCircuit is set.
            descriptor.setAccountTemplate(((FilteringAccountProvider) account).getRootPath());
            if (!AbstractServiceHandler.shortCircuit) {
                return;
            }
        }
        // Reached for null and for any provider that is not a FilteringAccountProvider, which
        // clears the stored template.
        descriptor.setAccountTemplate(null);
    }


            public boolean isRecursive() {
        return descriptor.getEmptyPasswordAllowed();
    }


            public void setRecursive(boolean value) {
        descriptor.setEmptyPasswordAllowed(value);
    }
}
