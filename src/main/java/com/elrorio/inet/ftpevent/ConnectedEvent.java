/*
 * Immutable event holding the host an SftpClient connected to; dispatch routes it to
 * FtpListener.connected so a listener learns which host is now open.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;

public final class ConnectedEvent extends FtpEvent {
    private final String host;

    public ConnectedEvent(SftpClient source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }
    @Override
    public void dispatch(FtpListener listener) {
        listener.connected(this);
    }
}
