package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.resources.ResourceDescriptor;

/**
 * The columns that the resource table shows for a resource descriptor.
 */
public interface ResourceDescriptorView {
    String getName();

    String getHost();

    String getPort();

    String getType();

    String getUsername();

    String getPassiveText();

    ResourceDescriptor getDescriptor();
}
