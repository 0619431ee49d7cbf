package com.elrorio.inet.mft.resources;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;

/**
 * Virtual remote file descriptor: a virtual path mapped onto the remote resource of the given name.
 */
public final class VirtualRemoteFileDescriptor extends VirtualFileDescriptor {
	private String name;

	public VirtualRemoteFileDescriptor() {
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		Assert.notNull(name);
		this.name = name;
	}
}
