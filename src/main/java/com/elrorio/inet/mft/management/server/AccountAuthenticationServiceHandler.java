/*
 * Handles the one descriptor class it loads by name, building on the persistence and event binding
 * of AbstractServiceHandler. An execute request for that descriptor passes the remote permission
 * check and gets an AccountLoginHandler for the session. A descriptor request for a module of the
 * matching class yields a new AccountAuthenticationServiceDescriptor. Access checks and class-list
 * events use that same lazily loaded module class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.AccountLoginHandler;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountAuthenticationServiceHandler extends AbstractServiceHandler implements ClassListEventHandler {

    /**
     * The module class used for permission checks and class lists, and the owned descriptor class,
     * shared by all instances.
     */
    static Class authPermissionClass, descriptorClass;
    static Class eventClass;

    public AccountAuthenticationServiceHandler(EventContext eventContext,
        String serviceName,
        DataFileFactory dataFileFactory) {
        super(eventContext, serviceName, dataFileFactory);
        // The base constructor does not bind, so the shared events and this class's extra event
        // are registered here.
        bindEvents();
    }

    /**
     * Returns early for descriptors this handler does not own. A denied remote check becomes a
     * ServerFlags error without logging; any other Throwable is logged and wrapped in
     * ServerException.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        try {
            checkPermission(event, authPermissionClass == null ? (authPermissionClass = loadClass(AccountAuthenticationServiceHandler.strings[1])) : authPermissionClass);
            event.setResponse(new AccountLoginHandler(event.getSession()));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, strings[2], t);
            event.setError(new ServerException(t));
        }
    }

    /**
     * Answers only when the request module is exactly the module class; the reply is a
     * default-constructed descriptor with no values taken from the module.
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!matchesAuth(event.getRequest())) {
            return;
        }
        event.setServiceDescriptor(new AccountAuthenticationServiceDescriptor());
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event,
            descriptorClass == null ? (descriptorClass = loadClass(AccountAuthenticationServiceHandler.strings[0])) : descriptorClass,
            authPermissionClass == null ? (authPermissionClass = loadClass(AccountAuthenticationServiceHandler.strings[1])) : authPermissionClass);
    }

    /**
     * Adds the module class every time the event reaches this handler.
     */
    public synchronized void onEvent(ClassListEvent event) {
        event.addClass(authPermissionClass == null ? (authPermissionClass = loadClass(AccountAuthenticationServiceHandler.strings[1])) : authPermissionClass);
    }

    /**
     * super goes first, so the six shared classes are bound before the extra one.
     */
    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(eventClass == null ? (eventClass = loadClass(AccountAuthenticationServiceHandler.strings[3])) : eventClass,
            this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(AccountAuthenticationServiceHandler.strings[0])) : descriptorClass).equals(descriptor.getClass());
    }

    /**
     * Uses equals on getClass, so a subclass of the module class does not match.
     */
    private boolean matchesAuth(AbstractAuthenticationModule item) {
        return (authPermissionClass == null ? (authPermissionClass = loadClass(AccountAuthenticationServiceHandler.strings[1])) : authPermissionClass).equals(item.getClass());
    }

    /**
     * Index 0 is the descriptor class name, 1 the module class name, 2 a log message and 3 the
     * extra event class name.
     */
    private static final String strings[] = {AccountAuthenticationServiceHandler.decodeString(AccountAuthenticationServiceHandler.decodeChars("")),
        AccountAuthenticationServiceHandler.decodeString(AccountAuthenticationServiceHandler.decodeChars("")),
        AccountAuthenticationServiceHandler.decodeString(AccountAuthenticationServiceHandler.decodeChars("")),
        AccountAuthenticationServiceHandler.decodeString(AccountAuthenticationServiceHandler.decodeChars(""))
        };

    // Masks the first character of very short strings.
    private static char[] decodeChars(String s) {
        char as[] = s.toCharArray();
        // Exactly one character gets this extra XOR.
        if (as.length == 1) {
            as[0] ^= 0x52;
        }
        return as;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char chars[]) {
        char list[];
        for (int length = (list = chars).length, i = 0; i < length; i++) {
            char charAt = list[i];
            // The key value is picked by i % 5, so every fifth position reuses the same value.
            list[i] = (char) (charAt ^ (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 82 : 32 : 104 : 22 : 6));
        }

        return new String(list).intern();
    }
}
