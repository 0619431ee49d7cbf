/*
 * Immutable event holding the host an SftpClient disconnected from; dispatch routes it to
 * FtpListener.disconnected so a listener can match it to the earlier connected event.
 */
package com.elrorio.inet.ftpevent;

import com.elrorio.inet.session.SftpClient;

public final class DisconnectedEvent extends FtpEvent {
    private final String host;

    public DisconnectedEvent(SftpClient source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    @Override
    public void dispatch(FtpListener listener) {
        listener.disconnected(this);
    }
}
