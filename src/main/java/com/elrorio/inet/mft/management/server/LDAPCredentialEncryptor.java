/*
 * Encrypts the password of an LDAP authentication descriptor for requests and decrypts it for
 * responses, using the domain store's crypter. Both directions work on a copy made by the copy
 * constructor, and no other field is changed.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

class LDAPCredentialEncryptor implements ServiceDescriptorMapper {

    public ServiceDescriptor convertRequest(ServiceDescriptor serviceDescriptor) {
        // The cast throws ClassCastException for any other descriptor type.
        LDAPAuthenticationServiceDescriptor ldapDescriptor = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor)serviceDescriptor);
        ldapDescriptor.setPassword(DomainDescriptorStore.getCrypter().encrypt(ldapDescriptor.getPassword()));
        return ldapDescriptor;
    }

    public ServiceDescriptor convertResponse(ServiceDescriptor serviceDescriptor) {
        LDAPAuthenticationServiceDescriptor ldapDescriptor = new LDAPAuthenticationServiceDescriptor((LDAPAuthenticationServiceDescriptor)serviceDescriptor);
        ldapDescriptor.setPassword(DomainDescriptorStore.getCrypter().decrypt(ldapDescriptor.getPassword()));
        return ldapDescriptor;
    }
}
