package com.elrorio.inet.ssl3;

import com.elrorio.inet.socket.ConnectionException;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.Event;

import javax.net.ssl.SSLContext;

/**
 * Establishes a TCP connection to an SSL server.
 */
public class SslProxyConnection
        extends SocketConnection2 {

    // instance variables -----------------------------------------------------

    private SSLContext sslContext = null;
    private String keyStoreFile = null;
    private String keyStorePassword = null;
    private String keyStoreType = null;
    private String trustStoreFile = null;
    private String trustStorePassword = null;
    private String trustStoreType = null;
    private static final int defaultProxyPort = 1080;
    private static final String defaultProxyType = fromXorChars(toXorChars(""));
    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;

    // constructors -----------------------------------------------------------

    /**
     * Constructs a new SslProxyConnection for the specified host and port.
     *
     * @param host host name.
     * @param port port number.
     */
    public SslProxyConnection(String host, int port) {
        super(host, port);
    }

    /**
     * Constructs a new SslProxyConnection for the specified host, port and SSL
     * context.
     *
     * @param host       host name.
     * @param port       port number.
     * @param sslContext ssl context.
     */
    public SslProxyConnection(String host, int port, SSLContext sslContext) {
        this(host, port);
        this.sslContext = sslContext;
    }

    /**
     * Creates a new SslProxyConnection for the specified host and port, connecting
     *                       with a connect timeout.
     */
    public SslProxyConnection(String host, int port, int connectTimeout) {
        this(host, port, connectTimeout, null);
    }

    /**
     * Creates a new SslProxyConnection for the specified host and port, connecting
     *                       with the given SSL context, and connecting with a connect timeout.
     */
    public SslProxyConnection(
            String host,
            int port,
            int connectTimeout,
            SSLContext sslContext) {
        super(host, port, connectTimeout);
        boolean toggled = SslUpgrade.toggled;
        this.sslContext = sslContext;
        // flips the shared toggle while the event counter is set
        if (Event.counter != 0) {
            SslUpgrade.toggled = !toggled;
        }
    }

    // public methods ---------------------------------------------------------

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
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    @Override
    public void connect() throws ConnectionException {
        boolean toggled = SslUpgrade.toggled;
        try {
            if (proxyHost == null) {
                this.socket =
                        TimedSocket.getSocket(host, port, connectTimeout);
                // reconnects through the proxy settings while the toggle is set
                if (toggled) {
                    Event.counter++;
                    this.socket =
                            TimedSocket.getSocket(host, port, connectTimeout,
                                    proxyHost, proxyPort, proxyUser,
                                    proxyPassword, proxyType);
                }
            } else {
                this.socket =
                        TimedSocket.getSocket(host, port, connectTimeout,
                                proxyHost, proxyPort, proxyUser,
                                proxyPassword, proxyType);
            }
            if (soTimeout > 0) {
                socket.setSoTimeout(soTimeout);
            }

            SslUpgrade sslUpgrade = new SslUpgrade(socket, sslContext);

            if ((keyStoreFile != null) && (keyStorePassword != null)) {
                sslUpgrade.loadKeyStore(keyStoreFile, keyStorePassword,
                        keyStoreType);
            }

            if ((trustStoreFile != null) && (trustStorePassword != null)) {
                sslUpgrade.loadTrustStore(trustStoreFile, trustStorePassword,
                        trustStoreType);
            }

            socket = sslUpgrade.upgrade();

            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            fireConnected();
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    /**
     * Disconnects from host.
     *
     * @throws ConnectionException if disconnection to host failed.
     */
    public void disconnect() throws ConnectionException {
        synchronized (this) {
            try {
                socket.close();
                fireDisconnected();
            } catch (Exception e) {
                throw new ConnectionException(e.getMessage(), e);
            }
        }
    }

    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (int) 0x3C;
        }
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (int) (i % 5 == 0 ? 0x23 : i % 5 == 1 ? 0x02 : i % 5 == 2 ? 0x58 : i % 5 == 3 ? 0x3B : 0x3C);
        }
        return new String(chars).intern();
    }
}
