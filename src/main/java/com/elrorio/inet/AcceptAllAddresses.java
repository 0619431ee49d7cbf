/*
 * Host-key check that accepts every address and key: verify only rejects null arguments through
 * Assert, then returns true.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.HostKeyVerifier;
import com.elrorio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Simple {@link HostKeyVerifier} implementation that always
 * returns <code>true</code>.
 */
public class AcceptAllAddresses implements HostKeyVerifier, Serializable {

    public boolean verify(InetAddress ip, byte[] hostkey) {
        Assert.notNull(ip);
        Assert.notNull(hostkey);
        return true;
    }
}
