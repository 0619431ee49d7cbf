package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * Encrypts the password of the database authentication service in the saved domain descriptors.
 */
class DatabaseCredentialsMapper implements ServiceDescriptorMapper {

    public ServiceDescriptor convertRequest(ServiceDescriptor src) {
        DBAuthenticationServiceDescriptor dst = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) src);
        dst.setPassword(DomainDescriptorStore.getCrypter().encrypt(dst.getPassword()));
        return dst;
    }

    public ServiceDescriptor convertResponse(ServiceDescriptor src) {
        DBAuthenticationServiceDescriptor dst = new DBAuthenticationServiceDescriptor((DBAuthenticationServiceDescriptor) src);
        dst.setPassword(DomainDescriptorStore.getCrypter().decrypt(dst.getPassword()));
        return dst;
    }
}
