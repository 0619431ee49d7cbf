/*
 * Holds the settings used to open a client session: the connection factory, logging level and
 * stream, label, timeouts, the secure flag and a synchronized map from protocol version code to
 * client class. connect wraps a transfer in a ClientConnector, opens a connection and has
 * ProtocolClient.create instantiate the class registered for the chosen version. When no version
 * is forced, it first tries the default version. If that client throws PositionedException, it
 * opens a new connection and retries with the code that exception reports. The constructor fills
 * the map for codes 0 to 4, so a fresh instance can connect without further registration.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.LongCodec;
import com.elrorio.inet.ChainedIOException;
import com.elrorio.inet.connection.AbstractTransfer;
import com.elrorio.inet.connection.ClientConnector;
import com.elrorio.inet.connection.ConnectionFactory;
import com.elrorio.inet.connection.ProtocolWrapper;
import com.elrorio.inet.connection.SimpleTransfer;
import com.elrorio.inet.connection.SizedTransfer;
import com.elrorio.inet.file.FileSystem;
import com.elrorio.inet.file.LocalFileSystem;
import com.elrorio.inet.hostkey.Credentials;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Client session configuration including connection factory,
 * method handlers and protocol versions.
 */
public class ClientConfig {

    /**
     * Both timeouts start at the same value and are passed unchanged to the transfer that connect
     * builds.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 0x7e70;
    private static final int DEFAULT_READ_TIMEOUT = 0x7e70;
    public static final int NO_VERSION = -1;
    /**
     * connect reads this through intValue, so an unforced connection first asks for the class
     * registered under code 3.
     */
    private static final LongCodec DEFAULT_VERSION = new LongCodec(3L);
    /**
     * setLogLevel and setLogStream write through to whichever factory is current. setSettings only
     * swaps the reference, so a replacement factory receives the stored level and stream only if
     * those setters are called again afterwards.
     */
    private ConnectionFactory settings = new ConnectionFactory();
    private Logger.Level logLevel = Logger.Level.OFF;
    private PrintStream logStream = System.out;
    private String label = "";
    private FileSystem protocol = LocalFileSystem.getInstance();
    /**
     * Kept as a private copy: setExtensions copies the argument and getExtensions returns a copy,
     * so neither callers' maps nor returned maps alias this field.
     */
    private Map extensions = new HashMap();
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;
    /**
     * Every lookup builds a new LongCodec from the int code, so a handler is found only if
     * LongCodec instances with the same code compare equal and hash alike.
     */
    private final Map handlers = Collections.synchronizedMap(new HashMap());
    /**
     * NO_VERSION means connect negotiates. Any other value makes connect use exactly that code
     * with no fallback.
     */
    private int forcedVersion = NO_VERSION;
    /**
     * true makes connect use SizedTransfer, false uses SimpleTransfer.
     */
    private boolean secure = true;

    public ClientConfig() {
        // Each class is looked up by name only while its static field is still null, so later
        // instances reuse the cached Class. Note that code 3 uses index 6 and code 4 uses index 5.
        registerHandler(0x00, clientClassV0 == null ? (clientClassV0 = loadClass(encodedStrings[2])) : clientClassV0);
        registerHandler(0x01, clientClassV1 == null ? (clientClassV1 = loadClass(encodedStrings[3])) : clientClassV1);
        registerHandler(0x02, clientClassV2 == null ? (clientClassV2 = loadClass(encodedStrings[4])) : clientClassV2);
        registerHandler(0x03, clientClassV3 == null ? (clientClassV3 = loadClass(encodedStrings[6])) : clientClassV3);
        registerHandler(0x04, clientClassV4 == null ? (clientClassV4 = loadClass(encodedStrings[5])) : clientClassV4);
    }

    public Logger.Level getLogLevel() {
        return logLevel;
    }

    /**
     * The factory is updated before the field; createLogger reads the field, not the factory.
     */
    public void setLogLevel(Logger.Level logLevel) {
        settings.setLogLevel(logLevel);
        this.logLevel = logLevel;
    }

    public PrintStream getLogStream() {
        return logStream;
    }
    
    public void setLogStream(PrintStream logStream) {
        settings.setOutput(logStream);
        this.logStream = logStream;
    }

    /**
     * Builds a fresh logger from the current level and stream on each call, so a later setter
     * affects only clients created afterwards.
     */
    public ProtocolLogger createLogger() {
        return new ProtocolLogger(logLevel, logStream);
    }

    /**
     * Returns connection factory.
     *
     * @return connection factory
     */
    public ConnectionFactory getSettings() {
        return settings;
    }

    /**
     * Sets connection factory.
     *
     * @param settings connection factory
     */
    public void setSettings(ConnectionFactory settings) {
        Assert.notNull(settings);
        this.settings = settings;
    }

    /**
     * Returns label.
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets label.
     *
     * @param label label
     */
    public void setLabel(String label) {
        Assert.notNull(label);
        this.label = label;
    }

    public FileSystem getProtocol() {
        return protocol;
    }

    public void setProtocol(FileSystem protocol) {
        this.protocol = protocol;
    }

    /**
     * Returns map of extensions.
     *
     * @return map of extensions
     */
    public Map getExtensions() {
        // Returns a copy, so changes to the result do not reach this configuration.
        return new HashMap(extensions);
    }

    /**
     * Sets extensions.
     *
     * @param map map of extensions
     */
    public void setExtensions(Map map) {
        Assert.notNull(map);
        this.extensions = new HashMap(map);
    }

    /**
     * Returns timeout of connecting to the server.
     *
     * @return timeout of connecting to the server
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Sets timeout of connecting to the server.
     *
     * @param connectTimeout new timeout of connecting to the server
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Returns timeout of waiting for response from the server.
     *
     * @return timeout of waiting for response from the server
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Sets timeout of waiting for response from the server.
     *
     * @param readTimeout new timeout of waiting for response from the server
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Registers client class for specified protocol version.
     *
     * @param code protocol version
     * @param factoryClass client class
     */
    public void registerHandler(int code, Class factoryClass) {
        // A null class fails the assertion; registering an existing code replaces its class.
        Assert.notNull(factoryClass);

        handlers.put(new LongCodec(code), factoryClass);
    }

    public void removeHandler(int code) {
        // After removal, setForcedVersion rejects the code, and connect reaching it passes a null
        // class to ProtocolClient.create, which ends in a TransferException.
        handlers.remove(new LongCodec(code));
    }

    public boolean hasHandler(int code) {
        return handlers.containsKey(new LongCodec(code));
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Synchronized, so concurrent connects on one configuration run one at a time and read a
     * consistent snapshot of the timeouts, secure flag and forced version.
     */
    public synchronized ProtocolClient connect(ConnectionParameters params, Credentials credentials) throws TransferException {
        Connection connection = null;
        AbstractTransfer transfer = secure ?
                new SizedTransfer(connectTimeout, readTimeout) :
                new SimpleTransfer(connectTimeout, readTimeout);
        Connector connector =
                new ClientConnector(settings, params, credentials,
                        new ProtocolWrapper(
                                transfer,
                                encodedStrings[0]));
        try {
            connection = connector.openConnection();
            // A forced version gets no retry; any failure falls to the catch blocks below.
            if (forcedVersion != NO_VERSION) {
                return createClient(forcedVersion, connection);
            } else {
                try {
                    return createClient(DEFAULT_VERSION.intValue(), connection);
                } catch (PositionedException ex) {
                    connection.close();
                    connection = connector.openConnection();
                    return createClient(ex.getColumn(), connection);
                }
            }
        } catch (ChainedIOException ex) {
            if (connection != null)
                connection.close();
            throw new NamedValueException(params.getHost(), credentials.getUsername());
        } catch (Exception ex) {
            if (connection != null)
                connection.close();
            throw new TransferException(ex.getMessage(),
                    ex instanceof TransferException ? ((TransferException) ex).getCauseException() : ex);
        }
    }

    private ProtocolClient createClient(int version, Connection connection) throws TransferException {
        // An unregistered version yields a null class here, which create turns into a
        // TransferException.
        return ProtocolClient.create((Class) handlers.get(new LongCodec(version)), connection, this);
    }

    public int getForcedVersion() {
        return forcedVersion;
    }

    /**
     * Any code other than NO_VERSION must already have a handler, or the assertion fails. Passing
     * NO_VERSION restores negotiation.
     */
    public void setForcedVersion(int version) {
        if (version != NO_VERSION)
            Assert.isTrue(hasHandler(version), encodedStrings[1] + version);
        this.forcedVersion = version;
    }

    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[] {
            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),

            decodeString(decodeChars("")),
        };
    }

    static Class clientClassV0;
    static Class clientClassV1;
    static Class clientClassV2;
    static Class clientClassV3;
    static Class clientClassV4;

    /**
     * A missing class becomes NoClassDefFoundError with the original exception as its cause.
     * rethrow then lets any Throwable escape without a throws clause.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable thr) {
            throw rethrow(thr);
        }
    }

    /**
     * Only a single-character input is changed, by XOR with a fixed value; longer inputs come back
     * unchanged.
     */
    private static char[] decodeChars(String buf) {
        char[] str = buf.toCharArray();
        if (str.length == 1) str[0] ^= 65;
        return str;
    }

    /**
     * XORs each character in place with one of five values chosen by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] buf) {
        int     clen = buf.length;
        for (int i = 0; i < clen; i++) {
            switch (i % 5) {
                case 0: buf[i] ^= 0x42; break;
                case 1: buf[i] ^= 0x2c; break;
                case 2: buf[i] ^= 0x3f; break;
                case 3: buf[i] ^= 0x33; break;
                default: buf[i] ^= 0x41; break;
            }
        }
        return new String(buf).intern();
    }

    /**
     * Because of erasure the cast is unchecked, so checked exceptions escape unwrapped. The
     * RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
