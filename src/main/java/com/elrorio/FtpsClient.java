package com.elrorio;

/**
 * File transfer client over FTP on an implicitly secured (TLS) connection.
 */
public class FtpsClient extends DigestSession {

    public FtpsClient(String host, String username, String password) {
        this(host, username, password, 990);
    }

    public FtpsClient(String host, String username, String password, int port) {
        super(host, username, password, port);
        client.setSessionFactory(com.elrorio.inet.client.FtpClient.SECURE_TRANSFER_FACTORY);
    }
}
