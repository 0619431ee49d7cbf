package com.elrorio;

/**
 * File transfer client over FTP that secures the connection with explicit TLS.
 */
public class DigestSession extends FtpClient {

    public DigestSession(String host, String username, String password) {
        this(host, username, password, 21);
    }

    public DigestSession(String host, String username, String password, int port) {
        super(host, username, password, port);
        client.setSessionFactory(com.elrorio.inet.client.FtpClient.EXPLICIT_SESSION_FACTORY);
    }
}
