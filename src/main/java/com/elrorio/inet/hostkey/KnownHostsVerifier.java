/*
 * Checks a host key by fingerprinting it and looking the fingerprint up in a private clone of a
 * KnownHosts list. A stored match passes. An unknown fingerprint passes only when allowUnknown is
 * set and the list's listener, if any, accepts it. In that case it is stored, so later checks find
 * it.
 */
package com.elrorio.inet.hostkey;

import com.elrorio.util.Assert;

import java.net.InetAddress;

public class KnownHostsVerifier implements HostKeyVerifier {
    private static final Fingerprinter fingerprinter = new DigestFingerprinter();

    private KnownHosts knownHosts;
    private boolean allowUnknown;

    public KnownHostsVerifier(KnownHosts knownHosts, boolean allowUnknown) {
        Assert.notNull(knownHosts);
        this.knownHosts = (KnownHosts) knownHosts.clone();
        this.allowUnknown = allowUnknown;
    }

    public KnownHosts copyKnownHosts() {
        return (KnownHosts) knownHosts.clone();
    }

    public boolean isAllowUnknown() {
        return allowUnknown;
    }

    public boolean verify(InetAddress host, byte[] hostKey) {
        Assert.notNull(host);
        Assert.notNull(hostKey);

        String fingerprint = fingerprinter.fingerprint(hostKey);

        if (knownHosts.containsKey(host, fingerprint)) {
            return true;
        }

        // A new fingerprint for a host that already has other keys is handled the same way: added
        // when allowed, not rejected.
        return allowUnknown ? knownHosts.addKey(host, fingerprint) : false;
    }
}
