/*
 * Named set of virtual resources. The name is fixed at construction, and the resources array is
 * cloned on every set and get, though the descriptors inside are shared. equals, hashCode and
 * toString use only the name, compared case-sensitively.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;

/**
 * User group.
 *
 */
public final class Group {
	private String name;
	private VirtualFileDescriptor[] resources;


	/**
	 * name must be non-null, and resources too, since setResources clones the array.
	 */
	public Group(String name, VirtualFileDescriptor[] resources) {

		Assert.notNull(name);
		this.name = name;
		this.setResources(resources);
	}


	/**
	 * The copy gets its own resources array but shares the descriptors.
	 */
	public Group(Group group) throws CloneNotSupportedException {
		this.name = group.name;
		this.resources = (VirtualFileDescriptor[])group.resources.clone();
	}


	public String getName() {
		return this.name;
	}


	public VirtualFileDescriptor[] getResources() {
		return (VirtualFileDescriptor[])this.resources.clone();
	}


	public void setResources(VirtualFileDescriptor[] resources) {
		this.resources = (VirtualFileDescriptor[])resources.clone();
	}


	public boolean equals(Object obj) {

		if (this == obj) {
			return true;

		} else if (obj != null && this.getClass().equals(obj.getClass())) {
			final Group group;

			group = (Group)obj;
			return this.name.equals(group.name);

		} else {
			return false;
		}
	}


	public int hashCode() {
		return this.name.hashCode();
	}

	public String toString() {
		return this.name;
	}

    static Class cachedClass;
	static Class classForName(String cname) {

		try {
			return Class.forName(cname);
	    } catch (ClassNotFoundException cnfe) {
	    	throw (NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(cnfe);
	    }
	}

}
