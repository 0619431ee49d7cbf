package com.elrorio.inet.mft.management.descriptors;

/**
 * Interface all specific service configurations should implement.
 */
public interface Configuration {
}
