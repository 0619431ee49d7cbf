/*
 * Runs the management endpoint: on application start it listens on the configured host and port,
 * and each new session gets a message channel, the message assemblers and per-session event
 * bindings. A new connection is permission-checked and wrapped in server-side SSL that requires a
 * client certificate. It is then sent a hello and must answer with a password equal to the
 * configured one before an OK is returned and a login event fired. After login, heartbeat, quit,
 * get-configuration and set-configuration messages are answered on the session; the set path
 * stores the new configuration and rebinds the listener when the binding changes. The mutable
 * configuration and connectionTask are shared by these paths, and the configuration handlers are
 * synchronized on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.BindEvent;
import com.elrorio.inet.ChannelEvent;
import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.Connector2;
import com.elrorio.inet.ConnectorTask;
import com.elrorio.inet.MessageEventHandler;
import com.elrorio.inet.PermissionCheckRequest;
import com.elrorio.inet.ResponseEvent2;
import com.elrorio.inet.ResponseEventHandler5;
import com.elrorio.inet.ResultEventHandler4;
import com.elrorio.inet.ServerShutdown;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FailoverServerDirectory;
import com.elrorio.inet.mft.common.ManagerConnectedEvent;
import com.elrorio.inet.mft.common.ManagerDisconnectedEvent;
import com.elrorio.inet.mft.management.common.AbstractManagerService;
import com.elrorio.inet.mft.management.common.ErrorMsg;
import com.elrorio.inet.mft.management.common.ErrorMsgAssembler;
import com.elrorio.inet.mft.management.common.HelloMsg;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown;
import com.elrorio.inet.mft.management.common.ManagerMsgUnknown$Handler;
import com.elrorio.inet.mft.management.common.OkMsg;
import com.elrorio.inet.mft.management.common.OkMsgAssembler;
import com.elrorio.inet.mft.management.common.PasswordMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg$Handler;
import com.elrorio.inet.mft.management.messages.HeartBeatMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.QuitMsg;
import com.elrorio.inet.mft.management.messages.QuitMsg$Handler;
import com.elrorio.inet.mft.management.messages.QuitMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.transport.events.UserLoginEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.ConnectionTask;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.inet.util.connection.PassiveSocketConnector;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.Sequence;
import com.elrorio.util.application.ApplicationDestroyedEvent;
import com.elrorio.util.application.ApplicationDestroyedEvent$Handler;
import com.elrorio.util.application.ApplicationStartedEvent;
import com.elrorio.util.application.ApplicationStartedEvent$Handler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.task.MultiThreadedPerformer;
import com.elrorio.util.task.TaskPerformer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ManagerServer extends AbstractManagerService implements ApplicationStartedEvent$Handler,
        ApplicationDestroyedEvent$Handler, SessionEventHandler, ResponseEventHandler5, ManagerMsgUnknown$Handler,
        HeartBeatMsg$Handler, QuitMsg$Handler, GetManagerConfigurationMsg$Handler, SetManagerConfigurationMsg$Handler,
        ResultEventHandler4, MessageEventHandler {
    /**
     * Assemblers for this server's own message types; the session setup handler binds them after
     * the base ASSEMBLERS.
     */
    protected final static ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[]{
            new HeartBeatMsg$Assembler(), new QuitMsg$Assembler(),
            new GetManagerConfigurationMsg$Assembler(), new ManagerConfigurationMsg$Assembler(),
            new SetManagerConfigurationMsg$Assembler(), new OkMsgAssembler(), new ErrorMsgAssembler()
    };
    /**
     * Backing store for the configuration: read once in the constructor and overwritten whenever a
     * new configuration is accepted.
     */
    private final DataFile dataFile;
    /**
     * Runs work for connector tasks and is stopped only when the application is destroyed.
     */
    private final TaskPerformer taskPerformer;
    private final Logger logger;
    /**
     * Task of the currently running listener, or null before the first start; startConnector
     * replaces it and stopConnector cancels it.
     */
    private ConnectionTask connectionTask;
    public static int sharedCounter;
    /**
     * Event classes bound on the whole context in the constructor; each is looked up by name on
     * first use and cached here, and later uses reuse the cached Class.
     */
    static Class contextEventClass1;
    static Class contextEventClass2;
    static Class contextEventClass3;
    /**
     * Event classes bound on every new session; bindSessionEvents fills them lazily in the same
     * way.
     */
    static Class sessionEventClass1;
    static Class sessionEventClass2;
    static Class sessionEventClass3;
    static Class sessionEventClass4;
    static Class sessionEventClass5;
    static Class sessionEventClass6;
    static Class sessionEventClass7;
    static Class sessionEventClass8;
    /**
     * String constants built once at class load and then read by index for the logger name, log
     * texts, error texts, the session option key, the class names to look up and toString.
     */
    private static final String[] strings = {decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};

    /**
     * Loads the configuration from the data file before anything else, so a read failure, or a
     * stored object that is not a ManagerConfiguration, aborts construction. The three context
     * bindings then route context-level events to this instance's handlers.
     */
    public ManagerServer(EventContext context, String s, String s1, DataFile dataFile) throws Exception {
        super(context, s, s1, (ManagerConfiguration) dataFile.read());
        this.dataFile = dataFile;
        taskPerformer = new MultiThreadedPerformer(true);
        logger = Logger.getLogger(strings[25]);
        logger.log(Level.INFO, strings[22]);
        this.context.bind(contextEventClass1 == null ? (contextEventClass1 = lookupClass(strings[24])) : contextEventClass1, this);
        this.context.bind(contextEventClass2 == null ? (contextEventClass2 = lookupClass(strings[26])) : contextEventClass2, this);
        this.context.bind(contextEventClass3 == null ? (contextEventClass3 = lookupClass(strings[23])) : contextEventClass3, this);
    }

    /**
     * Opens the listener from the current configuration. If creating or starting it throws, any
     * connector already built is closed and only a warning is logged, so the application keeps
     * running without a listener.
     */
    public void handle(ApplicationStartedEvent applicationstartedevent) {
        Connector connector;
        connector = null;
        try {
            connector = new PassiveSocketConnector(configuration.getHost(), configuration.getPort(), null, null);
            startConnector(connector);
        } catch (Throwable throwable) {
            if (connector != null) {
                connector.close();
            }
            logger.log(Level.WARNING, strings[2], throwable);
            return;
        }
        return;
    }

    /**
     * Stops accepting connections first, then stops the task performer, and only after that
     * dispatches the shutdown event.
     */
    public void handle(ApplicationDestroyedEvent applicationdestroyedevent) {
        stopConnector();
        taskPerformer.stop();
        new ServerShutdown(context).dispatch();
    }

    /**
     * Prepares a new session: the message channel is installed before any assembler is bound, and
     * the base assemblers are bound before this server's own.
     */
    public void handle(ContextEvent2 contextevent1) {
        SessionContext sessioncontext;
        sessioncontext = contextevent1.getClient();
        // Each session gets its own Sequence covering 0 to 2147483647 (0x7fffffff), stored as a
        // session option.
        sessioncontext.setOption(strings[1], new Sequence(0L, 0x7fffffffL));
        initMessageChannel(sessioncontext);
        bindMessageAssemblers(sessioncontext, ASSEMBLERS);
        bindMessageAssemblers(sessioncontext, assemblers);
        bindSessionEvents(sessioncontext);
        return;
    }

    /**
     * Fires one ManagerConnectedEvent per domain returned by the failover directory, each carrying
     * the session's remote address; with no domains nothing is fired.
     */
    public void handleResult(ChannelEvent channelevent) {
        Domain adomain[] = (new FailoverServerDirectory(context)).fire().getDomains();
        int i = 0;
        do {
            if (i >= adomain.length) {
                break;
            }
            (new ManagerConnectedEvent(adomain[i], channelevent.getSession().getConnection().getRemoteAddress())).fire();
            i++;
        } while (true);
        return;
    }

    /**
     * Mirrors handleResult, firing one ManagerDisconnectedEvent per domain with the session's
     * remote address.
     */
    public void handle(BindEvent bindevent) {
        Domain adomain[] = (new FailoverServerDirectory(context)).fire().getDomains();
        int i = 0;
        do {
            if (i >= adomain.length) {
                break;
            }
            (new ManagerDisconnectedEvent(adomain[i], bindevent.getSession().getConnection().getRemoteAddress())).fire();
            i++;
        } while (true);
        return;
    }

    /**
     * Performs the login handshake on a new session. The permission check runs on the raw
     * connection before the SSL wrap, so a refused address never reaches SSL. The id starts at 0
     * and is set only once the password message arrives, so errors raised earlier are reported
     * with id 0. The connector is marked handled in every case, failures included.
     */
    public void onResponse(Connector2 connector2) {
        SessionContext sessioncontext;
        PasswordMsg passwordmsg;
        long l;
        sessioncontext = connector2.getSession();
        l = 0L;
        try {
            Connection connection = sessioncontext.getConnection();
            (new PermissionCheckRequest(context, connection.getRemoteAddress(), connection.getRemotePort(), false)).check();
            Connection connection1 = wrapWithSsl(connection);
            // During login the timeout is the value from the dispatched ByteLimitEvent, or the
            // configured connection timeout when none is given; after a good password it is reset
            // to the configured timeout.
            connection1.setTimeout(new ByteLimitEvent(context).dispatch().getValueOr(configuration.getConnectionTimeout()));
            sessioncontext.setConnection(connection1);
            HelloMsg.createOutgoing(sessioncontext).send();
            // Blocks for the client's next response and casts it to PasswordMsg; any other message
            // type fails the cast and lands in the generic Exception branch.
            passwordmsg = (PasswordMsg) (new ResponseEvent2(sessioncontext)).dispatch().getResponse();
            l = passwordmsg.getId();
            verifyPassword(passwordmsg);
            connection1.setTimeout(configuration.getConnectionTimeout());
            new OkMsg(sessioncontext, l).send();
            (new UserLoginEvent(context, sessioncontext, "", true)).fire();
        } catch (InterruptedIOException interruptedioexception) {
            logger.log(Level.WARNING, strings[13], interruptedioexception);
            new UserLoginEvent(context, sessioncontext, "", false).fire();
            sessioncontext.close();
        } catch (IOException ioexception) {
            logger.log(Level.WARNING, strings[17], ioexception);
            sessioncontext.close();
        } catch (PermissionException permissionexception) {
            logger.log(Level.WARNING, strings[18], permissionexception);
            new ErrorMsg(sessioncontext, l, strings[16], "").send();
            sessioncontext.close();
        } catch (ServerException2 serverfailureexception) {
            logger.log(Level.WARNING, strings[19], serverfailureexception);
            new ErrorMsg(sessioncontext, l, strings[14], "").send();
            new UserLoginEvent(context, sessioncontext, "", false).fire();
            sessioncontext.close();
        } catch (Exception exception) {
            logger.log(Level.WARNING, strings[12], exception);
            new ErrorMsg(sessioncontext, l, strings[15], "").send();
            sessioncontext.close();
        } finally {
            connector2.setHandled();
        }
    }

    /**
     * Answers an unrecognised message with an error carrying its id and its toString text as
     * detail.
     */
    public void handle(ManagerMsgUnknown managermsgunknown) {
        (new ErrorMsg(managermsgunknown.getSession(), managermsgunknown.getId(), strings[0], managermsgunknown.toString())).send();
        managermsgunknown.setHandled();
    }

    /**
     * Heartbeats need no reply; marking them handled is the whole response.
     */
    public void handle(HeartBeatMsg heartbeatmsg) {
        heartbeatmsg.setHandled();
    }

    /**
     * Closes the session before marking the message handled; no reply is sent.
     */
    public void handle(QuitMsg quitmsg) {
        quitmsg.getSession().close();
        quitmsg.setHandled();
    }

    /**
     * Replies with the current configuration under the request id; being synchronized with the
     * setter, it runs wholly before or wholly after an update.
     */
    public synchronized void handle(GetManagerConfigurationMsg getmanagerconfigurationmsg) {
        new ManagerConfigurationMsg(getmanagerconfigurationmsg.getSession(), getmanagerconfigurationmsg.getId(), configuration).send();
        getmanagerconfigurationmsg.setHandled();
        return;
    }

    /**
     * Applies a new configuration, restarting the listener only when isSameBinding reports a
     * different binding. The data file is written before the field is replaced, so a write failure
     * leaves the in-memory configuration unchanged and returns an error with the exception's
     * message. A connector created in this call is closed on any failure, and the request is
     * marked handled in every case.
     */
    public synchronized void handle(SetManagerConfigurationMsg setmanagerconfigurationmsg) {
        ManagerConfiguration managerconfiguration;
        Connector connector;
        managerconfiguration = setmanagerconfigurationmsg.getConfiguration();
        connector = null;
        try {
            if (!configuration.isSameBinding(managerconfiguration)) {
                // The old listener is cancelled before the new one binds.
                stopConnector();
                connector = new PassiveSocketConnector(managerconfiguration.getHost(), managerconfiguration.getPort(), null, null);
                startConnector(connector);
            }
            dataFile.write(managerconfiguration);
            configuration = managerconfiguration;
            // The debug setting is applied only after the new configuration has been stored and
            // assigned.
            setDebug(configuration.getDebug());
            (new OkMsg(setmanagerconfigurationmsg.getSession(), setmanagerconfigurationmsg.getId())).send();
        } catch (Throwable throwable) {
            if (connector != null) {
                connector.close();
            }
            logger.log(Level.WARNING, strings[20], throwable);
            (new ErrorMsg(setmanagerconfigurationmsg.getSession(), setmanagerconfigurationmsg.getId(), strings[21], throwable.getMessage())).send();
        } finally {
            setmanagerconfigurationmsg.setHandled();
        }
    }

    public String toString() {
        return strings[3];
    }

    /**
     * Binds the base class's session events first, then eight more event classes, each resolved by
     * name once and cached in its static field.
     */
    protected void bindSessionEvents(SessionContext sessioncontext) {
        super.bindSessionEvents(sessioncontext);
        sessioncontext.bind(sessionEventClass1 == null ? (sessionEventClass1 = lookupClass(strings[7])) : sessionEventClass1, this);
        sessioncontext.bind(sessionEventClass2 == null ? (sessionEventClass2 = lookupClass(strings[6])) : sessionEventClass2, this);
        sessioncontext.bind(sessionEventClass3 == null ? (sessionEventClass3 = lookupClass(strings[10])) : sessionEventClass3, this);
        sessioncontext.bind(sessionEventClass4 == null ? (sessionEventClass4 = lookupClass(strings[9])) : sessionEventClass4, this);
        sessioncontext.bind(sessionEventClass5 == null ? (sessionEventClass5 = lookupClass(strings[11])) : sessionEventClass5, this);
        sessioncontext.bind(sessionEventClass6 == null ? (sessionEventClass6 = lookupClass(strings[8])) : sessionEventClass6, this);
        sessioncontext.bind(sessionEventClass7 == null ? (sessionEventClass7 = lookupClass(strings[4])) : sessionEventClass7, this);
        sessioncontext.bind(sessionEventClass8 == null ? (sessionEventClass8 = lookupClass(strings[5])) : sessionEventClass8, this);
    }

    /**
     * Records the new task as connectionTask and runs it on its own non-daemon thread, which keeps
     * the JVM alive until the task ends. It does not cancel an earlier task, so callers that
     * rebind call stopConnector first.
     */
    private void startConnector(Connector connector) {
        connectionTask = new ConnectorTask(connector, context, taskPerformer);
        Thread thread = new Thread(connectionTask);
        thread.setDaemon(false);
        thread.start();
    }

    /**
     * Wraps the plain socket connection in server-side SSL built from the inherited sslContext; if
     * the connection is not a SocketConnection, the cast throws ClassCastException.
     */
    private Connection wrapWithSsl(Connection connection) throws IOException {
        SSLSocketConnection sslsocketconnection;
        sslsocketconnection = new SSLSocketConnection((SocketConnection) connection, sslContext.getSocketFactory());
        sslsocketconnection.setOwner(true);
        // Server mode together with setNeedClientAuth(true) makes the handshake fail when the
        // client presents no certificate.
        sslsocketconnection.getSocket().setUseClientMode(false);
        sslsocketconnection.getSocket().setNeedClientAuth(true);
        sslsocketconnection.setShutdownSSL(true);
        return sslsocketconnection;
    }

    /**
     * Compares with String.equals against the configured password; a mismatch throws
     * ServerException2, which onResponse turns into an error reply and a failed login.
     */
    private void verifyPassword(PasswordMsg passwordmsg) throws Exception {
        if (!configuration.getPassword().equals(passwordmsg.getPassword())) {
            throw new ServerException2((String) null);
        } else {
            return;
        }
    }

    /**
     * Does nothing before the first start, while connectionTask is still null; the reference is
     * kept after cancel.
     */
    private void stopConnector() {
        if (connectionTask != null) {
            connectionTask.cancel();
        }
    }

    // Loads a class by name, reporting a missing class as NoClassDefFoundError
    static Class lookupClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Changes only one-character input, XORing its lone char with 5; empty and longer input passes
     * through unchanged, and decode then rewrites the returned array in place.
     */
    private static char[] unmask(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 5;
        }
        return cs;
    }

    // Decodes a string constant with a repeating five-character XOR key
    private static String decode(char[] cs) {
        for (int index = 0; index < cs.length; index++) {
            int key;
            // The key depends on position: index 7 gives 7 % 5 = 2, so that char is XORed with 4,
            // and the five keys repeat every five characters.
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 5;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        // Interning lets equal constants share one String instance.
        return new String(cs).intern();
    }
}
