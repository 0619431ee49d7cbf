/*
 * Base for event handlers that each persist one kind of service descriptor and its configuration
 * per domain through a ServiceDataStore. A subclass states which descriptor class it owns through
 * isSupported, and calls bindEvents from its own constructor to register for six shared event
 * classes plus any of its own, as AccountAuthenticationServiceHandler does. Save, failure and
 * lookup events reach the store through openStore, which pairs the domain with this handler's
 * serviceName and dataFileFactory. Configuration is written by applyConfiguration and read back by
 * findConfiguration or resolveConfiguration, which fall back to a caller-supplied default.
 * checkDenied refuses access when a request for the owned descriptor holds a matching module.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.ComponentCollectionEvent;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractServiceHandler extends ManagerRequestHandler implements DescriptorRequestHandler,
    ServiceDescriptorHandler,
    ServiceEventHandler3,
    ServiceCallHandler,
    ManagerEventHandler,
    AccessEventHandler {

    /**
     * Passed with each domain to ServiceDataStore.open; the constructor rejects it unless
     * Assert.isValidString accepts it.
     */
    protected final String serviceName;
    protected final DataFileFactory dataFileFactory;
    protected final Logger log;
    /**
     * Global switch read by WebDavConfigurationAdapter.getLanguages; when true, that loop stops
     * after the first language.
     */
    public static boolean shortCircuit = false;

    /**
     * Event classes bound by bindEvents, loaded by name on first use and then cached for every
     * later instance of any subclass.
     */
    static Class eventClass1, eventClass2, eventClass3, eventClass4, eventClass5, eventClass6;

    protected AbstractServiceHandler(EventContext eventContext,
        String serviceName,
        DataFileFactory dataFileFactory) {

        super(eventContext);
        Assert.isValidString(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(dataFileFactory);
        this.dataFileFactory = dataFileFactory;
        // The logger name is entry 11 of the class's string table.
        this.log = Logger
            .getLogger(strings[11]);
    }

    /**
     * Persists the event's descriptor only when this handler owns its class; otherwise it returns
     * and leaves the event untouched for other handlers. The store is opened with ensurePath true,
     * unlike the delete and lookup paths. The write runs under the session's monitor, taken after
     * the handler's own lock, so saves and deletes for one domain do not interleave; keep that
     * lock order. Any Throwable is logged and wrapped in ServerException2, so setHandled is
     * reached only after a successful write.
     */
    public synchronized void handleSave(ServiceCallEvent event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }

        try {
            Domain domain = event.getSession();
            synchronized (event.getSession()) {
                ServiceDataStore store = openStore(domain, true);
                store.saveServiceDescriptor(event.getDescriptor());
            }
            event.setHandled();
        } catch (Throwable t) {
            log.log(Level.WARNING,
                strings[1],
                t);
            event.setFailure(new ServerException2(t));
        }
    }

    /**
     * Deletes the stored service file for an owned descriptor, with ensurePath false and under the
     * same handler-then-session locking as handleSave. Unlike handleSave, the raw Throwable is set
     * as the failure instead of being wrapped.
     */
    public synchronized void onServiceEvent(ServiceFailureEvent event) {
        if (!isSupported(event.getDescriptor())) {
            return;
        }

        try {
            Domain domain = event.getSession();
            synchronized (event.getSession()) {
                ServiceDataStore store = openStore(domain, false);
                store.getServiceFile().delete();
            }
            event.setHandled();
        } catch (Throwable t) {
            log.log(Level.WARNING,
                strings[2],
                t);
            event.setFailure(t);
        }
    }

    /**
     * Makes no isSupported check, so any handler receiving the event adds whatever its own store
     * holds for the server configuration. A null load adds nothing. Failures go to setError
     * without being logged.
     */
    public synchronized void handleEvent(ServiceLookupEvent event) {
        try {
            ServiceDataStore store = openStore(event.getServerConfig(), false);
            ServiceDescriptor serviceDescriptor = store.loadServiceDescriptor();
            if (serviceDescriptor != null) {
                event.addDescriptor(serviceDescriptor);
            }
        } catch (Throwable t) {
            event.setError(t);
        }
    }

    /**
     * The subclasses compare with equals on getClass, so a subclass of the owned descriptor class
     * does not match.
     */
    protected abstract boolean isSupported(ServiceDescriptor descriptor);

    /**
     * Loads each of the six classes by name from the string table once, caches it in the static
     * fields, and binds this handler to it. The base constructor does not call this method;
     * subclasses override it to add their own class and call it at the end of their constructors.
     */
    protected void bindEvents() {
        eventContext.bind(eventClass1 == null ? (eventClass1 = loadClass(AbstractServiceHandler.strings[4])) : eventClass1,
            this);
        eventContext.bind(eventClass2 == null ? (eventClass2 = loadClass(AbstractServiceHandler.strings[3])) : eventClass2,
            this);
        eventContext.bind(eventClass3 == null ? (eventClass3 = loadClass(AbstractServiceHandler.strings[6])) : eventClass3,
            this);
        eventContext.bind(eventClass4 == null ? (eventClass4 = loadClass(AbstractServiceHandler.strings[5])) : eventClass4,
            this);
        eventContext.bind(eventClass5 == null ? (eventClass5 = loadClass(AbstractServiceHandler.strings[8])) : eventClass5,
            this);
        eventContext.bind(eventClass6 == null ? (eventClass6 = loadClass(AbstractServiceHandler.strings[7])) : eventClass6,
            this);
    }

    /**
     * Stores the configuration the event carries for fieldType. When the event carries none, it
     * returns without touching the store or the event. Errors are logged and passed to setError,
     * and a successful save does not mark the event.
     */
    protected void applyConfiguration(ConfigurationEvent event, Class fieldType) {
        Configuration defaultConfiguration = event.getConfiguration(fieldType);
        if (defaultConfiguration == null) {
            return;
        }

        try {
            ServiceDataStore store = openStore(event.getSession(), true);
            store.saveConfiguration(defaultConfiguration);
        } catch (Throwable t) {
            log.log(Level.WARNING,
                strings[9],
                t);
            event.setError(t);
        }
    }

    /**
     * Returns defaultConfiguration both when loadConfiguration returns null and when opening or
     * loading throws an Exception; an Error is not caught here. For example, a store whose load
     * yields null gives back the default object unchanged.
     */
    protected Configuration findConfiguration(Domain domain, Configuration defaultConfiguration) {
        Configuration result;
        try {
            ServiceDataStore store = openStore(domain, false);
            result = store.loadConfiguration();
            result = result != null ? result : defaultConfiguration;
        } catch (Exception e) {
            log.log(Level.WARNING,
                AbstractServiceHandler.strings[0],
                e);
            result = defaultConfiguration;
        }

        return result;
    }

    /**
     * A configuration attached to the event for fieldType wins, so the store is read only when the
     * event carries none; the default is the last resort, through findConfiguration.
     */
    protected Configuration resolveConfiguration(ExecuteEvent event,
        Class fieldType,
        Configuration defaultConfiguration) {

        Configuration configuration = event.getConfiguration(fieldType);
        if (configuration != null) {
            return configuration;
        }
        return findConfiguration(event.getSession(), defaultConfiguration);
    }

    /**
     * Denies only when the request's descriptor is exactly desclass and the request holds a module
     * of itmclass. The PermissionException message joins the module, a table string and the
     * domain. Requests for other descriptor classes are left for other handlers.
     */
    protected void checkDenied(ServiceAccessRequest event, Class desclass, Class itmclass) {
        if (!desclass.equals(event.getDescriptor().getClass())) {
            return;
        }

        AbstractAuthenticationModule item = event.findFirstItem(itmclass);
        if (item != null) {
            event.setDenied(new PermissionException(item + AbstractServiceHandler.strings[10] + event.getDomain() + ""
            ));
        }
    }

    /**
     * Collects the owner's components, has ServiceDescriptorEvent5 turn the fieldType module into
     * a descriptor, and saves that with ensurePath true. An owner without such a component writes
     * nothing. Store and dispatch failures propagate instead of being logged.
     */
    protected void saveDescriptor(Domain owner, Class fieldType) throws IOException, HandleException {
        ComponentCollectionEvent command = new ComponentCollectionEvent(owner).fire();
        AbstractAuthenticationModule item = command.getComponent(fieldType);
        if (item == null) {
            return;
        }

        ServiceDescriptor descriptor = new ServiceDescriptorEvent5(eventContext, item).dispatch()
            .getServiceDescriptor();

        ServiceDataStore store = openStore(owner, true);
        store.saveServiceDescriptor(descriptor);
    }

    /**
     * Every store in this class is opened here, so all paths share the same serviceName and
     * dataFileFactory.
     */
    protected ServiceDataStore openStore(Domain domain, boolean ensurePath) throws IOException {
        return ServiceDataStore.open(eventContext,
            domain,
            serviceName,
            dataFileFactory,
            ensurePath);
    }

    /**
     * Local events pass without any dispatch. For a remote event a PermissionException raised by
     * the access-request dispatch propagates, and onDescriptorRequest in the subclasses turns it
     * into a ServerFlags error.
     */
    protected void checkPermission(ExecuteEvent event, Class fieldType) throws PermissionException {
        if (event.isRemote()) {
            new ServiceAccessRequest(eventContext,
                event.getSession(),
                event.getServiceDescriptor(),
                fieldType).dispatch();
        }
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the original
     * as its cause, so the lazy class lookups need no try blocks.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Built once at class initialisation; indexes pick class names for loadClass, log messages,
     * the denial message fragment and the logger name.
     */
    private static final String[] strings = {AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars("")),
        AbstractServiceHandler.decodeString(AbstractServiceHandler.decodeChars(""))};

    // Masks the first character of very short strings.
    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        // Exactly one character gets this extra XOR before decodeString; longer input passes
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char chars[]) {
        char list[];
        for (int length = (list = chars).length, i = 0; i < length; i++) {
            char charAt = list[i];
            // The key value is picked by i % 5, so positions 0 and 5 share one value, as do 1 and
            // 6; the array is changed in place.
            list[i] = (char) (charAt ^ (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 15 : 106 : 45 : 28 : 94));
        }

        // Interning returns the pooled instance for equal text.
        return new String(list).intern();
    }
}
