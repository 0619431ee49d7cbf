/*
 * Read-only view of a remote resource: its name, host, port as text, and its
 * VirtualFileDescriptor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;

public interface RemoteResourceInfo {
    public String getName();

    public String getHost();

    public String getPort();

    public VirtualFileDescriptor getDescriptor();
}
