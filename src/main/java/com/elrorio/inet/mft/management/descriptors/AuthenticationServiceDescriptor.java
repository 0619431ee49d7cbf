package com.elrorio.inet.mft.management.descriptors;

/**
 * Interface all specific authentication service descriptors should implement.
 */
public interface AuthenticationServiceDescriptor extends ServiceDescriptor {
}
