/*
 * Base service that answers log-manager messages. bindEvents registers the service on its event
 * context for five handler classes, and handle(ContextEvent2) registers it on each client session
 * and adds the GetLogMsg and LogMsg assemblers there. Configuration events either add
 * defaultConfig, add the stored configuration for a target with defaultConfig as fallback, or
 * apply a configuration. A GetLogMsg resolves the domain, fetches the requested lines through a
 * ResultEvent2, and replies on the same connection. The configuration handlers and the GetLogMsg
 * handler synchronize on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.audit.logging.ResultEvent2;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.messages.GetLogMsg;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetLogMsg$Assembler;
import com.elrorio.inet.mft.management.messages.LogMsg;
import com.elrorio.inet.mft.management.messages.LogMsg$Assembler;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.serialization.DataFileFactory;

/**
 * Abstract service that handles log manager specific messages.
 */
public abstract class LogManagerService extends AbstractServiceHandler implements ClassRegistrationHandler, ConfigurationListEventHandler, ConfigurationEventListener, ConfigurationEventHandler, SessionEventHandler, GetLogMsg$Handler {
    /**
     * One shared default built with false; it is offered for list requests and used as the
     * fallback when a target has no stored configuration.
     */
    protected static final LogConfiguration defaultConfig = new LogConfiguration(false);
    /**
     * Decoded once at class load; indexes 0 to 5 and 7 are class names for loadClass, and index 6
     * is the text sent when fetching a log fails.
     */
    private static final String[] strings = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    /**
     * Filled by the static block and registered on every client session, so all sessions share the
     * same two assembler objects.
     */
    protected static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[2];
    /**
     * Each cache holds the Class resolved the first time its name is needed, so later calls skip
     * Class.forName.
     */
    static Class messageClassCache;
    static Class eventClassCache;
    static Class handlerClassCache;
    static Class handlerClassCache2;
    static Class handlerClassCache3;
    static Class handlerClassCache4;
    static Class handlerClassCache5;


    /**
     * Creates a new instance of this class.
     *
     * @param context the {@link com.elrorio.util.event.EventContext} of this service
     * @param name    the service name
     * @param factory the {@link com.elrorio.util.serialization.DataFileFactory} of this service
     */
    protected LogManagerService(EventContext context, String name, DataFileFactory factory) {
        super(context, name, factory);
    }


    /**
     * Adds the default log configuration to the list.
     *
     * @param event the configuration event
     */
    public synchronized void onEvent(ConfigurationListEvent event) {
        // The default is added every time, whatever configurations are stored.
        event.addConfiguration(defaultConfig);
    }


    /**
     * Supplies the log configuration for the event's target, falling back to the default one.
     *
     * @param event the configuration event
     */
    public synchronized void onEvent(ConfigurationsEvent event) {
        // findConfiguration returns defaultConfig when the target has no stored configuration.
        event.addConfiguration(findConfiguration(event.getTarget(), defaultConfig));
    }


    /**
     * Applies a given configuration.
     *
     * @param event the configuration event
     */
    public synchronized void onEvent(ConfigurationEvent event) {
        // Passes the resolved class to the inherited applyConfiguration.
        applyConfiguration(event, messageClassCache == null ? (messageClassCache = loadClass(strings[5])) : messageClassCache);
    }


    /**
     * Handles {@link ContextEvent2 }
     *
     * @param event the context event
     */
    public void handle(ContextEvent2 event) {
        SessionContext sessionContext = event.getClient();
        // Binds per session, so each connected client's events of this class reach this service;
        // the assemblers are then registered on the same session.
        sessionContext.bind(eventClassCache == null ? (eventClassCache = loadClass(strings[7])) : eventClassCache, this);
        registerAssemblers(sessionContext, assemblers);
    }


    /**
     * Handles 'getlog' messages
     *
     * @param msg the log message
     */
    public synchronized void handle(GetLogMsg msg) {
        try {
            Domain domain = findDescriptor(msg.getDomainName());
            // The ResultEvent2 is dispatched with the domain and the requested line count, and its
            // value is the log text for the reply.
            String logData = new ResultEvent2(domain, msg.getLines()).dispatch().getValue();
            // The reply reuses the request's connection and id, so the client can pair the answer
            // with its request.
            LogMsg response = new LogMsg(msg.getConnection(), msg.getId(), logData);
            response.send();
        } catch (ServiceException se) {
            // A ServiceException anywhere in the try is answered through sendEmptyError; any other
            // Exception goes through sendError with strings[6] and the cause.
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), strings[6], e);
        } finally {
            // Runs on every path, so the message is marked handled even when the reply or the
            // error reply fails.
            msg.setHandled();
        }
    }


    protected void bindEvents() {
        // The base class's bindings are made first, then this service's five handler classes.
        super.bindEvents();
        eventContext.bind(handlerClassCache == null ? (handlerClassCache = loadClass(strings[0])) : handlerClassCache, this);
        eventContext.bind(handlerClassCache2 == null ? (handlerClassCache2 = loadClass(strings[2])) : handlerClassCache2, this);
        eventContext.bind(handlerClassCache3 == null ? (handlerClassCache3 = loadClass(strings[4])) : handlerClassCache3, this);
        eventContext.bind(handlerClassCache4 == null ? (handlerClassCache4 = loadClass(strings[3])) : handlerClassCache4, this);
        eventContext.bind(handlerClassCache5 == null ? (handlerClassCache5 = loadClass(strings[1])) : handlerClassCache5, this);
    }

    static {
        // The assemblers are created once when the class loads.
        assemblers[0] = new GetLogMsg$Assembler();
        assemblers[1] = new LogMsg$Assembler();
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError and rethrows any Throwable unchecked
     * through sneakyThrow.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Unmasks the encoded string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with 0x40.
        if (chars.length == 1) {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five positions, chosen by the index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast lets the original throwable pass through unchecked.
        throw (T) thrown;
    }
}
