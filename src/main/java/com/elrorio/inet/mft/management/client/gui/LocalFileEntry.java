/*
 * Adapts a VirtualLocalFileDescriptor to RemoteResourceInfo. The name, host and port slots carry
 * the virtual path, the real path and the formatted access permissions, using one formatter shared
 * by all instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.Assert;

class LocalFileEntry implements RemoteResourceInfo {
    private static final AccessPermissionsCodec permissionFormatter = new AccessPermissionsCodec();
    private final VirtualLocalFileDescriptor descriptor;

    public LocalFileEntry(VirtualLocalFileDescriptor virtualLocalFileDescriptor) {
        Assert.notNull(virtualLocalFileDescriptor);
        this.descriptor = virtualLocalFileDescriptor;
    }

    public String getName() {
        String path = this.descriptor.getPath();
        // Ensures a trailing slash: "/data" becomes "/data/", while "/data/" is left as it is.
        return path.endsWith("/") ? path : path + "/";
    }

    public String getHost() {
        return this.descriptor.getRealPath();
    }

    public String getPort() {
        // The port slot shows the descriptor's access permissions, formatted as text by the shared
        // codec.
        return permissionFormatter.format(this.descriptor.getAccessPermissions());
    }

    public VirtualFileDescriptor getDescriptor() {
        return this.descriptor;
    }
}
