/*
 * Contract for a pool that hands out a resource for a descriptor, takes one back, and clears its
 * contents.
 */
package com.elrorio.util.resources;

public interface ResourcePool {

    Resource allocateResource(ResourceDescriptor descriptor) throws ResourceException;

    void releaseResource(Resource resource);

    void clear();
}
