package com.elrorio.inet.client;

import com.elrorio.ClientException;
import com.elrorio.inet.mime.HeaderException;

/**
 * Stand-in for the client of the licence server that the server's LicenseChecker asks: no
 * licence server can be had here, so every request is refused.
 */
public class Client {

    /** The licence server's answer. */
    public interface Reply {
        String getContent() throws HeaderException;
    }

    public Reply request(String query) throws ClientException, HeaderException {
        throw new ClientException(query);
    }
}
