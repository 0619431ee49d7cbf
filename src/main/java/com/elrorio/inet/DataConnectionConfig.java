/*
 * Manages the data-connection endpoint of each server session. When a session starts,
 * handle(ContextEvent2) stores a default active connector, registers the shared command codecs and
 * binds this object for nine event types. Each bound callback then runs prepareContext and
 * runCleanup, builds a passive or active PortBoundConnector, stores it through storeConnector and
 * sends a reply. A session keeps its current connector under connectorKey, where each new command
 * replaces and closes it and onResult hands it out on request. An InetException2 is answered with
 * reply 530, and any other throwable with reply 421 followed by closing the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.CommandCodec;
import com.elrorio.inet.util.PortRange;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance serves every session. Its instance fields are final and set at construction, so
 * per-session state lives in the SessionContext options.
 */
public class DataConnectionConfig extends CommandSupport
        implements SessionEventHandler, ReplyEventHandler2, TransferEventHandler6, RequestEventHandler2, SessionEventHandler2, AddressCommandEventHandler, GoodbyeEventHandler, StatusCommandEventHandler, ResponseHandler5, StatusHandler3 {

    /**
     * Option key for the session's current Connector; storeConnector writes it and onResult reads
     * it.
     */
    protected static final String connectorKey = xorDecode(toXorChars(""));
    protected static final String defaultKey = xorDecode(toXorChars(""));
    /**
     * These codec instances are created once and shared by every session, because runHandlers
     * passes this same static array each time.
     */
    protected static final CommandCodec[] handlers = new CommandCodec[]{
            new EmptyCommandCodec(), new PrivateKeyCodec(), new EncryptedCodec(),
            new AddressCommandCodec(), new StringFlagCodec(), new NoArgCommandCodec(),
            new ValueCodec(), new SecureParameterizedCodec()
    };
    /**
     * Host text placed in passive replies instead of the connection's local address whenever
     * StringTools.isValidString accepts it; see resolveLocalHost.
     */
    protected final String address;
    /**
     * Used only when building passive connectors; active connectors receive just firstPort and
     * lastPort.
     */
    protected final PortRange portRange;
    /**
     * Applied to every connector in storeConnector before it is stored.
     */
    protected final long timeout;
    /**
     * firstPort and lastPort are boxed and passed unchanged to every connector factory call,
     * passive and active.
     */
    protected final Integer firstPort;
    protected final Integer lastPort;
    protected final Logger logger;

    /**
     * Only timeout is checked, against zero through Assert.greaterOrEqual, so a zero timeout is
     * allowed. The logger name comes from the static messages table, which class initialization
     * has already filled.
     */
    public DataConnectionConfig(String address, PortRange portRange, long timeout, Integer firstPort, Integer lastPort) {
        this.address = address;
        this.portRange = portRange;
        Assert.greaterOrEqual(timeout, 0L, messages[5]);
        this.timeout = timeout;
        this.firstPort = firstPort;
        this.lastPort = lastPort;
        this.logger = Logger.getLogger(messages[4]);
    }

    /**
     * Runs at session start in a fixed order: default connector, then codecs, then bindings. If
     * connectToRemotePort fails it closes the session, yet the two later steps still run on that
     * closed context.
     */
    @Override
    public void handle(ContextEvent2 event) {
        SessionContext sessionContext = event.getClient();
        connectToRemotePort(sessionContext);
        runHandlers(sessionContext);
        bindTypes(sessionContext);
    }

    /**
     * If no connector is stored, the result is left untouched. If the stored object is not a
     * PortBoundConnector, the cast fails, a warning is logged and the result again stays
     * unchanged.
     */
    @Override
    public void onResult(ResultEvent5 resultEvent) {
        EventContext context = resultEvent.getContext();
        try {
            PortBoundConnector connector = (PortBoundConnector) context.getOption(connectorKey);
            if (connector != null) {
                resultEvent.setResult(connector);
            }
        } catch (Throwable e) {
            logger.log(Level.WARNING, messages[16], e);
        }
    }

    /**
     * Passive setup answered with a bare 200. A listening connector is created on the control
     * connection's local address within portRange, replacing any earlier one. setHandled in
     * finally marks the command handled on every path, the 530 and 421 replies included.
     */
    @Override
    public void process(EmptyCommand emptyCommand) {
        SessionContext sessionContext = emptyCommand.getSession();
        try {
            prepareContext(sessionContext);
            runCleanup(sessionContext);
            Connector connector = PortBoundConnector.createPassive(sessionContext, sessionContext.getConnection().getLocalAddress(), portRange, firstPort, lastPort);
            storeConnector(sessionContext, connector);
            sendLocalizedMessage(sessionContext, 200);
        } catch (InetException2 ex) {
            sendLocalizedMessage(sessionContext, 530);
        } catch (Throwable e) {
            logFailure(sessionContext, e);
        } finally {
            emptyCommand.setHandled();
        }
    }

    /**
     * Active setup toward the event target's address and port, accepted only when the target's
     * payload is Payload.TYPE_1. Any other payload gets 522 with the supported type appended.
     * runCleanup runs before the payload check, so a rejected request has still been through
     * cleanup.
     */
    @Override
    public void onRequest(ParameterizedEvent parameterizedEvent) {
        SessionContext sessionContext = parameterizedEvent.getSession();
        try {
            prepareContext(sessionContext);
            runCleanup(sessionContext);
            ByteBlockMessage target = parameterizedEvent.getTarget();
            if (target.getPayload() == Payload.TYPE_1) {
                Connector connector2 = PortBoundConnector.createActiveByAddress(sessionContext, target.getInetAddress(), target.getPort(), firstPort, lastPort);
                storeConnector(sessionContext, connector2);
                sendLocalizedMessage(sessionContext, 200);
            } else {
                sendMessage(sessionContext, 522, new StringBuffer().append(messages[1]).append(Payload.TYPE_1).append("").toString());
            }
        } catch (InetException2 ex) {
            sendLocalizedMessage(sessionContext, 530);
        } catch (Throwable e) {
            logFailure(sessionContext, e);
        } finally {
            parameterizedEvent.setHandled();
        }
    }

    /**
     * Extended passive setup. The requested type is accepted when fromValue yields null, TYPE_3 or
     * TYPE_1, and only that accepted branch runs runCleanup, unlike the other callbacks. The reply
     * always advertises TYPE_1, whatever type was requested.
     */
    @Override
    public void onEvent(ValueTaskEvent stringTaskEvent) {
        SessionContext sessionContext = stringTaskEvent.getSession();
        try {
            prepareContext(sessionContext);
            Payload type = Payload.fromValue(stringTaskEvent.getValue());
            if (type == null || type == Payload.TYPE_3 || type == Payload.TYPE_1) {
                runCleanup(sessionContext);
                Connector connector = PortBoundConnector.createPassive(sessionContext, sessionContext.getConnection().getLocalAddress(), portRange, firstPort, lastPort);
                storeConnector(sessionContext, connector);
                // InetAddress.getByName may need a name lookup. An UnknownHostException reaches
                // the Throwable branch after the connector is already stored, so the session ends
                // with 421.
                String s = resolveLocalHost(sessionContext);
                ByteBlockMessage target = new ByteBlockMessage(InetAddress.getByName(s).getAddress(), connector.getPort(), Payload.TYPE_1);
                sendMessage(sessionContext, 229, new StringBuffer().append(messages[2]).append(ConnectionSpecCodec.toText(target, false, false)).append("").toString());
            } else {
                sendMessage(sessionContext, 522, new StringBuffer().append(messages[1]).append(Payload.TYPE_1).append("").toString());
            }
        } catch (InetException2 ex) {
            sendLocalizedMessage(sessionContext, 530);
        } catch (Throwable e) {
            logFailure(sessionContext, e);
        } finally {
            stringTaskEvent.setHandled();
        }
    }

    /**
     * Active setup accepted only for parameters typed FileChooserAction.blankFourth. Other types
     * get 521 with that type appended, whereas onRequest rejects with 522.
     */
    @Override
    public void onAddressCommand(AddressCommand addressCommand) {
        SessionContext sessionContext = addressCommand.getSession();
        try {
            prepareContext(sessionContext);
            runCleanup(sessionContext);
            TypedPayload portTypeInfo = addressCommand.getParameters();
            if (portTypeInfo.getType() == FileChooserAction.blankFourth) {
                Connector connector2 = PortBoundConnector.createActiveByAddress(sessionContext, portTypeInfo.getInetAddress(), portTypeInfo.getPort(), firstPort, lastPort);
                storeConnector(sessionContext, connector2);
                sendLocalizedMessage(sessionContext, 200);
            } else {
                sendMessage(sessionContext, 521, new StringBuffer().append(messages[0]).append(FileChooserAction.blankFourth).append("").toString());
            }
        } catch (InetException2 ex) {
            sendLocalizedMessage(sessionContext, 530);
        } catch (Throwable e) {
            logFailure(sessionContext, e);
        } finally {
            addressCommand.setHandled();
        }
    }

    /**
     * Passive setup whose 228 reply carries a TypedPayload built from the reply host's address
     * bytes, the new port and type blankFourth, encoded by ValueEncoder.
     */
    @Override
    public void handle(SessionRequestEvent sessionRequestEvent) {
        SessionContext sessionContext = sessionRequestEvent.getSession();
        try {
            prepareContext(sessionContext);
            runCleanup(sessionContext);
            Connector connector = PortBoundConnector.createPassive(sessionContext, sessionContext.getConnection().getLocalAddress(), portRange, firstPort, lastPort);
            storeConnector(sessionContext, connector);
            String s = resolveLocalHost(sessionContext);
            TypedPayload file = new TypedPayload(InetAddress.getByName(s).getAddress(), connector.getPort(), FileChooserAction.blankFourth);
            sendMessage(sessionContext, 228, new StringBuffer().append(messages[15]).append(ValueEncoder.encode(file)).append("").toString());
        } catch (InetException2 ex) {
            sendLocalizedMessage(sessionContext, 530);
        } catch (Throwable e) {
            logFailure(sessionContext, e);
        } finally {
            sessionRequestEvent.setHandled();
        }
    }

    /**
     * Passive setup whose 227 reply holds host address and port encoded together by AddressCodec,
     * with no type tag.
     */
    @Override
    public void onStatusCommand(StatusCommand statusCommand) {
        SessionContext sessionContext = statusCommand.getSession();
        try {
            prepareContext(sessionContext);
            runCleanup(sessionContext);
            Connector connector = PortBoundConnector.createPassive(sessionContext, sessionContext.getConnection().getLocalAddress(), portRange, firstPort, lastPort);
            storeConnector(sessionContext, connector);
            String s = resolveLocalHost(sessionContext);
            AddressPort value = new AddressPort(InetAddress.getByName(s).getAddress(), connector.getPort());
            sendMessage(sessionContext, 227, new StringBuffer().append("").append(AddressCodec.encode(value)).append("").toString());
        } catch (InetException2 ex) {
            sendLocalizedMessage(sessionContext, 530);
        } catch (Throwable e) {
            logFailure(sessionContext, e);
        } finally {
            statusCommand.setHandled();
        }
    }

    /**
     * Active setup with no type check: the AddressPort carried by the event is used directly as
     * the remote endpoint.
     */
    @Override
    public void handleResponse(CommandEvent responseEvent) {
        SessionContext sessionContext = responseEvent.getSession();
        try {
            prepareContext(sessionContext);
            runCleanup(sessionContext);
            AddressPort portType = responseEvent.getCommand();
            Connector connector = PortBoundConnector.createActiveByAddress(sessionContext, portType.getInetAddress(), portType.getPort(), firstPort, lastPort);
            storeConnector(sessionContext, connector);
            sendLocalizedMessage(sessionContext, 200);
        } catch (InetException2 ex) {
            sendLocalizedMessage(sessionContext, 530);
        } catch (Throwable e) {
            logFailure(sessionContext, e);
        } finally {
            responseEvent.setHandled();
        }
    }

    /**
     * Passive setup whose 227 reply text is only the decimal port, for example "50010" for a
     * connector on port 50010, with no host part.
     */
    @Override
    public void visit(EmptyEvent emptyEvent) {
        SessionContext sessionContext = emptyEvent.getSession();
        try {
            prepareContext(sessionContext);
            runCleanup(sessionContext);
            Connector connector = PortBoundConnector.createPassive(sessionContext, sessionContext.getConnection().getLocalAddress(), portRange, firstPort, lastPort);
            storeConnector(sessionContext, connector);
            sendMessage(sessionContext, 227, Integer.toString(connector.getPort()));
        } catch (InetException2 ex) {
            sendLocalizedMessage(sessionContext, 530);
        } catch (Throwable e) {
            logFailure(sessionContext, e);
        } finally {
            emptyEvent.setHandled();
        }
    }

    // Default data connection targets the client's control port minus one.
    protected void connectToRemotePort(SessionContext sessionContext) {
        try {
            // For example, a control connection from remote port 50000 yields a connector aimed at
            // port 49999.
            Connector connector = PortBoundConnector.createActive(sessionContext, sessionContext.getConnection().getRemoteAddress(), sessionContext.getConnection().getRemotePort() - 1, firstPort, lastPort);
            storeConnector(sessionContext, connector);
        } catch (Throwable e) {
            // Any failure here, including one from storeConnector, closes the whole session
            // instead of leaving it without a default connector.
            logger.log(Level.WARNING, messages[3], e);
            sessionContext.close();
        }
    }

    protected void runHandlers(SessionContext sessionContext) {
        addListeners(sessionContext, handlers);
    }

    /**
     * Each event class is loaded by name on first use and cached in its static field, so later
     * sessions skip Class.forName. A missing class raises NoClassDefFoundError from loadClass,
     * which stops this method before that type and every later one in the list is bound.
     */
    protected void bindTypes(SessionContext sessionContext) {
        sessionContext.bind(resultEventType == null ? (resultEventType = loadClass(messages[12])) : resultEventType, this);
        sessionContext.bind(emptyCommandType == null ? (emptyCommandType = loadClass(messages[9])) : emptyCommandType, this);
        sessionContext.bind(parameterizedEventType == null ? (parameterizedEventType = loadClass(messages[7])) : parameterizedEventType, this);
        sessionContext.bind(valueTaskEventType == null ? (valueTaskEventType = loadClass(messages[11])) : valueTaskEventType, this);
        sessionContext.bind(addressCommandType == null ? (addressCommandType = loadClass(messages[10])) : addressCommandType, this);
        sessionContext.bind(sessionRequestEventType == null ? (sessionRequestEventType = loadClass(messages[14])) : sessionRequestEventType, this);
        sessionContext.bind(statusCommandType == null ? (statusCommandType = loadClass(messages[13])) : statusCommandType, this);
        sessionContext.bind(commandEventType == null ? (commandEventType = loadClass(messages[8])) : commandEventType, this);
        sessionContext.bind(emptyEventType == null ? (emptyEventType = loadClass(messages[6])) : emptyEventType, this);
    }

    /**
     * getAccount is called only for its possible InetException2 and its result is discarded. The
     * callbacks answer that exception with 530 before any connector is built.
     */
    protected void prepareContext(SessionContext sessionContext) throws InetException2 {
        getAccount(sessionContext);
    }

    /**
     * The configured address wins when StringTools.isValidString accepts it; otherwise the control
     * connection's local address is used.
     */
    protected String resolveLocalHost(SessionContext eventContext) {
        return StringTools.isValidString(address) ? address : eventContext.getConnection().getLocalAddress();
    }

    /**
     * The timeout is set first, then the previous connector is closed, and only then is the new
     * one stored, so a replaced connector is not left open. If close throws IOException, the new
     * connector is not stored and the exception reaches the caller; in the callbacks that means
     * 421 and session close.
     */
    protected void storeConnector(SessionContext context, Connector connector) throws IOException {
        connector.setTimeout(timeout);
        Connector oldConnector = (Connector) context.getOption(connectorKey);
        if (oldConnector != null) {
            oldConnector.close();
        }
        context.setOption(connectorKey, connector);
    }

    /**
     * Shared fallback for unexpected errors. The 421 reply is sent before close so it can still
     * reach the client.
     */
    private void logFailure(SessionContext sessionContext, Throwable e) {
        logger.log(Level.WARNING, messages[3], e);
        sendLocalizedMessage(sessionContext, 421);
        sessionContext.close();
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] a) {
        // Works in place on the given array, XORing each char with vk of its position, so the key
        // pattern repeats every five chars. Interning makes equal results share one String
        // instance.
        for (int i = 0, l = a.length; i < l; i++) {
            a[i] ^= (char) vk(i);
        }
        return new String(a).intern();
    }

    /**
     * A one-char input is XORed with m_original here and again with vk(0) in xorDecode, so it ends
     * up XORed with both values; longer inputs pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) a[0] ^= (char) m_original;
        return a;
    }

    /**
     * The key is chosen by position modulo 5, so positions 4, 9, 14 and so on use m_original, and
     * position 7 takes the case 2 value.
     */
    private static int vk(int idx) {
        switch (idx % 5) {
            case 0:
                return 0x06;
            case 1:
                return 0x4F;
            case 2:
                return 0x43;
            case 3:
                return 0x6B;
            default:
                return m_original;
        }
    }

    /**
     * Lazily filled Class caches for bindTypes. They are plain static fields without
     * synchronization, so concurrent first sessions may each call loadClass.
     */
    static Class resultEventType, emptyCommandType, parameterizedEventType, valueTaskEventType, addressCommandType, sessionRequestEventType, statusCommandType, commandEventType, emptyEventType;

    /**
     * A compile-time constant, so vk can use it inside static initializers that appear earlier in
     * the class, such as connectorKey's. If it were not constant, those earlier calls would read
     * 0.
     */
    private static final int m_original = 0x4B;
    /**
     * Indexed text table for replies, log text and the class names passed to loadClass in
     * bindTypes. Every index used in the class must stay within its 17 entries.
     */
    private static final String[] messages = new String[]{
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
    };

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError with the original as
     * its cause, so callers need no throws clause.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
