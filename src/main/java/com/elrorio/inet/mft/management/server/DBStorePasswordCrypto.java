package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

/**
 * This mapper encrypts and decrypts the password of the database store service descriptor.
 */
class DBStorePasswordCrypto implements ServiceDescriptorMapper {

  /**
   * Encrypts the password into the copy of the given descriptor.
   *
   * @param descriptor the source descriptor.
   * @return the copy of the source descriptor with the encrypted password.
   */
  public ServiceDescriptor convertRequest(ServiceDescriptor descriptor) {
    DBStoreServiceDescriptor clone = new DBStoreServiceDescriptor((DBStoreServiceDescriptor)descriptor);
    clone.setPassword(DomainDescriptorStore.getCrypter().encrypt(clone.getPassword()));
    return clone;
  }

  /**
   * Decrypts the password into the copy of the given descriptor.
   *
   * @param descriptor the source descriptor.
   * @return the copy of the source descriptor with the decrypted password.
   */
  public ServiceDescriptor convertResponse(ServiceDescriptor descriptor) {
    DBStoreServiceDescriptor clone = new DBStoreServiceDescriptor((DBStoreServiceDescriptor)descriptor);
    clone.setPassword(DomainDescriptorStore.getCrypter().decrypt(clone.getPassword()));
    return clone;
  }

}
