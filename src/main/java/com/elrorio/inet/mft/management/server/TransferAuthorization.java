package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.StreamPair;
import com.elrorio.util.Assert;

/**
 * A compression method that the SFTP service offers, and whether it is on by default.
 */
final class TransferAuthorization implements EnabledCheck {

    private final StreamPair compression;
    private final boolean enabled;

    public TransferAuthorization(StreamPair compression, boolean enabled) {
        Assert.notNull(compression);
        this.compression = compression;
        this.enabled = enabled;
    }

    public StreamPair getCompression() {
        return compression;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
