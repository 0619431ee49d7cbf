/*
 * Opens an SMTP session either over implicit SSL or over a plain socket that STARTTLS upgrades in
 * place, optionally through a proxy and with given key and trust stores. Setters only store
 * fields. connect() reads them to build a SslProxyConnection or SocketConnection2, wraps its
 * streams in the inherited input and output, and sends the greeting, so settings changed later
 * apply only at the next connect(). disconnect() sends the closing command and clears the streams.
 * The command strings are XOR-decoded once at class load.
 */
package com.elrorio.inet.smtp;

import com.elrorio.inet.v.SmtpException;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.inet.ssl3.SslProxyConnection;
import com.elrorio.inet.ssl3.SslUpgrade;
import com.elrorio.util.event.Event;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

/**
 * Sends mail messages using the Simple Mail Transfer Protocol (SMTP).
 */
public class SmtpClient
        extends com.elrorio.inet.v.SmtpClient {

    // instance variables -----------------------------------------------------

    private SocketConnection2 connection = null;
    /**
     * When null, SslUpgrade creates a context from any loaded stores at handshake time.
     */
    private SSLContext sslContext = null;
    /**
     * Store settings reach the connection only when both file and password are non-null; a null
     * type makes SslUpgrade use its default.
     */
    private String keyStoreFile = null;
    private String keyStorePassword = null;
    private String keyStoreType = null;
    private String trustStoreFile = null;
    private String trustStorePassword = null;
    private String trustStoreType = null;
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType = decodeString(toXorChars(""));
    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;
    /**
     * Any value other than sslMode opens a plain socket, and only starttlsMode upgrades it, so a
     * value of 2 gives an unencrypted session.
     */
    private int securityMode = sslMode;
    public static final int sslMode = 0;
    public static final int starttlsMode = 1;
    public static final int defaultSslPort = 465;
    /**
     * Shared by every instance; connect() samples it on entry and writes it back incremented only
     * when Event.counter is non-zero.
     */
    public static int sessionCount;

    private static final String commands[];

    static {
        // Index 0 names the charset for replies, 1 and 3 are greeting prefixes for the local host
        // name, 2 is sent just before the STARTTLS upgrade and 4 ends the session.
        commands = new java.lang.String[]{decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars("")),
                decodeString(toXorChars("")), decodeString(toXorChars(""))};
    }

    // constructors -----------------------------------------------------------

    /**
     * Constructs a SmtpClient which establishes connections to the specified
     * host and port upon request.
     *
     * @param host host name.
     */
    public SmtpClient(String host) {
        // Port 465 matches the default sslMode; with starttlsMode the port has to come from the
        // two-argument constructor.
        this(host, defaultSslPort);
    }

    /**
     * Constructs a SmtpClient which establishes connections to the specified
     * host and port upon request.
     *
     * @param host host name.
     * @param port port number.
     */
    public SmtpClient(String host, int port) {
        super(host);
        // The count is sampled before setPort; if it is non-zero the global Event.counter is
        // bumped, which connect() later checks.
        int count = sessionCount;
        setPort(port);
        if (count != 0) {
            Event.counter++;
        }
    }

    public void setKeyStore(String keyStoreFile, String keyStorePassword) {
        this.keyStoreFile = keyStoreFile;
        this.keyStorePassword = keyStorePassword;
    }

    public void setKeyStore(
            String keyStoreFile,
            String keyStorePassword,
            String keyStoreType) {
        this.keyStoreFile = keyStoreFile;
        this.keyStorePassword = keyStorePassword;
        this.keyStoreType = keyStoreType;
    }

    public void setSecurityMode(int securityMode) {
        this.securityMode = securityMode;
    }

    public int getSecurityMode() {
        return securityMode;
    }

    /**
     * Sets the SSL context that is used to connect to the server.
     *
     * @param sslContext the context.
     */
    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    public void setTrustStore(String trustStoreFile, String trustStorePassword) {
        this.trustStoreFile = trustStoreFile;
        this.trustStorePassword = trustStorePassword;
    }

    public void setTrustStore(
            String trustStoreFile,
            String trustStorePassword,
            String trustStoreType) {
        this.trustStoreFile = trustStoreFile;
        this.trustStorePassword = trustStorePassword;
        this.trustStoreType = trustStoreType;
    }

    /**
     * Sets credentials to be used in order to connect to the defined proxy
     * server.
     *
     * @param user     user login name.
     * @param password user password.
     */
    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    /**
     * Sets proxy server.
     *
     * @param host host name.
     * @param port port number.
     */
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /**
     * Sets proxy type.
     *
     * @param type proxy type.
     */
    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Resets all proxy settings to default.
     */
    public void reset() {
        // The casts pick the two-String overload; once proxyHost is null, connect() skips every
        // proxy setter.
        setProxyCredentials((String) null, (String) null);
        setProxy(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * Connects to host.
     *
     * @throws SmtpException if connection to host failed.
     */
    public void connect() throws SmtpException {
        int count = sessionCount;
        try {
            // The TLS handshake runs inside SslProxyConnection.connect(), so stores, proxy and
            // timeout must be set on it before that call.
            if (securityMode == sslMode) {
                connection = new SslProxyConnection(host, port, connectTimeout,
                        sslContext);
                if (proxyHost != null) {
                    connection.setProxy(proxyHost, proxyPort);
                    connection.setProxyCredentials(proxyUser, proxyPassword);
                    connection.setProxyType(proxyType);
                }
                if (trustStoreFile != null && trustStorePassword != null) {
                    ((SslProxyConnection) connection)
                            .setTrustStore(trustStoreFile, trustStorePassword, trustStoreType);
                }
                if (keyStoreFile != null && keyStorePassword != null) {
                    ((SslProxyConnection) connection)
                            .setKeyStore(keyStoreFile, keyStorePassword, keyStoreType);
                }
                // SslProxyConnection.connect() applies this to the new socket only when it is
                // positive.
                connection.setSoTimeout(readTimeout);
                ((SslProxyConnection) connection).connect();
            }
            // plain connection, used when not in SSL mode
            if (securityMode != sslMode) {
                connection = new SocketConnection2(host, port, connectTimeout);
                if (proxyHost != null) {
                    connection.setProxy(proxyHost, proxyPort);
                    connection.setProxyCredentials(proxyUser, proxyPassword);
                    connection.setProxyType(proxyType);
                }
                connection.setSoTimeout(readTimeout);
                connection.connect();
            }

            input = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), commands[0]));
            output = new BufferedOutputStream(connection.getOutputStream());
            fireConnected(host);
            readResponse();
            // A local host name that cannot be resolved throws here and fails the whole connect.
            String localHostName = InetAddress.getLocalHost().getHostName();
            // If sending the commands[3] greeting or reading its reply throws, the commands[1]
            // greeting is sent instead; a failure there reaches the outer catch.
            try {
                writeLine(output, commands[3] + localHostName);
                readResponse();
            } catch (Exception e) {
                writeLine(output, commands[1] + localHostName);
                readResponse();
            }

            // if STARTTLS, exchange keys and change output stream
            if (securityMode == starttlsMode) {
                sendCommand(commands[2]);
                // Loaded stores matter only when sslContext is null, since upgrade() uses a
                // supplied context unchanged.
                SslUpgrade sslUpgrade = new SslUpgrade(connection.getSocket(),
                        sslContext);
                if ((trustStoreFile != null) && (trustStorePassword != null)) {
                    sslUpgrade.loadTrustStore(trustStoreFile, trustStorePassword,
                            trustStoreType);
                }
                if ((keyStoreFile != null) && (keyStorePassword != null)) {
                    sslUpgrade.loadKeyStore(keyStoreFile, keyStorePassword,
                            keyStoreType);
                }
                // The old reader and stream wrap the plain socket, so both are rebuilt after the
                // TLS socket is swapped in.
                connection.setSocket(sslUpgrade.upgrade());
                input = new BufferedReader(
                        new InputStreamReader(
                                connection.getInputStream(), commands[0]));
                output = new BufferedOutputStream(connection.getOutputStream());
                // The greeting is resent over TLS with commands[3] only, without the earlier
                // fallback.
                writeLine(output, commands[3] + localHostName);
                readResponse();
            }
        } catch (Exception e) {
            // Each failure is printed and rethrown as SmtpException with the original as cause.
            e.printStackTrace();
            throw new SmtpException(e.getMessage(), e);
        }
        // Reached only on success: a sampled count of 3 becomes 4 when Event.counter is non-zero;
        // otherwise sessionCount is untouched.
        if (Event.counter != 0) {
            count++;
            sessionCount = count;
        }
    }

    /**
     * Disconnects from host.
     *
     * @throws SmtpException if disconnection to host failed.
     */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                // output is null before connect() builds the streams and after an earlier
                // disconnect(), so then nothing is sent, though fireDisconnected still runs.
                if (output != null) {
                    // The reply to commands[4] is read before the connection is closed.
                    writeLine(output, commands[4]);
                    readResponse();
                    connection.disconnect();
                    input = null;
                    output = null;
                    socket = null;
                }
            } catch (Exception ex) {
                throw new SmtpException(ex.getMessage(), ex);
            }
        }
        fireDisconnected(host);
    }

    /**
     * Only a one-character string is changed, XORed with 0x24; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (int) 0x24;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by position mod 5, so position 7 gives 7 % 5 = 2
     * and key 0x64, then interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (int) (i % 5 == 0 ? 0x32 : i % 5 == 1 ? 0x40 : i % 5 == 2 ? 0x64 : i % 5 == 3 ? 0x07 : 0x24);
        }
        return new String(chars).intern();
    }
}
