package com.elrorio;

/**
 * A site that a synchronization transfers to or from.
 */
public class RemoteSite extends ConnectionProfile {

    public RemoteSite(String host, String username, String password) {
        super(host, username, password);
    }
}
