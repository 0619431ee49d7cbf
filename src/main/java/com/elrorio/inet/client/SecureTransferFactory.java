package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

/**
 * Session factory for <tt>FtpClient2</tt> sessions.
 */
class SecureTransferFactory extends DefaultSessionFactory {

    private static final String errorMessage =
        decryptString(decryptChars(""));

    /**
     * Dummy constructor.
     */
    private SecureTransferFactory() {
        super(null);
    }

    SecureTransferFactory(ConstructorMarker marker) {
        this();
    }

    /**
     * Configure specified session.
     *
     * @param session SECURE session
     * @param name session name
     * @param host FTP server's host
     * @param port FTP server's port
     * @throws FtpException on error
     */
    public void configure(FtpClient2 session, String name, String host, String port) throws FtpException {
        boolean secureSessionDuck = (session.getSessionValidator() != null)
            ? session.getSessionValidator().isSecure() : true;
        if (secureSessionDuck) {
            super.configure(session, name, host, port);
            try {
                session.allocate(0);
                // best effort, errors are ignored
                session.setProtectionLevel('P');
            } catch (FtpException e) {
            }
        } else {
            throw new FtpException(errorMessage);
        }
    }

    /**
     * Connect specified session.
     *
     * @param client FTP client that is bound to the session
     * @param params connection parameters (host, port, etc. )
     * @param context SSL context
     * @param cipherSuites allowed cipher suites
     * @param logger session logger
     * @return secure session
     * @throws FtpException on error
     */
    public FtpClient2 connect(
        FtpClient client,
        ConnectionParameters params,
        SSLContext context,
        String[] cipherSuites, Logger logger
    ) throws FtpException {
        FtpClient2 session =
            FtpClient2.connectImplicit(client, params, context, cipherSuites, logger);

        session.setIpv6Mode(client.isAutoLogin());
        return session;
    }

    // strings are stored XOR-masked
    private static char[] decryptChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
