/*
 * Presents a VirtualRemoteFileDescriptor as RemoteResourceInfo. getName returns the path ending in
 * a slash, getHost returns the descriptor's name, and getPort returns the access permissions
 * formatted by one AccessPermissionsCodec shared across instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.VirtualRemoteFileDescriptor;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

class VirtualFileEntry implements RemoteResourceInfo
{
    private static final AccessPermissionsCodec permissionFormatter = new AccessPermissionsCodec();
    private final VirtualRemoteFileDescriptor descriptor;


    public VirtualFileEntry(VirtualRemoteFileDescriptor descriptorA)
    {
        super();

        {
            Assert.notNull(descriptorA);
            descriptor = descriptorA;
        }
    }

    //
    // RemoteResourceInfo
    //


    public String getName()
    {
        String nameA = descriptor.getPath();

        // A slash is appended only when missing: "/data" becomes "/data/", while "/data/" is
        // returned as is.
        if (!nameA.endsWith("/"))
            nameA = new StringBuffer().append(nameA).append("/").toString();

        return nameA;
    }


    public String getHost()
    {
        return descriptor.getName();
    }


    public String getPort()
    {
        // Formats the access permissions through the shared codec.
        return permissionFormatter.format(descriptor.getAccessPermissions());
    }


    public VirtualFileDescriptor getDescriptor()
    {
        return descriptor;
    }
}
