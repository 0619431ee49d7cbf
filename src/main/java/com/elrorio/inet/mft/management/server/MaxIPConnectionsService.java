/*
 * Plugs a connection-limit service into the service framework. An execute event with a matching
 * descriptor is checked for permission and answered with a ConnectionLimitGuard built from the
 * session and the descriptor's value. The reverse request turns such a guard back into a
 * descriptor. Access requests are checked against the descriptor and service classes, and class
 * collection events receive the service class, which is loaded by name and cached.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.MaxIPConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConnectionLimitGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxIPConnectionsService extends AbstractServiceHandler implements ServiceClassEventHandler {

    /**
     * Static caches for the classes named by labels[0], labels[1] and labels[3], each loaded on
     * first use.
     */
    static Class serviceClass;
    static Class descriptorClass;
    static Class eventClass;
    /**
     * By position, 0 and 1 name the service and descriptor classes, 2 is a log message, and 3
     * names the event class bound in bindEvents.
     */
    private static final String[] labels = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    public MaxIPConnectionsService(EventContext eventcontext, String s, DataFileFactory datafilefactory) {
        super(eventcontext, s, datafilefactory);
        // Adds the extra event binding once the base class has been constructed.
        bindEvents();
    }

    /**
     * Returns at once for any other descriptor class. A permission failure sets a ServerFlags
     * error; any other failure is logged and wrapped in a ServerException. In both cases no
     * response is set.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent executeevent) {
        if (!isSupported(executeevent.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(executeevent, serviceClass == null ? (serviceClass = loadClass(labels[0])) : serviceClass);
            MaxIPConnectionsServiceDescriptor descriptor = (MaxIPConnectionsServiceDescriptor) executeevent.getServiceDescriptor();
            // For example, a descriptor value of 3 yields a guard for the requesting session built
            // with 3.
            executeevent.setResponse(new ConnectionLimitGuard(executeevent.getSession(), descriptor.getValue()));
        } catch (PermissionException e) {
            executeevent.setError(new ServerFlags());
        } catch (Throwable e) {
            logger.log(Level.WARNING, labels[2], e);
            executeevent.setError(new ServerException(e));
        }
    }

    /**
     * Reverse of onDescriptorRequest: only a request whose class is exactly the service class is
     * converted, and the guard's maximum connections become the new descriptor's value.
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 request) {
        if (!isSupportedMessage(request.getRequest())) {
            return;
        }
        ConnectionLimitGuard guard = (ConnectionLimitGuard) request.getRequest();
        request.setServiceDescriptor(new MaxIPConnectionsServiceDescriptor(guard.getMaxConnections()));
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest serviceaccessrequest) {
        // Each class is loaded and cached on first use before both are passed to checkDenied.
        checkDenied(serviceaccessrequest, descriptorClass == null ? (descriptorClass = loadClass(labels[1])) : descriptorClass, serviceClass == null ? (serviceClass = loadClass(labels[0])) : serviceClass);
    }

    public synchronized void onServiceClassEvent(ClassCollectionEvent classcollectionevent) {
        // Adds the service class to the collected set so that it is known alongside other
        // services' classes.
        classcollectionevent.addClass(serviceClass == null ? (serviceClass = loadClass(labels[0])) : serviceClass);
    }

    @Override
    protected void bindEvents() {
        // The base bindings are made first, then this handler is bound for the extra event class.
        super.bindEvents();
        eventContext.bind(eventClass == null ? (eventClass = loadClass(labels[3])) : eventClass, this);
    }

    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Uses an exact class comparison, so subclasses of the descriptor class are not handled
        // here.
        return (descriptorClass == null ? (descriptorClass = loadClass(labels[1])) : descriptorClass).equals(serviceDescriptor.getClass());
    }

    private boolean isSupportedMessage(AbstractAuthenticationModule service) {
        return (serviceClass == null ? (serviceClass = loadClass(labels[0])) : serviceClass).equals(service.getClass());
    }

    // a missing class surfaces as NoClassDefFoundError
    static Class loadClass(String s) {
        // Same wrapping as the other loader: a checked lookup failure becomes an Error and is
        // rethrown unchecked.
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns a new char array, XORing its one character with 0x61 only when the input has exactly
     * one character.
     */
    private static char[] decodeChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] ^= 0x61;
        }
        return ac;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by index modulo 5; for
     * example, index 4 uses 97. The result is interned.
     */
    private static String decodeString(char[] ac) {
        int length = ac.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 78;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 97;
                    break;
            }
            ac[i] = (char) (ac[i] ^ key);
        }
        return new String(ac).intern();
    }

    /**
     * Rethrows t unchanged through an unchecked cast; the declared return type exists only so
     * callers can write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
