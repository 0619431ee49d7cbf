/*
 * Reports that an ScpClient session disconnected from a host and port. dispatch routes it to
 * TransferListener.disconnected, mirroring ConnectedEvent.
 */
package com.elrorio.inet.transfer2;

import com.elrorio.inet.transfer.ScpClient;
import com.elrorio.util.Assert;

public final class DisconnectedEvent extends SessionEvent {
    
    private String host;
    private int port;

    public DisconnectedEvent(ScpClient protocol, String host, int port) {
        super(protocol);
        // Only the host is checked; the port takes any int, including negative values.
        Assert.isValidString(host);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void dispatch(TransferListener listener) {
        listener.disconnected(this);
    }
}
