/*
 * Contract for turning a host's raw key bytes into the fingerprint string that KnownHostsVerifier
 * compares.
 */
package com.elrorio.inet.hostkey;

public interface Fingerprinter {
    String fingerprint(byte[] hostKey);
}
