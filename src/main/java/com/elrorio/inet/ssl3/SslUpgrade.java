/*
 * Turns an already connected plain socket into a client TLS socket and runs the handshake. Callers
 * may load a key store and a trust store first. The resulting managers feed createSslContext(),
 * which upgrade() calls only when no context was given to the constructor, so stores loaded
 * alongside a supplied context have no effect. The default protocol, manager algorithm and store
 * type are XOR-decoded at class load.
 */
package com.elrorio.inet.ssl3;

import com.elrorio.util.Assert;

import java.io.FileInputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslUpgrade {

    protected static final String defaultProtocol;
    protected static final String defaultAlgorithm;
    protected static final String defaultKeyStoreType;

    // instance variables -----------------------------------------------------

    protected String protocol = defaultProtocol;

    protected String algorithm = defaultAlgorithm;
    protected String keyStoreType = defaultKeyStoreType;
    protected String trustStoreType = defaultKeyStoreType;
    protected KeyManager[] keyManagers = null;
    /**
     * Null until a trust store is loaded, which leaves createSslContext() to use the platform's
     * trust managers.
     */
    protected TrustManager[] trustManagers = createTrustManagers();

    private Socket socket = null;
    private SSLContext sslContext = null;
    /**
     * Shared flag that SslProxyConnection's constructor flips and its connect() reads; SslUpgrade
     * itself never uses it.
     */
    public static boolean toggled;

    // constants --------------------------------------------------------------

    private static final String emptyPathMessage;

    static {
        // All four constants are set once here; defaultAlgorithm serves as the factory algorithm
        // for both key and trust managers.
        emptyPathMessage = decodeString(decodeChars(""));
        defaultAlgorithm = decodeString(decodeChars(""));
        defaultProtocol = decodeString(decodeChars(""));
        defaultKeyStoreType = decodeString(decodeChars(""));
    }

    // constructors -----------------------------------------------------------

    public SslUpgrade(Socket socket, SSLContext sslContext) {
        this.socket = socket;
        this.sslContext = sslContext;
    }

    // public methods ---------------------------------------------------------

    public Socket upgrade() throws Exception {
        // The context is created lazily, so loadKeyStore and loadTrustStore must run before
        // upgrade() to take part.
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        // The host and port given to createSocket come from the plain socket's remote address;
        // getHostName() may do a reverse lookup.
        String host = socket.getInetAddress().getHostName();
        int port = socket.getPort();
        // The last argument true makes closing the TLS socket also close the plain socket beneath
        // it.
        socket = sslSocketFactory.createSocket(socket, host, port, true);

        ((SSLSocket) socket).startHandshake();
        // The returned socket replaces the caller's, and further I/O must use its streams.
        return socket;
    }

    protected static TrustManager[] createTrustManagers() {
        // null lets the SSL context use the platform's default trust managers
        return null;
    }

    public void loadKeyStore(String keyStoreFilename,
                             String password,
                             String keyStoreType) throws Exception {
        Assert.notNull(keyStoreFilename);
        // Path and password are checked before the store file is opened.
        Assert.isTrue(keyStoreFilename.length() > 0, emptyPathMessage);

        Assert.notNull(password);

        // A null type falls back to defaultKeyStoreType, so a null third argument and the
        // two-argument overload behave alike.
        this.keyStoreType = keyStoreType;
        if (keyStoreType == null) {
            this.keyStoreType = defaultKeyStoreType;
        }

        KeyStore certificateStore = KeyStore.getInstance(this.keyStoreType);
        certificateStore.load(
                new FileInputStream(keyStoreFilename),
                password.toCharArray());

        KeyManagerFactory keyManagerFactory =
                KeyManagerFactory.getInstance(algorithm);
        // The same password both loads the store and recovers its private keys.
        keyManagerFactory.init(certificateStore, password.toCharArray());
        keyManagers = keyManagerFactory.getKeyManagers();
    }

    public void loadKeyStore(String keyStoreFilename,
                             String password) throws Exception {
        loadKeyStore(keyStoreFilename, password, defaultKeyStoreType);
    }

    public void loadTrustStore(String trustStoreFilename,
                               String password,
                               String trustStoreType) throws Exception {
        Assert.notNull(trustStoreFilename);
        Assert.isTrue(trustStoreFilename.length() > 0, emptyPathMessage);

        Assert.notNull(password);

        this.trustStoreType = trustStoreType;
        if (trustStoreType == null) {
            this.trustStoreType = defaultKeyStoreType;
        }

        KeyStore certificateStore = KeyStore.getInstance(this.trustStoreType);
        certificateStore.load(
                new FileInputStream(trustStoreFilename),
                password.toCharArray());

        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(algorithm);
        // Only the certificates are used here; the password served just to load the store.
        trustManagerFactory.init(certificateStore);
        trustManagers = trustManagerFactory.getTrustManagers();
    }

    public void loadTrustStore(String trustStoreFilename,
                               String password) throws Exception {
        loadTrustStore(trustStoreFilename, password, defaultKeyStoreType);
    }

    public SSLContext createSslContext() throws Exception {
        // Null manager arrays let SSLContext.init fall back to the installed providers' defaults.
        SSLContext sslContext = SSLContext.getInstance(protocol);
        sslContext
                .init(keyManagers, trustManagers, new SecureRandom());
        return sslContext;
    }

    /**
     * Only a one-character string is changed, XORed with 0x12.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (int) 0x12;
        }
        return chars;
    }

    /**
     * XORs each char in place by position mod 5, so position 4 selects 0x12, then interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= (int) (i % 5 == 0 ? 0x1F : i % 5 == 1 ? 0x5B : i % 5 == 2 ? 0x0C : i % 5 == 3 ? 0x18 : 0x12);
        }
        return new String(chars).intern();
    }
}
