/*
 * Exposes a CustomAuthenticationServiceDescriptor as an authentication provider and receiver,
 * keeping all state in that one descriptor. The setters write class names or template paths into
 * it, and the getters rebuild live objects from it on every call. An Authentication is recreated
 * by reflection from its class name, and an account provider is recreated from the stored
 * template.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.Authentication;
import com.elrorio.inet.mft.authentication.AuthenticationProvider;
import com.elrorio.inet.mft.authentication.AuthenticationReceiver;
import com.elrorio.inet.mft.common.AccountProvider;
import com.elrorio.inet.mft.common.FilteringAccountProvider;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

final class CustomAuthenticationAdapter implements AuthenticationProvider, AuthenticationReceiver {

    /**
     * Holds all state for the adapter: the setters write into it and the getters read from it. It
     * is non-null when built through fromDescriptor, and freshly constructed when built through
     * createDefault.
     */
    private final CustomAuthenticationServiceDescriptor descriptor;

    /**
     * Rejects a null descriptor up front, so the getters never have to deal with a missing
     * descriptor. The descriptor is kept as passed, so later setter calls also change the caller's
     * object.
     */
    public static CustomAuthenticationAdapter fromDescriptor(CustomAuthenticationServiceDescriptor descriptor) {
        Assert.notNull(descriptor);
        return new CustomAuthenticationAdapter(descriptor);
    }

    /**
     * Wraps a newly constructed descriptor, so every value starts out as
     * CustomAuthenticationServiceDescriptor's no-argument constructor sets it.
     */
    public static CustomAuthenticationAdapter createDefault() {
        return new CustomAuthenticationAdapter(new CustomAuthenticationServiceDescriptor());
    }

    private CustomAuthenticationAdapter(CustomAuthenticationServiceDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public CustomAuthenticationServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Returns a new instance on every call. The instance is built through the no-argument
     * constructor of the class named in the descriptor. Any failure, such as a null or unknown
     * name, a constructor that throws, or a class that is not an Authentication, is rethrown
     * wrapped in RuntimeException.
     */
    public Authentication getAuthentication() {
        try {
            return (Authentication) Class.forName(descriptor.getAuthenticationClassName()).newInstance();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    public void setAuthentication(Authentication authentication) {
        // Only the class name is stored, so any state held by the passed instance is lost. A null
        // argument throws NullPointerException.
        descriptor.setAuthenticationClassName(authentication.getClass().getName());
    }

    public AccountProvider getAccount() {
        // Yields null when StringTools.isValidString rejects the template; otherwise it builds a
        // new FilteringAccountProvider around that template.
        return StringTools.isValidString(descriptor.getAccountTemplate()) ? new FilteringAccountProvider(descriptor.getAccountTemplate()) : null;
    }

    public void setAccount(AccountProvider accountProvider) {
        // A FilteringAccountProvider has its root path stored as the template. The method then
        // returns early unless AbstractServiceHandler.shortCircuit is set, in which case it falls
        // through and clears the template. Null and any other provider type clear the template.
        if (accountProvider instanceof FilteringAccountProvider) {
            descriptor.setAccountTemplate(((FilteringAccountProvider) accountProvider).getRootPath());
            if (!AbstractServiceHandler.shortCircuit) {
                return;
            }
        }
        descriptor.setAccountTemplate(null);
    }
}
