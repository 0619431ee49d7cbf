/*
 * IMAP client that reaches its server over SSL, optionally through a proxy. connect takes one of
 * two paths based on tunnelMode: mode 0 opens an SslProxyConnection that is encrypted from the
 * start, while mode 1 opens a plain SocketConnection2, reads the greeting, sends a command and
 * then upgrades the same socket with SslUpgrade. On either path, buffered streams are built over
 * the live connection, the client authenticates and a mailbox name is recorded. The setters only
 * store values, so they take effect only if called before connect; disconnect sends two closing
 * commands and always clears the streams.
 */
package com.elrorio.inet.imapssl;

import com.elrorio.inet.event.ImapClient;
import com.elrorio.inet.event.WrappedException;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.inet.ssl3.SslProxyConnection;
import com.elrorio.inet.ssl3.SslUpgrade;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class ProxiedSslClient extends ImapClient {
    /**
     * Replaced by each connect call and null until the first one.
     */
    private SocketConnection2 connection = null;
    private SSLContext sslContext = null;
    /**
     * Client-side credentials: when both user and password are set, connect passes all three to
     * the key store of the SSL layer, and the domain may stay null.
     */
    private String authUser = null;
    private String authPassword = null;
    private String authDomain = null;
    /**
     * Passed to the trust store, through setTrustStore or loadTrustStore, only when both user and
     * password are non-null.
     */
    private String tunnelUser = null;
    private String tunnelPassword = null;
    private String tunnelDomain = null;
    /**
     * Compared against literals in connect: 0 takes the direct SSL path, 1 the upgrade path, and
     * any other value gives a plain connection that is never upgraded.
     */
    private int tunnelMode = 0;
    /**
     * Default proxy port, used at construction and restored by resetProxy.
     */
    private static final int DEFAULT_PROXY_PORT3 = 1080;
    private static final String DEFAULT_PROXY_VERSION;
    /**
     * Proxy settings apply only when proxyHost5 is non-null; the port, credentials and type are
     * then copied onto the connection on either path.
     */
    private String proxyHost5 = null;
    private int proxyPort5 = DEFAULT_PROXY_PORT3;
    private String proxyUser5 = null;
    private String proxyPassword4 = null;
    private String proxyVersion = DEFAULT_PROXY_VERSION;
    public static final int MODE_DIRECT = 0;
    public static final int MODE_TUNNEL = 1;
    public static final int DEFAULT_PORT = 993;
    public static int instanceCount;
    /**
     * Six strings built in the static block: index 0 becomes selectedMailbox, 1 is sent before the
     * SSL upgrade, 2 after authentication, 5 and then 3 on disconnect, and 4 is the message for a
     * NullPointerException in disconnect.
     */
    private static final String[] messages;

    /**
     * Uses DEFAULT_PORT 993 rather than a caller-supplied port.
     */
    public ProxiedSslClient(String str, String str2, String str3) {
        super(str, str2, str3);
        setPort(DEFAULT_PORT);
    }

    public ProxiedSslClient(String str, int i, String str2, String str3) {
        super(str, str2, str3);
        int ordinal = instanceCount;
        setPort(i);
        if (Event.handledCount != 0) {
            instanceCount = ordinal + 1;
        }
    }

    /**
     * Leaves authDomain as it was, so a domain set earlier through setAuthCredentialsWithDomain
     * still applies.
     */
    public void setAuthCredentials(String str, String str2) {
        this.authUser = str;
        this.authPassword = str2;
    }

    public void setAuthCredentialsWithDomain(String str, String str2, String str3) {
        this.authUser = str;
        this.authPassword = str2;
        this.authDomain = str3;
    }

    /**
     * Stored without checking; only connect reads it.
     */
    public void setTunnelMode(int i) {
        this.tunnelMode = i;
    }

    public int getTunnelMode() {
        return this.tunnelMode;
    }

    public void setSslContext(SSLContext sSLContext) {
        this.sslContext = sSLContext;
    }

    /**
     * Sets the same two tunnel fields as setTunnelCredentialsWithDomain but leaves tunnelDomain
     * unchanged.
     */
    public void extractParenthesized(String str, String str2) {
        this.tunnelUser = str;
        this.tunnelPassword = str2;
    }

    public void setTunnelCredentialsWithDomain(String str, String str2, String str3) {
        this.tunnelUser = str;
        this.tunnelPassword = str2;
        this.tunnelDomain = str3;
    }

    public void setProxyCredentials(String str, String str2) {
        this.proxyUser5 = str;
        this.proxyPassword4 = str2;
    }

    public void setProxy(String str, int i) {
        this.proxyHost5 = str;
        this.proxyPort5 = i;
    }

    public void setProxyType(String str) {
        this.proxyVersion = str;
    }

    /**
     * After this call connect skips all proxy setup, because the proxy host is null; the port and
     * type go back to their defaults.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT3);
        setProxyType(DEFAULT_PROXY_VERSION);
    }

    @Override
    public void connect() throws WrappedException {
        int ordinal = instanceCount;
        try {
            openConnection: {
                // On the direct path the proxy, trust store, key store and read timeout are all
                // applied before connect is called on the connection.
                if (this.tunnelMode == 0) {
                    this.connection = new SslProxyConnection(this.host, this.port, this.timeout, this.sslContext);
                    if (this.proxyHost5 != null) {
                        this.connection.setProxy(this.proxyHost5, this.proxyPort5);
                        this.connection.setProxyCredentials(this.proxyUser5, this.proxyPassword4);
                        this.connection.setProxyType(this.proxyVersion);
                    }
                    // The casts rely on connection having just been assigned an
                    // SslProxyConnection; the tunnel credentials go to the trust store and the
                    // auth credentials to the key store.
                    if (this.tunnelUser != null && this.tunnelPassword != null) {
                        ((SslProxyConnection) this.connection).setTrustStore(this.tunnelUser, this.tunnelPassword, this.tunnelDomain);
                    }
                    if (this.authUser != null && this.authPassword != null) {
                        ((SslProxyConnection) this.connection).setKeyStore(this.authUser, this.authPassword, this.authDomain);
                    }
                    this.connection.setSoTimeout(this.soTimeout);
                    ((SslProxyConnection) this.connection).connect();
                    // When the counter is zero, the labeled break jumps past the plain-socket
                    // setup straight to the stream wrapping.
                    if (ordinal == 0) {
                        break openConnection;
                    }
                    int i = Event.handledCount;
                    Event.handledCount = i + 1;
                }
                // Plain TCP path, reached whenever tunnelMode is not 0.
                this.connection = new SocketConnection2(this.host, this.port, this.timeout);
                if (this.proxyHost5 != null) {
                    this.connection.setProxy(this.proxyHost5, this.proxyPort5);
                    this.connection.setProxyCredentials(this.proxyUser5, this.proxyPassword4);
                    this.connection.setProxyType(this.proxyVersion);
                }
                this.connection.setSoTimeout(this.soTimeout);
                this.connection.connect();
            }
            // The streams wrap whichever socket is current, and fireConnected runs before any
            // server data is read.
            this.inputStream = new BufferedInputStream(this.connection.getInputStream());
            this.outputStream = new BufferedOutputStream(this.connection.getOutputStream());
            fireConnected(this.host);
            // The greeting line is read and logged before any command is sent, so it is consumed
            // from the stream.
            String initialServerResponse = readLine(this.inputStream);
            log(initialServerResponse);
            // Upgrade path: messages[1] goes out over the plaintext socket, then SslUpgrade wraps
            // that same socket and the result replaces it. The streams are rebuilt after setSocket
            // because the earlier ones were taken before the swap.
            if (this.tunnelMode == 1) {
                sendCommand(messages[1]);
                SslUpgrade sslUpgrade = new SslUpgrade(this.connection.getSocket(), this.sslContext);
                if (this.tunnelUser != null && this.tunnelPassword != null) {
                    sslUpgrade.loadTrustStore(this.tunnelUser, this.tunnelPassword, this.tunnelDomain);
                }
                if (this.authUser != null && this.authPassword != null) {
                    sslUpgrade.loadKeyStore(this.authUser, this.authPassword, this.authDomain);
                }
                this.connection.setSocket(sslUpgrade.upgrade());
                this.inputStream = new BufferedInputStream(this.connection.getInputStream());
                this.outputStream = new BufferedOutputStream(this.connection.getOutputStream());
            }
            // An authMethod of 1 goes through authenticateCramMd5; every other value calls login.
            if (this.authMethod == 1) {
                authenticateCramMd5();
                if (ordinal != 0) {
                    login();
                }
            } else {
                login();
            }
            // Reached only after authentication; if anything above fails, selectedMailbox keeps
            // its previous value.
            sendCommand(messages[2]);
            this.selectedMailbox = messages[0];
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        }
    }

    @Override
    public void disconnect() throws WrappedException {
        try {
            // Both closing commands and the socket close run while holding this client's lock, so
            // they cannot interleave with other code synchronized on it.
            synchronized (this) {
                // messages[5] is sent first, then messages[3]; if either send throws, the
                // connection is not closed here.
                sendCommand(messages[5]);
                sendCommand(messages[3]);
                this.connection.disconnect();
            }
        } catch (NullPointerException e) {
            throw new WrappedException(messages[4]);
        } catch (Exception e) {
            throw new WrappedException(e.getMessage(), e);
        } finally {
            this.outputStream = null;
            this.inputStream = null;
            fireDisconnected(this.host);
        }
    }

    static {
        // Each entry comes from passing a literal through toXorChars and then fromXorChars;
        // DEFAULT_PROXY_VERSION is built the same way and must exist before any instance is
        // created.
        String[] strings = new String[6];
        DEFAULT_PROXY_VERSION = fromXorChars(toXorChars(""));
        strings[0] = fromXorChars(toXorChars(""));
        strings[1] = fromXorChars(toXorChars(""));
        strings[2] = fromXorChars(toXorChars(""));
        strings[3] = fromXorChars(toXorChars(""));
        strings[4] = fromXorChars(toXorChars(""));
        strings[5] = fromXorChars(toXorChars(""));
        messages = strings;
    }

    /**
     * Returns a new char array; only a one-character input is pre-masked with 0x35, and together
     * with position 0's key of 112 (0x70) this gives a net XOR of 0x45 on that character.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();

        // Strings shorter than two characters get an extra mask on their first character
        if (chars.length == 1) chars[0] ^= (char)0x35;

        return chars;
    }

    // Unmasks the characters with a repeating five-value XOR key
    private static String fromXorChars(char[] chars) {
        // The key is chosen by position modulo 5, so position 7 uses 24 and position 10 wraps back
        // to 112; chars is changed in place.
        for (int j = 0, m = chars.length; m > j; j++) {
            int key;
            switch (j % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[j] ^= (char)key;
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
}
