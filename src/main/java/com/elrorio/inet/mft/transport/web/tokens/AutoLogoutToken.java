package com.elrorio.inet.mft.transport.web.tokens;

/**
 * Session token with the auto logout timeout of the web UI and the time left to cancel it.
 */
public class AutoLogoutToken implements Token {
    private long timeout;
    private long cancelTimeout;

    public AutoLogoutToken(long timeout, long cancelTimeout) {
        this.timeout = timeout;
        this.cancelTimeout = cancelTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
