package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.util.StringTools;

/**
 * Puts the address that a failover server listens on into the web and service settings that are
 * sent to it. With no address given, the settings go as they are.
 */
class HostAddressOverride {

    private final String host;

    HostAddressOverride(String host) {
        this.host = host;
    }

    public void applyHostToWeb(WebConfiguration configuration) {
        if (!StringTools.isValidString(host)) {
            return;
        }
        configuration.setHttpAddress(host);
        configuration.setHttpsAddress(host);
    }

    /**
     * Puts copies that carry the address in place of the FTP and SFTP descriptors of the array, so
     * that the descriptors of this server's own services stay as they are.
     */
    public void applyHostToAll(ServiceDescriptor[] descriptors) {
        if (!StringTools.isValidString(host)) {
            return;
        }
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i] instanceof FtpServiceDescriptor) {
                FtpServiceDescriptor source = (FtpServiceDescriptor) descriptors[i];
                FtpServiceDescriptor copy = new FtpServiceDescriptor();
                copy.setPort(source.getPort());
                copy.setType(source.getType());
                copy.setKeyAlias(source.getKeyAlias());
                descriptors[i] = copy;
            } else if (descriptors[i] instanceof SftpServiceDescriptor) {
                SftpServiceDescriptor source = (SftpServiceDescriptor) descriptors[i];
                SftpServiceDescriptor copy = new SftpServiceDescriptor();
                copy.setPort(source.getPort());
                copy.setAuthenticationType(source.getAuthenticationType());
                if (StringTools.isValidString(source.getKeyAlias())) {
                    copy.setKeyAlias(source.getKeyAlias());
                }
                descriptors[i] = copy;
            }
            applyHost(descriptors[i]);
        }
    }

    public void applyHost(ServiceDescriptor descriptor) {
        if (!StringTools.isValidString(host)) {
            return;
        }
        if (descriptor instanceof FtpServiceDescriptor) {
            ((FtpServiceDescriptor) descriptor).setHost(host);
        } else if (descriptor instanceof SftpServiceDescriptor) {
            ((SftpServiceDescriptor) descriptor).setHost(host);
        }
    }
}
