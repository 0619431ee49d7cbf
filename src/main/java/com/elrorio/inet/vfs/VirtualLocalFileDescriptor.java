/*
 * Descriptor that pairs a virtual path with a local realPath and a createIfNotExists flag. Unlike
 * the base class, equality and hash use realPath. Two descriptors with different virtual paths
 * that map to the same real path are therefore equal. getName returns the virtual path.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Virtual local file descriptor.
 *
 */
public final class VirtualLocalFileDescriptor extends VirtualFileDescriptor {
	private String realPath;
	private boolean createIfNotExists;


	/**
	 * createIfNotExists starts true; path, permissions and realPath stay null until their setters
	 * run.
	 */
	public VirtualLocalFileDescriptor() {
		this.createIfNotExists = true;
	}


	/**
	 * Permissions are shared with the source through the base copy constructor.
	 */
	public VirtualLocalFileDescriptor(VirtualLocalFileDescriptor descriptor) {
		super(descriptor);
		this.realPath = descriptor.realPath;
		this.createIfNotExists = descriptor.createIfNotExists;
	}


	/**
	 * Each setter rejects null, so the path, permissions and realPath must all be non-null.
	 */
	public VirtualLocalFileDescriptor(String virtualPath,
		AccessPermissions accessPermissions, String realPath,
		boolean createIfNotExists) {

		super();
		this.setPath(virtualPath);
		this.setAccessPermissions(accessPermissions);
		this.setRealPath(realPath);
		this.setCreateIfNotExists(createIfNotExists);
	}


	public String getRealPath() {
		return this.realPath;
	}


	public void setRealPath(String realPath) {
		Assert.notNull(realPath);
		this.realPath = realPath;
	}


	public String getName() {
		return this.getPath();
	}


	public boolean getCreateIfNotExists() {
		return this.createIfNotExists;
	}


	public void setCreateIfNotExists(boolean value) {
		this.createIfNotExists = value;
	}


	public boolean equals(Object obj) {

		if (this == obj) {
			return true;

		} else if (obj != null && this.getClass() == obj.getClass()) {
			final VirtualLocalFileDescriptor f;

			f = (VirtualLocalFileDescriptor)obj;
			return this.realPath.equals(f.realPath);

		} else {
			return false;
		}
	}


	public int hashCode() {
		return this.realPath.hashCode();
	}
}
