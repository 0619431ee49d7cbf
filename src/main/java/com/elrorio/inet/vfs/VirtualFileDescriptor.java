/*
 * Base for descriptors that tie a virtual path to an AccessPermissions object and to secured and
 * denied flags; subclasses add where the path leads. Two descriptors are equal only when their
 * runtime classes are identical and their paths match.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * Abstract file descriptors.
 *
 * @see VirtualLocalFileDescriptor
 * @see VirtualFileDescriptor
 */
public abstract class VirtualFileDescriptor {
	private String path;
	private AccessPermissions accessPermissions;
	private boolean secured;
	private boolean denied;


	protected VirtualFileDescriptor() {
	}


	/**
	 * Shares the AccessPermissions object with the source, so flag changes through either
	 * descriptor are seen by both.
	 */
	protected VirtualFileDescriptor(VirtualFileDescriptor descriptor) {
		this.path = descriptor.path;
		this.accessPermissions = descriptor.accessPermissions;
		this.secured = descriptor.secured;
		this.denied = descriptor.denied;
	}


	public String getPath() {
		return this.path;
	}


	public void setPath(String virtualPath) {
		Assert.notNull(virtualPath);
		this.path = virtualPath;
	}


	public AccessPermissions getAccessPermissions() {
		return this.accessPermissions;
	}


	public void setAccessPermissions(AccessPermissions accessPermissions) {
		Assert.notNull(accessPermissions);
		this.accessPermissions = accessPermissions;
	}


	public boolean isSecured() {
		return this.secured;
	}


	public void setSecured(boolean secured) {
		this.secured = secured;
	}


	public boolean isDenied() {
		return this.denied;
	}


	public void setDenied(boolean denied) {
		this.denied = denied;
	}


	/**
	 * path must be set before equals or hashCode is used. Instances of different subclasses are
	 * never equal, even when their paths match.
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;

		} else if (obj != null && this.getClass() == obj.getClass()) {
			final VirtualFileDescriptor f;

			f = (VirtualFileDescriptor)obj;
			return this.path.equals(f.path);

		} else {
			return false;
		}
	}


	public int hashCode() {
		return this.path.hashCode();
	}
}
