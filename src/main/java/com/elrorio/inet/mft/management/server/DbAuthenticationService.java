/*
 * Runs one service type in both directions. When an execute event carries a descriptor of exactly
 * its descriptor class, it checks permission and answers with a PooledDatabaseAuthenticator built
 * over a DbAuthenticationServiceAdapter. When asked for a descriptor, it turns such an
 * authenticator back into one through a default adapter. The classes it compares against are
 * looked up by name from encodedStrings on first use and cached in static fields that all
 * instances share. The constructor binds the handlers, and class list events learn its service
 * class through onEvent.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.PooledDatabaseAuthenticator;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.DBAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class DbAuthenticationService extends AbstractServiceHandler implements ClassListEventHandler {


    /**
     * These stay null until first use; every read goes through the same null-check-then-assign
     * expression, so the lookup by name happens on demand.
     */
    static Class serviceClass;
    static Class descriptorClass;
    static Class eventClass;
    /**
     * Used by index, in a different order from the sibling service: 0 names the service class, 1
     * the bound event class, 2 the descriptor class, and 3 is the warning text logged on failure.
     */
    private static final String[] encodedStrings = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars(""))};


    public DbAuthenticationService(EventContext context, String name, DataFileFactory dataFileFactory) {
        super(context, name, dataFileFactory);
        // Binds this instance once the superclass constructor has set up eventContext.
        bindEvents();
    }


    public synchronized void onDescriptorRequest(ExecuteEvent executeEvent) {
        ServiceDescriptor serviceDescriptor = executeEvent.getServiceDescriptor();
        // Descriptors of any other class are left for other services, and the event is not
        // touched.
        if (!isSupported(serviceDescriptor)) {
            return;
        }
        try {
            // A failed check throws PermissionException, so no adapter or authenticator is created
            // for a caller that lacks permission.
            checkPermission(executeEvent, serviceClass==null?(serviceClass = truncateMessage(encodedStrings[0])):serviceClass);
            DbAuthenticationServiceAdapter adapter = DbAuthenticationServiceAdapter.create((DBAuthenticationServiceDescriptor) executeEvent.getServiceDescriptor());
            executeEvent.setResponse(new PooledDatabaseAuthenticator(executeEvent.getSession(), adapter));
        } catch (PermissionException e) {
            // Permission failures get a ServerFlags error. Every other Throwable, including a
            // failed cast or a NoClassDefFoundError from a class lookup, is logged and wrapped in
            // ServerException.
            executeEvent.setError(new ServerFlags());
        } catch (Throwable e) {
            log.log(Level.WARNING, encodedStrings[3], e);
            executeEvent.setError(new ServerException(e));
        }
    }


    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 serviceDescriptorEvent) {
        // Acts only when the request's exact class equals the service class.
        if (!isServiceSupported(serviceDescriptorEvent.getRequest())) {
            return;
        }
        PooledDatabaseAuthenticator request = (PooledDatabaseAuthenticator) serviceDescriptorEvent.getRequest();
        DbAuthenticationServiceAdapter adapter = DbAuthenticationServiceAdapter.createDefault();
        // The authenticator writes its settings into the default adapter, and the adapter's
        // descriptor becomes the event's answer.
        request.writeTo(adapter);
        serviceDescriptorEvent.setServiceDescriptor(adapter.getDescriptor());
    }


    public synchronized void handleAccessEvent(ServiceAccessRequest serviceAccessEvent2) {
        // The decision is left to checkDenied in the base class, which gets both the descriptor
        // class and the service class.
        checkDenied(serviceAccessEvent2, descriptorClass==null?(descriptorClass = truncateMessage(encodedStrings[2])):descriptorClass, serviceClass==null?(serviceClass = truncateMessage(encodedStrings[0])):serviceClass);
    }


    public synchronized void onEvent(ClassListEvent classListEvent) {
        // Adds the service class so the list built by the event includes this service.
        classListEvent.addClass(serviceClass==null?(serviceClass = truncateMessage(encodedStrings[0])):serviceClass);
    }


    protected void bindEvents() {
        super.bindEvents();
        // Keeps the base class bindings and adds one for the class at index 1.
        eventContext.bind(eventClass==null?(eventClass=truncateMessage(encodedStrings[1])):eventClass, this);
    }


    protected boolean isSupported(ServiceDescriptor serviceDescriptor) {
        // Class.equals matches only the exact class, so a subclass of the descriptor class is not
        // supported.
        return (descriptorClass==null?(descriptorClass=truncateMessage(encodedStrings[2])):descriptorClass).equals(serviceDescriptor.getClass());
    }


    private boolean isServiceSupported(AbstractAuthenticationModule authenticator) {
        return (serviceClass==null?(serviceClass = truncateMessage(encodedStrings[0])):serviceClass).equals(authenticator.getClass());
    }



    // Resolves a class by name for the event bindings
    static Class truncateMessage(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Turns a missing class into an unchecked error that keeps the original cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    private static char[] decodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only input of exactly one character gets this extra XOR before decodeString runs
            // over every character.
            chars[0] = (char) (chars[0] ^ 125);
        }
        return chars;
    }
    // XORs each character with a five-value rotating key
    private static String decodeString(char[] chars) {
        for (int i=0; i< chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 71; break;
                case 1: key = 17; break;
                case 2: key = 14; break;
                case 3: key = 40; break;
                default: key = 125; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance of an equal string.
        return new String(chars).intern();
    }
}
