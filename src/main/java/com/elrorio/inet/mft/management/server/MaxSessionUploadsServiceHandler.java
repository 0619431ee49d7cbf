/*
 * Handles the upload-limit descriptor class it loads by name, on top of AbstractServiceHandler. An
 * execute request for that descriptor passes the remote permission check and is answered with a
 * SessionCountGuard built from the descriptor's value. A descriptor request for a guard module is
 * answered by reading the guard's limit back into a new MaxSessionUploadsServiceDescriptor. Access
 * checks and class-collection events use the same lazily loaded module class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.MaxSessionUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.security.SessionCountGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxSessionUploadsServiceHandler extends AbstractServiceHandler implements ServiceClassEventHandler {

    /**
     * The module class for permission checks and class collection, and the owned descriptor class,
     * shared by all instances.
     */
    static Class uploadPermissionClass, descriptorClass;
    static Class eventClass;

    public MaxSessionUploadsServiceHandler(EventContext eventContext,
        String serviceName,
        DataFileFactory dataFileFactory) {
        super(eventContext, serviceName, dataFileFactory);
        // The base constructor does not bind, so registration happens here.
        bindEvents();
    }

    /**
     * The cast needs the class loaded from strings[2] to be MaxSessionUploadsServiceDescriptor or
     * a subtype, since isSupported has only matched that class. A denied remote check becomes a
     * ServerFlags error without logging; any other Throwable is logged and wrapped in
     * ServerException.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        try {
            checkPermission(event, uploadPermissionClass == null ? (uploadPermissionClass = loadClass(MaxSessionUploadsServiceHandler.strings[0])) : uploadPermissionClass);
            MaxSessionUploadsServiceDescriptor descriptor = (MaxSessionUploadsServiceDescriptor) event.getServiceDescriptor();
            event.setResponse(new SessionCountGuard(event.getSession(),
                descriptor.getValue()));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, strings[1], t);
            event.setError(new ServerException(t));
        }

    }

    /**
     * The cast to SessionCountGuard needs the module class to be that type or a subtype. For
     * example, a guard whose getLimit returns 3 yields a new
     * MaxSessionUploadsServiceDescriptor(3).
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        if (!matchesUpload(event.getRequest())) {
            return;
        }

        SessionCountGuard guard = (SessionCountGuard) event.getRequest();
        event.setServiceDescriptor(new MaxSessionUploadsServiceDescriptor(guard.getLimit()));
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        checkDenied(event,
            descriptorClass == null ? (descriptorClass = loadClass(MaxSessionUploadsServiceHandler.strings[2])) : descriptorClass,
            uploadPermissionClass == null ? (uploadPermissionClass = loadClass(MaxSessionUploadsServiceHandler.strings[0])) : uploadPermissionClass);
    }

    /**
     * Unlike the account handler, this class answers ClassCollectionEvent through
     * ServiceClassEventHandler; it adds the module class each time.
     */
    public synchronized void onServiceClassEvent(ClassCollectionEvent event) {
        event.addClass(uploadPermissionClass == null ? (uploadPermissionClass = loadClass(MaxSessionUploadsServiceHandler.strings[0])) : uploadPermissionClass);
    }

    /**
     * super goes first, so the six shared classes are bound before the extra one.
     */
    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(eventClass == null ? (eventClass = loadClass(MaxSessionUploadsServiceHandler.strings[3])) : eventClass,
            this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = loadClass(MaxSessionUploadsServiceHandler.strings[2])) : descriptorClass).equals(descriptor.getClass());
    }

    /**
     * Uses equals on getClass, so a subclass of the module class does not match.
     */
    private boolean matchesUpload(AbstractAuthenticationModule item) {
        return (uploadPermissionClass == null ? (uploadPermissionClass = loadClass(MaxSessionUploadsServiceHandler.strings[0])) : uploadPermissionClass).equals(item.getClass());
    }

    /**
     * Index 0 is the module class name, 1 a log message, 2 the descriptor class name and 3 the
     * extra event class name.
     */
    private static final String strings[] = {MaxSessionUploadsServiceHandler.decodeString(MaxSessionUploadsServiceHandler.decodeChars("")),
        MaxSessionUploadsServiceHandler.decodeString(MaxSessionUploadsServiceHandler.decodeChars("")),
        MaxSessionUploadsServiceHandler.decodeString(MaxSessionUploadsServiceHandler.decodeChars("")),
        MaxSessionUploadsServiceHandler.decodeString(MaxSessionUploadsServiceHandler.decodeChars(""))
        };

    // Masks the first character of very short strings.
    private static char[] decodeChars(String s) {
        char chars[] = s.toCharArray();
        // Exactly one character gets this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= '\u006B';
        }
        return chars;
    }

    // XORs each character with a five-value repeating key.
    private static String decodeString(char chars[]) {
        char list[];
        for (int length = (list = chars).length, i = 0; i < length; i++) {
            char charAt = list[i];
            // The key value is picked by i % 5 and the array is changed in place.
            list[i] = (char) (charAt ^ (char) (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 107 : 36 : 69 : 63 : 56));
        }

        return new String(list).intern();
    }
}
