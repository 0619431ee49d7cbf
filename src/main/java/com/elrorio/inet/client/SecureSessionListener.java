package com.elrorio.inet.client;

import javax.net.ssl.SSLSession;

/**
 * SSL session listener.
 */
public interface SecureSessionListener {

    /**
     * Associate provided connection session with listener
     *
     * @param session connection session
     */
    public abstract void setSession(SSLSession session);

    /**
     * Check if listener is on secure channel.
     *
     * @return <tt>true</tt> if listener is attached to secure channel
     */
    public abstract boolean isSecure();
}
