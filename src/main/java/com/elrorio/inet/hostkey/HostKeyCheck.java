package com.elrorio.inet.hostkey;

import java.net.InetAddress;

/**
 * Asks a {@link HostKeyListener} whether a host key not yet known may be added.
 */
public class HostKeyCheck {

    private final String key;
    private boolean accepted;

    public HostKeyCheck(InetAddress address, String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
