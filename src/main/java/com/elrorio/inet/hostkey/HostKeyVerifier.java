/*
 * Decides whether a host's raw key bytes are accepted for a connection.
 */
package com.elrorio.inet.hostkey;

import java.net.InetAddress;

public interface HostKeyVerifier {
    boolean verify(InetAddress host, byte[] hostKey);
}
