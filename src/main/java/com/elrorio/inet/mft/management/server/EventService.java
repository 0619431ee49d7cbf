/*
 * Serves one kind of service descriptor over the event context. It turns a matching descriptor
 * into a TriggerManager response and turns a TriggerManager back into an EventServiceDescriptor.
 * It also answers access and class-list queries, and at construction it registers itself for one
 * more event type. The three classes it works with are resolved by name from the messages table on
 * first use and kept in cachedClass1 to cachedClass3. The handler methods are synchronized on the
 * instance, so one EventService processes one event at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.workflow.TriggerManager;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class EventService extends AbstractServiceHandler implements ServiceEventListener {

    static Class cachedClass1;
    static Class cachedClass2;
    static Class cachedClass3;
    /**
     * Decoded once, at class initialization. Entry 0 names the extra event type bound in
     * bindEvents. Entry 1 names the class used for permission checks, response matching and the
     * class list. Entry 2 names the descriptor class this service accepts. Entry 3 is the text
     * logged on failure.
     */
    private static final String[] messages = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public EventService(EventContext eventContext, String name, DataFileFactory dataFileFactory) {
        super(eventContext, name, dataFileFactory);
        // bindEvents can be overridden and is called from this constructor, so a subclass override
        // runs before that subclass's own fields are initialized.
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        // Class loading happens inside this try. A name that cannot be resolved therefore lands in
        // the Throwable branch and is logged and reported as a ServerException instead of escaping
        // to the caller.
        try {
            checkPermission(event, cachedClass1 == null ? (cachedClass1 = loadClass(messages[1])) : cachedClass1);
            EventServiceDescriptor serviceDescriptor = (EventServiceDescriptor) event.getServiceDescriptor();
            TriggerManager response = new TriggerManager(event.getSession(), serviceDescriptor);
            event.setResponse(response);
        } catch (PermissionException e) {
            // A refused permission is reported as a ServerFlags error and is not logged.
            event.setError(new ServerFlags());
        } catch (Throwable e) {
            log.log(Level.WARNING, messages[3], e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!isSupportedResponse(event.getRequest())) {
            return;
        }
        TriggerManager triggerManager = (TriggerManager) event.getRequest();
        EventServiceDescriptor descriptor = new EventServiceDescriptor();
        // Copies the manager's triggers into a fresh descriptor, the reverse of the TriggerManager
        // built in onDescriptorRequest.
        triggerManager.exportTriggers(descriptor);
        event.setServiceDescriptor(descriptor);
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest request) {
        checkDenied(request, cachedClass2 == null ? (cachedClass2 = loadClass(messages[2])) : cachedClass2,
                cachedClass1 == null ? (cachedClass1 = loadClass(messages[1])) : cachedClass1);
    }

    public synchronized void onClassListQuery(ClassListQueryEvent event) {
        event.addClass(cachedClass1 == null ? (cachedClass1 = loadClass(messages[1])) : cachedClass1);
    }

    protected void bindEvents() {
        super.bindEvents();
        // Adds a binding for the event type named by messages[0], after the base class has made
        // its own bindings.
        eventContext.bind(cachedClass3 == null ? (cachedClass3 = loadClass(messages[0])) : cachedClass3, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Compares runtime classes with equals, so a subclass of the accepted descriptor class is
        // not handled and onDescriptorRequest returns without answering.
        return (cachedClass2 == null ? (cachedClass2 = loadClass(messages[2])) : cachedClass2).equals(descriptor.getClass());
    }

    private boolean isSupportedResponse(AbstractAuthenticationModule response) {
        return (cachedClass1 == null ? (cachedClass1 = loadClass(messages[1])) : cachedClass1).equals(response.getClass());
    }

    // Resolves a class by name, failing like an unresolved class literal
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Outside onDescriptorRequest this error is not caught, so an unresolvable name
            // propagates out of the calling handler method.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    // Reverses the XOR masking of the obfuscated string constants
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
