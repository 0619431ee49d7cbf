/*
 * Converts resource service descriptors between two password forms using the crypter from
 * DomainDescriptorStore. convertRequest encrypts and convertResponse decrypts the password of each
 * FTP and SFTP resource. The outer descriptor is copy-constructed, and each matching resource is
 * copied before its password is set. The copy is then written into the array returned by the new
 * descriptor. Other resource types are left in place, and any failure propagates unchanged.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourcePasswordTransformer implements ServiceDescriptorMapper {

    public ServiceDescriptor convertRequest(ServiceDescriptor descriptor) {
        try {
            // A descriptor that is not a ResourceServiceDescriptor fails here with
            // ClassCastException, which is rethrown as is.
            ResourceServiceDescriptor converted = new ResourceServiceDescriptor((ResourceServiceDescriptor) descriptor);
            ResourceDescriptor[] descriptors = converted.getDescriptors();
            for (int i = 0; i < descriptors.length; i++) {
                ResourceDescriptor current = descriptors[i];
                if (current instanceof FtpResourceDescriptor) {
                    FtpResourceDescriptor ftpResource = new FtpResourceDescriptor((FtpResourceDescriptor) current);
                    // The password is set on the new copy, so the current resource object is not
                    // modified.
                    ftpResource.setPassword(DomainDescriptorStore.getCrypter().encrypt(ftpResource.getPassword()));
                    descriptors[i] = ftpResource;
                } else if (current instanceof SftpResourceDescriptor) {
                    SftpResourceDescriptor sftpResource = new SftpResourceDescriptor((SftpResourceDescriptor) current);
                    sftpResource.setPassword(DomainDescriptorStore.getCrypter().encrypt(sftpResource.getPassword()));
                    descriptors[i] = sftpResource;
                }
            }
            return converted;
        } catch (Throwable e) {
            // rethrow lets checked exceptions from the crypter pass through without being wrapped.
            throw rethrow(e);
        }
    }

    public ServiceDescriptor convertResponse(ServiceDescriptor descriptor) {
        try {
            // This follows the same walk as convertRequest, but decrypts each FTP and SFTP
            // password instead of encrypting it.
            ResourceServiceDescriptor converted = new ResourceServiceDescriptor((ResourceServiceDescriptor) descriptor);
            ResourceDescriptor[] descriptors = converted.getDescriptors();
            for (int i = 0; i < descriptors.length; i++) {
                ResourceDescriptor current = descriptors[i];
                if (current instanceof FtpResourceDescriptor) {
                    FtpResourceDescriptor ftpResource = new FtpResourceDescriptor((FtpResourceDescriptor) current);
                    ftpResource.setPassword(DomainDescriptorStore.getCrypter().decrypt(ftpResource.getPassword()));
                    descriptors[i] = ftpResource;
                } else if (current instanceof SftpResourceDescriptor) {
                    SftpResourceDescriptor sftpResource = new SftpResourceDescriptor((SftpResourceDescriptor) current);
                    sftpResource.setPassword(DomainDescriptorStore.getCrypter().decrypt(sftpResource.getPassword()));
                    descriptors[i] = sftpResource;
                }
            }
            return converted;
        } catch (Throwable e) {
            // Like convertRequest, this rethrows any failure unwrapped.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
