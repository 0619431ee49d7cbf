/*
 * Converts DB log service descriptors at the request and response boundary. An incoming request
 * gets its password encrypted, and an outgoing response gets it decrypted, both through the
 * crypter returned by DomainDescriptorStore.getCrypter(). The password is set on a new descriptor
 * built from the source rather than on the source itself. Any other descriptor type fails the cast
 * with ClassCastException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class DbLogPasswordCodec implements ServiceDescriptorMapper {

    public ServiceDescriptor convertRequest(ServiceDescriptor src) {
        DBLogServiceDescriptor dst = new DBLogServiceDescriptor((DBLogServiceDescriptor) src);
        dst.setPassword(DomainDescriptorStore.getCrypter().encrypt(dst.getPassword()));
        return dst;
    }

    public ServiceDescriptor convertResponse(ServiceDescriptor src) {
        DBLogServiceDescriptor dst = new DBLogServiceDescriptor((DBLogServiceDescriptor) src);
        dst.setPassword(DomainDescriptorStore.getCrypter().decrypt(dst.getPassword()));
        return dst;
    }
}
