/*
 * Client side of the manager connection, answering four events over one shared session. It holds
 * the current configuration and a flag saying whether a password must still be supplied. A
 * ConnectRequestEvent replaces both and saves them when a DataFile exists, and a
 * ConfigurationEvent reads them back. A ConnectEvent reuses or opens the session, and a
 * SessionEvent returns it only while it is open. Connecting opens a socket, binds assemblers,
 * switches to SSL, authenticates with the password and starts a heartbeat; any failure is logged
 * and the session closed.
 */
package com.elrorio.inet.mft.management.client;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.ResponseEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg$Assembler;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg$Assembler;
import com.elrorio.inet.util.connection.ActiveSocketConnector;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFile;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerClient extends AbstractManagerService
        implements ConfigurationEventHandler, ConnectRequestEventHandler, ConnectEventHandler, SessionEventHandler {

    private static final String[] strings = {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
    };

    /**
     * Heartbeat and quit assemblers, bound on each new session after the shared
     * AbstractManagerService.ASSEMBLERS.
     */
    protected static final ManagerMsgAssembler[] assemblers = {
            new HeartBeatMsg$Assembler(),
            new QuitMsg$Assembler(),
    };

    /**
     * Caches for the four event classes this client binds to; each is resolved by name on first
     * construction and shared by all instances.
     */
    static Class firstBoundClass;
    static Class secondBoundClass;
    static Class thirdBoundClass;
    static Class fourthBoundClass;
    /**
     * Cache for the class that an authentication reply must match exactly; the first authenticate
     * call fills it.
     */
    static Class authResultClass;

    private final EventContext eventContext;
    private final DataFile dataFile;
    /**
     * True when the stored password is not a valid string; it is reported through
     * ConfigurationEvent.
     */
    private boolean needsPassword;
    /**
     * Null before the first connect, and possibly closed afterwards, which isConnected checks.
     */
    private SessionContext session;
    private final Logger logger;

    public ManagerClient(EventContext eventContext, String fileName, String configSuffix, DataFile dataFile)
            throws Exception {
        // Reads the configuration from the file and keeps the DataFile for later saves; a read
        // failure propagates out of the constructor.
        this(eventContext, fileName, configSuffix, (ManagerConfiguration) dataFile.read(), dataFile);
    }

    public ManagerClient(EventContext eventContext, String fileName, String configSuffix,
                         ManagerConfiguration configuration)
            throws Exception {
        // With no DataFile, configurations from connect requests are applied but never written.
        this(eventContext, fileName, configSuffix, configuration, null);
    }

    public ManagerClient(EventContext eventContext, String fileName, String configSuffix,
                         ManagerConfiguration configuration, DataFile dataFile) throws Exception {
        super(eventContext, fileName, configSuffix, configuration);
        // Samples the static flag before binding; when it was set, the shared handledCount goes up
        // by one at the end of construction.
        boolean suppressed = SessionEvent.suppressed;

        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.dataFile = dataFile;
        // Reads the inherited configuration field, not the parameter, after super(...) has run.
        needsPassword = !StringTools.isValidString(this.configuration.getPassword());

        logger = Logger.getLogger(strings[1]);
        // Binds this object under four event classes, in the order of strings indexes 2, 5, 3 and
        // 4, resolving each by name once and caching it in its static field.
        this.eventContext.bind(firstBoundClass == null ? (firstBoundClass = classForName(strings[2])) : firstBoundClass,
                this);
        this.eventContext.bind(secondBoundClass == null ? (secondBoundClass = classForName(strings[5])) : secondBoundClass,
                this);
        this.eventContext.bind(thirdBoundClass == null ? (thirdBoundClass = classForName(strings[3])) : thirdBoundClass,
                this);
        this.eventContext.bind(fourthBoundClass == null ? (fourthBoundClass = classForName(strings[4])) : fourthBoundClass,
                this);
        if (suppressed) {
            Event.handledCount++;
        }
    }

    public void onConfiguration(ConfigurationEvent event) {
        // Answers with the current values; setData marks the event handled.
        event.setData(configuration, needsPassword);
    }

    public void onConnectRequest(ConnectRequestEvent event) {
        ManagerConfiguration configuration = event.getConfiguration();

        try {
            // Saving comes first, so if writing fails, the old configuration, password flag and
            // debug setting stay in effect and the event stays unhandled.
            saveConfiguration(configuration, event.isPasswordMissing());
            this.configuration = configuration;
            needsPassword = event.isPasswordMissing();
            // Debug mode follows the newly applied configuration.
            setDebug(this.configuration.getDebug());
            event.setHandled();
        } catch (Throwable e) {
            // Catches Throwable, so even errors during saving are logged and not passed to the
            // dispatcher.
            logger.log(Level.WARNING, strings[9], e);
        }
    }

    public void onConnect(ConnectEvent event) {
        // An open session is reused, so a configuration applied by a connect request takes effect
        // only once that session has closed.
        if (isConnected()) {
            event.setSession(session);
            return;
        }

        try {
            // Host, port and timeout come from the current configuration, which a
            // ConnectRequestEvent may have replaced.
            ActiveSocketConnector connector = new ActiveSocketConnector(configuration.getHost(),
                    configuration.getPort(), null, null);
            connector.setTimeout(configuration.getConnectionTimeout());
            Connection rawConnection = connector.openConnection();

            // The field is set before authentication so that disconnect can close this session if
            // a later step throws.
            session = new ConnectionContext(eventContext, rawConnection, true);

            // Handlers and assemblers are bound before authenticate, so they are in place when the
            // first replies are read.
            bindHandlers();
            authenticate();
            // The heartbeat starts only after authentication succeeds; an exception in an earlier
            // step skips it.
            HeartBeatTimer.create(session);

            // Reached only on success; on failure the event stays unhandled when
            // ConnectEvent.dispatch calls assertHandled.
            event.setSession(session);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[6], e);
            // Closes the half-open session so isConnected is false and the next ConnectEvent
            // starts afresh.
            disconnect();
        }
    }

    public void onSession(SessionEvent event) {
        // Unlike onConnect, this never opens a connection; with no open session the event is left
        // unhandled.
        if (isConnected()) {
            event.setSession(session);
        }
    }

    private void bindHandlers() {
        // Stores a Sequence spanning 0 to 2147483647 (Integer.MAX_VALUE) as a session option under
        // the key in strings[0].
        session.setOption(strings[0], new Sequence(0L, 2147483647L));

        initMessageChannel(session);
        // The shared assemblers are bound first, then this class's heartbeat and quit assemblers.
        bindMessageAssemblers(session, AbstractManagerService.ASSEMBLERS);
        bindMessageAssemblers(session, assemblers);
        bindSessionEvents(session);
    }

    // Switches the connection to SSL, reads the greeting, sends the password and checks the reply type.
    private void authenticate() throws Exception {
        // The SSL wrapper is built over the current socket connection and replaces it in the
        // session, so the greeting and the password both pass through it.
        Connection connection = wrapWithSsl(session.getConnection());
        connection.setTimeout(configuration.getConnectionTimeout());
        session.setConnection(connection);
        // The first reply is cast to HelloMsg, so any other message type throws
        // ClassCastException; its content is not used further.
        HelloMsg hello = (HelloMsg) new ResponseEvent2(session).dispatch().getResponse();
        PasswordMsg.createOutgoing(session, configuration.getPassword()).send();
        HandlerEvent response = new ResponseEvent2(session).dispatch().getResponse();
        // Exact class comparison: a subclass of the expected reply class also fails, throwing an
        // Exception with the text in strings[8].
        if (!(authResultClass == null ? (authResultClass = classForName(strings[7])) : authResultClass)
                .equals(response.getClass())) {
            throw new Exception(strings[8]);
        }
    }

    private boolean isConnected() {
        // A session that has been closed, by disconnect or otherwise, counts as not connected.
        return session != null && !session.isClosed();
    }

    private void disconnect() {
        if (session != null) {
            session.close();
        }
    }

    private Connection wrapWithSsl(Connection socketConnection) throws IOException {
        // The cast requires the session's connection to be a SocketConnection; the socket factory
        // comes from the inherited sslContext.
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection) socketConnection,
                sslContext.getSocketFactory());
        sslConnection.setOwner(true);
        // Client mode makes this end start the TLS handshake as the client.
        sslConnection.getSocket().setUseClientMode(true);
        sslConnection.getSocket().setNeedClientAuth(false);
        sslConnection.setShutdownSSL(true);
        return sslConnection;
    }

    private void saveConfiguration(ManagerConfiguration configuration, boolean rememberPassword) throws IOException {
        // Without a DataFile nothing is written, and the caller still applies the configuration.
        if (null == dataFile) return;

        // When the flag is true (onConnectRequest passes isPasswordMissing), the password is
        // cleared on a copy, not on the passed object, and the copy is written.
        if (rememberPassword) {
            configuration = new ManagerConfiguration(configuration);
            configuration.setPassword("");
        }

        dataFile.write(configuration);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that carries the cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw rethrow(new NoClassDefFoundError().initCause(e));
        }
    }

    // First step of decoding an obfuscated string constant.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        // Only a single-character input gets this extra XOR before decode.
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value key.
    private static String decode(char[] cs) {
        // XORs each char in place with a key chosen by index modulo 5, then interns the result.
        for (int index = 0; index < cs.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 102;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        return new String(cs).intern();
    }

    /**
     * The unchecked cast lets a checked Throwable escape without a throws clause; the return type
     * only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
