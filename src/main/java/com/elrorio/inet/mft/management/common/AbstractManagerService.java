/*
 * Serves management sessions on the server side: XML serializer delegates are registered once when
 * the class loads, and each instance builds an SSLContext from a keystore. A subclass prepares a
 * session by calling initMessageChannel, bindMessageAssemblers and bindSessionEvents. Outgoing
 * results are then written, and incoming messages read, through the session's MessageChannel, and
 * any failure closes the session. Each write or read dispatches a follow-up event that the logging
 * handlers report when debug mode is on. Id requests draw from a Sequence that must already be
 * stored on the connection under ID_SEQUENCE_KEY.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.DataEventHandler;
import com.elrorio.inet.RequestEventHandler;
import com.elrorio.inet.TargetEvent;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.ListEventHandler;
import com.elrorio.inet.CloseHandler;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.ResponseEvent2;
import com.elrorio.inet.ResultEvent4;
import com.elrorio.inet.util.PortRange$Delegate;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.inet.vfs.AccountPersistenceEntry;
import com.elrorio.inet.vfs.GroupDelegateEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.xml.XMLSerializer;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

public abstract class AbstractManagerService implements GetIdRequest.Handler, CloseHandler, ListEventHandler, RequestEventHandler, DataEventHandler {

    /**
     * Keys for per-session options: the id Sequence and the MessageChannel are looked up under
     * these by the handlers.
     */
    protected static final String ID_SEQUENCE_KEY = decodeString(decodeChars(""));
    protected static final String MESSAGE_CHANNEL_KEY = decodeString(decodeChars(""));
    /**
     * Four assembler instances shared by every session that is given this array.
     */
    protected static final ManagerMsgAssembler[] ASSEMBLERS = {new HelloMsgAssembler(), new PasswordMsgAssembler(), new OkMsgAssembler(),
            new ErrorMsgAssembler()};

    static {
        // Done in a static block so the delegates are registered before any instance can
        // serialize.
        XMLSerializer.registerDelegate(new PortRange$Delegate());
        XMLSerializer.registerDelegate(new AccountPersistenceEntry());
        XMLSerializer.registerDelegate(new GroupDelegateEntry());
    }

    protected final EventContext context;
    protected final SSLContext sslContext;
    protected ManagerConfiguration configuration;
    protected boolean logMessages;
    protected final Logger logger;

    /**
     * Both context and configuration must be non-null, and password must be non-null because
     * toCharArray runs before configuration is checked. setDebug runs last because it reads the
     * stored configuration.
     */
    public AbstractManagerService(EventContext context, String keystore, String password, ManagerConfiguration configuration) throws Exception {
        Assert.notNull(context);
        this.context = context;
        this.sslContext = SSLContextTools.create(strings[9], keystore,
                password.toCharArray(), "");
        Assert.notNull(configuration);
        this.configuration = configuration;
        logger = Logger.getLogger(strings[10]);
        setDebug(this.configuration.getDebug());
    }

    /**
     * Ids come from the connection's own Sequence, so numbering is per session. With no Sequence
     * stored under ID_SEQUENCE_KEY, this call throws.
     */
    public void handle(GetIdRequest request) {
        request.setId(((Sequence)request.getConnection().getOption(ID_SEQUENCE_KEY)).nextValue());
    }

    /**
     * Writes the result first, then dispatches a RequestEvent for logging, and only then marks the
     * event handled. On any failure a warning is logged, the session is closed and the event stays
     * unhandled.
     */
    public void handle(ResultEvent4 o) {
        SessionContext sessionContext = o.getConnection();

        try {
            MessageChannel messageChannel = (MessageChannel)sessionContext.getOption(MESSAGE_CHANNEL_KEY);
            messageChannel.writeMessage((ManagerMsg)o.getResult());
            new RequestEvent(sessionContext, o.getResult()).dispatch();
            o.setHandled();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[2], t);
            sessionContext.close();
        }
    }

    /**
     * Reads one message, dispatches a TargetEvent for logging and then sets it as the response. On
     * failure no response is set and the session is closed.
     */
    public void handle(ResponseEvent2 event) {
        SessionContext sessionContext = event.getConnection();

        try {
            MessageChannel messageChannel = (MessageChannel)sessionContext.getOption(MESSAGE_CHANNEL_KEY);
            ManagerMsg result = messageChannel.readMessage(sessionContext);
            new TargetEvent(sessionContext, result).dispatch();
            event.setResponse(result);
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[3], t);
            sessionContext.close();
        }
    }

    public void handle(RequestEvent event) {
        if(logMessages) {
            logger.log(Level.INFO, strings[1] + event.getRequest());
        }
    }

    public void handle(TargetEvent event) {
        if(logMessages) {
            logger.log(Level.INFO, strings[0] + event.getTarget());
        }
    }

    /**
     * Must run before any send or receive event arrives, since both handlers fetch the channel
     * under MESSAGE_CHANNEL_KEY. Each session gets a fresh channel.
     */
    protected void initMessageChannel(SessionContext context) {
        MessageChannel channel = new MessageChannel();
        context.setOption(MESSAGE_CHANNEL_KEY, channel);
    }

    /**
     * Binds this object to five event classes, resolving each name once and caching the Class in a
     * static field for later sessions.
     */
    protected void bindSessionEvents(SessionContext context) {
        boolean breakLoops = ManagerMsg.breakLoops;
        context.bind(getIdRequestClass == null
                ? (getIdRequestClass = classForName(strings[6]))
                : getIdRequestClass, this);
        context.bind(sendMessageRequestClass == null
                ? (sendMessageRequestClass = classForName(strings[7]))
                : sendMessageRequestClass, this);
        context.bind(receiveMessageRequestClass == null
                ? (receiveMessageRequestClass = classForName(strings[4]))
                : receiveMessageRequestClass, this);
        context.bind(messageSentEventClass == null
                ? (messageSentEventClass = classForName(strings[5]))
                : messageSentEventClass, this);
        context.bind(messageReceivedEventClass == null
                ? (messageReceivedEventClass = classForName(strings[8]))
                : messageReceivedEventClass, this);
        if (Event.controlFlag != 0) {
            ManagerMsg.breakLoops = !breakLoops;
        }
    }

    /**
     * Stores each assembler twice on the session, keyed by its message type number boxed as an
     * Integer and by its message class, so it can be found by either.
     */
    protected void bindMessageAssemblers(SessionContext context, ManagerMsgAssembler[] assemblers) {
        boolean breakLoops = ManagerMsg.breakLoops;
        for (ManagerMsgAssembler assembler : assemblers) {
            context.setOption(new Integer(assembler.getMessageType()), assembler);
            context.setOption(assembler.getMessageClass(), assembler);
            if (breakLoops) {
                break;
            }
        }
    }

    /**
     * Changes the root logger, which is shared by the whole JVM: its level becomes INFO in debug
     * mode and WARNING otherwise, and the same level is applied to its handlers. The debug flag
     * also switches per-message logging.
     */
    protected void setDebug(boolean debug) {
        boolean breakLoops = ManagerMsg.breakLoops;
        Level level = debug ? Level.INFO : Level.WARNING;
        Logger lg = Logger.getLogger("");
        lg.setLevel(level);
        Handler[] handlers = lg.getHandlers();

        for (Handler handler : handlers) {
            handler.setLevel(level);
            if (breakLoops) {
                break;
            }
        }
        logMessages = debug;
    }

    // Class objects resolved lazily by name and cached
    static Class getIdRequestClass;

    static Class sendMessageRequestClass;

    static Class receiveMessageRequestClass;

    static Class messageSentEventClass;

    static Class messageReceivedEventClass;
    /**
     * Wraps the checked exception in NoClassDefFoundError with the cause kept, so the binding code
     * needs no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Entries 0 and 1 are log prefixes, 2 and 3 are warning texts, 4 to 8 are the bound class
     * names, 9 is passed to SSLContextTools.create and 10 names the logger.
     */
    private static final String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };

    /**
     * Only a one-character input is changed, by XOR with 78. Position 0 in decodeString then uses
     * 98, so a single character c ends up as c ^ 78 ^ 98.
     */
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 78);
        }

        return chars;
    }

    /**
     * Overwrites the array in place with a key chosen by position mod 5, then interns the result.
     * For example, index 3 is XORed with 114.
     */
    private static String decodeString(char[] chars) {
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            int d;
            // XOR with a repeating five-value key
            switch (i % 5) {
                case 0:
                    d = 98;
                    break;
                case 1:
                    d = 6;
                    break;
                case 2:
                    d = 116;
                    break;
                case 3:
                    d = 114;
                    break;
                default:
                    d = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ d);
        }
        return new String(chars).intern();
    }
}
