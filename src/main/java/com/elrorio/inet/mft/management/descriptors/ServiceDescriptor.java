package com.elrorio.inet.mft.management.descriptors;

/**
 * Marker interface for service descriptors.
 */
public interface ServiceDescriptor {
    
}
