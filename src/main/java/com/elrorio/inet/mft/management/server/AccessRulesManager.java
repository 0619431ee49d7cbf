/*
 * Manages per-domain IP access rules over the event system and over management sessions.
 * Descriptor events flow both ways: an access descriptor becomes a new IPAccessController built
 * from the session and its rules, and a controller becomes a new descriptor from its rules. Rule
 * changes come from SetAccessRulesMsg and from IP-blocked notifications, and both persist the
 * domain through saveDescriptor, while GetAccessRulesMsg reads rules back through a query event.
 * The constructor binds start and stop classes on the event context, and each client session gets
 * two bindings plus the message assemblers. Event classes are looked up by name from
 * encryptedStrings on first use and cached in static fields shared by all instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ContextEvent2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SessionEventHandler;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.IPAccessServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg;
import com.elrorio.inet.mft.management.messages.AccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Handler;
import com.elrorio.inet.mft.management.messages.GetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Handler;
import com.elrorio.inet.mft.management.messages.SetAccessRulesMsg$Assembler;
import com.elrorio.inet.mft.security.IPAccessController;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.inet.mft.security.IPAccessRulesEvent;
import com.elrorio.inet.mft.security.IPAccessRulesQueryEvent;
import com.elrorio.inet.mft.security.IPBlockedEvent;
import com.elrorio.inet.mft.security.IPBlockedListener;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccessRulesManager extends AbstractServiceHandler
        implements ServerRequestHandler, IPBlockedListener, SessionEventHandler, GetAccessRulesMsg$Handler, SetAccessRulesMsg$Handler {
    /**
     * Shared by every instance and registered on each new client session, so that session can read
     * and write get-rules requests, rules replies and set-rules requests.
     */
    protected static final ManagerMsgAssembler[] messageAssemblers;

    static {
        messageAssemblers = new ManagerMsgAssembler[] {
                new GetAccessRulesMsg$Assembler(),
                new AccessRulesMsg$Assembler(),
                new SetAccessRulesMsg$Assembler()
        };
    }

    /**
     * bindEvents runs inside the constructor, so the manager is registered with the event context
     * as soon as it exists.
     */
    public AccessRulesManager(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
        super(eventContext, name, dataFileFactory);
        bindEvents();
    }

    /**
     * Only a descriptor whose exact class matches the resolved access descriptor class is served;
     * any other is left untouched for other handlers. A permission failure answers with
     * ServerFlags, and any other Throwable is logged at WARNING and wrapped in ServerException, so
     * the caller always gets either a controller or an error.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        try {
            // If domainClass is still null, it is resolved once from encryptedStrings[1] and
            // stored. Later calls reuse the cached class, and every other lazy class field in this
            // file follows the same pattern.
            checkPermission(event, domainClass == null ? (domainClass = truncateMessage(encryptedStrings[1])) : domainClass);

            IPAccessServiceDescriptor descriptor = (IPAccessServiceDescriptor)event.getServiceDescriptor();
            IPAccessController controller = new IPAccessController(event.getSession(), descriptor.getRules());
            event.setResponse(controller);
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable e) {
            log.log(Level.WARNING, encryptedStrings[0], e);
            event.setError(new ServerException(e));
        }

    }

    /**
     * The reverse mapping accepts only a request whose runtime class equals domainClass exactly,
     * so subclasses are ignored. The cast then relies on that class being an IPAccessController
     * type.
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!isDomainObject(event.getRequest())) {
            return;
        }
        IPAccessController controller = (IPAccessController)event.getRequest();
        IPAccessServiceDescriptor descriptor = new IPAccessServiceDescriptor(controller.getRules());
        event.setServiceDescriptor(descriptor);
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        // Both classes are resolved, if needed, left to right before checkDenied is called with
        // the access descriptor class first and the domain class second.
        checkDenied(event, accessDescriptorClass == null ? (accessDescriptorClass = truncateMessage(encryptedStrings[2])) : accessDescriptorClass, domainClass == null ? (domainClass = truncateMessage(encryptedStrings[1])) : domainClass);
    }

    public synchronized void handle(PayloadEvent event) {
        event.getPayload().bind(startEventClass == null ? (startEventClass = truncateMessage(encryptedStrings[6])) : startEventClass, this);
    }

    /**
     * Persists the event's domain after a block. Any exception is logged and not rethrown, so the
     * blocking side never sees a failure from this listener.
     */
    public synchronized void onIPBlocked(IPBlockedEvent event) {
        try {
            Domain domain = event.getDomain();
            saveDescriptor(domain, domainClass == null ? (domainClass = truncateMessage(encryptedStrings[1])) : domainClass);
        } catch (Exception e) {
            log.log(Level.WARNING, encryptedStrings[7], e);
        }
    }

    public synchronized void handle(ContextEvent2 event) {
        SessionContext sessionContext = event.getClient();
        // Each new client session gets two bindings to this manager before the assemblers are
        // registered, so messages it decodes can reach the handle methods below.
        sessionContext.bind(firstEventClass == null ? (firstEventClass = truncateMessage(encryptedStrings[4])) : firstEventClass, this);
        sessionContext.bind(secondEventClass == null ? (secondEventClass = truncateMessage(encryptedStrings[3])) : secondEventClass, this);
        registerAssemblers(sessionContext, messageAssemblers);
    }

    /**
     * Looks up the domain by name and fires a query event whose result carries the rules. The
     * reply reuses the request's id so the client can pair it with the request. A ServiceException
     * gets an empty error, and any other exception gets an error with the message from
     * encryptedStrings[5].
     */
    public synchronized void handle(GetAccessRulesMsg msg) {
        try {
            Domain domain = findDescriptor(msg.getDomainName());
            IPAccessRule[] accessRules = new IPAccessRulesQueryEvent(domain).fireAndCheck().getRules();
            new AccessRulesMsg(msg.getConnection(), msg.getId(), accessRules).send();
        } catch (ServiceException ex) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), encryptedStrings[5], e);
        } finally {
            // Runs on success and on both error paths, so the message is always marked handled.
            msg.setHandled();
        }
    }

    /**
     * The rules event fires before the save, so a rejected change is never persisted. If the save
     * fails after the event has fired, the new rules may already be in effect, yet the client
     * still receives an error.
     */
    public synchronized void handle(SetAccessRulesMsg msg) {
        try {
            Domain domain = findDescriptor(msg.getDomainName());
            new IPAccessRulesEvent(domain, msg.getRules()).fireAndCheck();
            
            saveDescriptor(domain, domainClass == null ? (domainClass = truncateMessage(encryptedStrings[1])) : domainClass);

            sendOk(msg.getConnection(), msg.getId());
        } catch (ServiceException ex) {
            sendEmptyError(msg.getConnection(), msg.getId());
        } catch (Exception e) {
            sendError(msg.getConnection(), msg.getId(), encryptedStrings[10], e);
        } finally {
            msg.setHandled();
        }
    }

    protected void bindEvents() {
        // The superclass bindings are registered first, then service start and stop are bound to
        // this manager.
        super.bindEvents();
        eventContext.bind(serviceStartClass == null ? (serviceStartClass = truncateMessage(encryptedStrings[9])) : serviceStartClass, this);
        eventContext.bind(serviceStopClass == null ? (serviceStopClass = truncateMessage(encryptedStrings[8])) : serviceStopClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Compares exact classes, so a subclass of the access descriptor type is not supported.
        return (accessDescriptorClass == null ? (accessDescriptorClass = truncateMessage(encryptedStrings[2])) : accessDescriptorClass).equals(descriptor.getClass());
    }

    private boolean isDomainObject(AbstractAuthenticationModule module) {
        return (domainClass == null ? (domainClass = truncateMessage(encryptedStrings[1])) : domainClass).equals(module.getClass());
    }

    /**
     * Static caches that stay null until first resolved and are then shared by all instances.
     */
    static Class domainClass;
    static Class accessDescriptorClass;
    static Class startEventClass;
    static Class firstEventClass;
    static Class secondEventClass;
    static Class serviceStartClass;
    static Class serviceStopClass;

    // Resolves a class by name; any failure is rethrown unchecked
    static Class truncateMessage(String s) {
        try {
            try {
                return Class.forName(s);
            }
            catch (ClassNotFoundException classnotfoundexception) {
                // initCause returns Throwable, so the outer catch hands it to rethrow to throw it
                // from a method that declares no checked exceptions.
                throw new NoClassDefFoundError().initCause(classnotfoundexception);
            }
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Filled once by the static initializer with eleven entries, used as log messages, error text
     * and class names for binding.
     */
    private static final String encryptedStrings[];

    /**
     * A one-character input gets an extra XOR with '.' before decodeString runs, and longer inputs
     * pass through unchanged. The returned array is the one decodeString then changes in place.
     */
    private static char[] decodeChars(String s) {
        char ac[] = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= '.';
        }
        return ac;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char ac[]) {
        char ac1[] = ac;
        int i = ac1.length;
        char ac2[] = ac1;
        // The position modulo 5 picks the key value, so index 7 uses the case-2 value. XOR is its
        // own inverse, so running the loop twice gives back the input.
        for (int j = 0; i > j; j++) {
            char ac3[] = ac2;
            int k = j;
            char c = ac3[k];
            int l;
            switch (j % 5) {
                case 0 :
                    l = 104;
                    break;

                case 1 :
                    l = 46;
                    break;

                case 2 :
                    l = 48;
                    break;

                case 3 :
                    l = 53;
                    break;

                default:
                    l = 46;
                    break;
            }
            ac3[k] = (char)(c ^ (char)l);
        }

        // Interning makes equal results share one String instance.
        return (new String(ac2)).intern();
    }

    static  {
        // Indices 0 to 10 are referenced by the handlers above.
        String as[] = new String[11];
        as[0] = decodeString(decodeChars(""));
        as[1] = decodeString(decodeChars(""));
        as[2] = decodeString(decodeChars(""));
        as[3] = decodeString(decodeChars(""));
        as[4] = decodeString(decodeChars(""));
        as[5] = decodeString(decodeChars(""));
        as[6] = decodeString(decodeChars(""));
        as[7] = decodeString(decodeChars(""));
        as[8] = decodeString(decodeChars(""));
        as[9] = decodeString(decodeChars(""));
        as[10] = decodeString(decodeChars(""));
        encryptedStrings = as;
    }

    /**
     * The unchecked cast to T lets the compiler treat any Throwable as unchecked. The
     * RuntimeException return type only lets callers write "throw rethrow(t)", because the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T
    {
        throw (T) throwable;
    }
}
