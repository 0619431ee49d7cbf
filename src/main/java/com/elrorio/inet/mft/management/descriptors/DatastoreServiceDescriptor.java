/*
 * Marker type grouping datastore service descriptors under ServiceDescriptor; it declares no
 * members of its own.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface DatastoreServiceDescriptor extends ServiceDescriptor {
}
