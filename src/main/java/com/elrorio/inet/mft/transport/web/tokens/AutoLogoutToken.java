package com.elrorio.inet.mft.transport.web.tokens;

/**
 * Session token that marks a web UI session as one that logs out on its own.
 */
public class AutoLogoutToken implements Token {

    public AutoLogoutToken(long timeout, long cancelTimeout) {
    }
}
