/*
 * Adds no members to ServiceDescriptor; the SFTP and WebDAV descriptors implement it.
 */
package com.elrorio.inet.mft.management.descriptors;

public interface TransportServiceDescriptor extends ServiceDescriptor {
}
