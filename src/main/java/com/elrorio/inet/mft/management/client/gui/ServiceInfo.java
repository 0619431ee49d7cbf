/*
 * Read-only description of a service: name, host, label, version, its ServiceDescriptor, and
 * support checks by resource name or by name and version.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

public interface ServiceInfo {
    String getName();

    String getHost();

    String getLabel();

    String getVersion();

    ServiceDescriptor getServiceDescriptor();

    boolean isSupported(String resourceName);

    boolean isSupportedOn(String name, int version);

}
