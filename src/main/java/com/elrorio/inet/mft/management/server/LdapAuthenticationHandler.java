/*
 * Handles LDAP authentication services and registers itself on the event context at construction.
 * onDescriptorRequest turns a matching descriptor into an LdapAuthenticator after a permission
 * check, and reports denial or failure as an error on the event. handleDescriptorRequest works in
 * reverse, writing a matching authenticator into fresh settings and returning their descriptor.
 * handleAccessEvent and onEvent expose the handled classes for access checks and class listings.
 * The static Class fields are loaded by name on first use and shared by all instances.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.LdapAuthenticator;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class LdapAuthenticationHandler extends AbstractServiceHandler implements ClassListEventHandler {
    /**
     * Compared with an authenticator's exact runtime class. It is also the class checked for
     * permission and added to class lists.
     */
    static Class authDescriptorClass;
    /**
     * Compared with a descriptor's exact class in isSupported, and also passed to checkDenied.
     */
    static Class ldapDescriptorClass;
    /**
     * The registration key, used once in bindEvents.
     */
    static Class registrationClass;

    public LdapAuthenticationHandler(EventContext bus, String tag, DataFileFactory factory) {
        super(bus, tag, factory);

        // bindEvents can be overridden, so an override runs from this constructor before any
        // subclass fields are initialised.
        bindEvents();
    }

    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        // Descriptors of any other exact class are ignored and left for other handlers.
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }

        try {
            checkPermission(event,
                    authDescriptorClass == null ? (authDescriptorClass = truncateMessage(strings[0])) : authDescriptorClass);
            LDAPAccessAuthenticationServiceDescriptor descriptor = (LDAPAccessAuthenticationServiceDescriptor) event.getServiceDescriptor();
            LdapAuthSettings ldapSettings = LdapAuthSettings.of(descriptor);
            event.setResponse(new LdapAuthenticator(event.getSession(), ldapSettings));
        } catch (PermissionException e) {
            // A denial is reported as ServerFlags and is not logged, unlike the other failures
            // below.
            event.setError(new ServerFlags());
        } catch (Throwable e) {
            // Any other throwable is logged as a warning and wrapped in ServerException. This
            // includes class loading errors from truncateMessage and errors from converting the
            // settings.
            log.log(Level.WARNING, strings[2], e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        // Only an exact match with the cached authenticator class is handled, and other modules
        // are ignored.
        if (!matchesAuthDescriptor(event.getRequest())) {
            return;
        }
        LdapAuthenticator authenticator = (LdapAuthenticator) event.getRequest();

        // Fresh settings are filled by the authenticator, and their descriptor becomes the event's
        // answer.
        LdapAuthSettings ldapSettings = LdapAuthSettings.create();
        authenticator.writeTo(ldapSettings);

        event.setServiceDescriptor(ldapSettings.getDescriptor());
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest request) {
        checkDenied(request,
                ldapDescriptorClass == null ? (ldapDescriptorClass = truncateMessage(strings[1])) : ldapDescriptorClass,
                authDescriptorClass == null ? (authDescriptorClass = truncateMessage(strings[0])) : authDescriptorClass);
    }

    public synchronized void onEvent(ClassListEvent event) {
        // This adds the authenticator class, not the descriptor class.
        event.addClass(authDescriptorClass == null ? (authDescriptorClass = truncateMessage(strings[0])) : authDescriptorClass);
    }

    protected void bindEvents() {
        super.bindEvents();
        // Registration happens after the superclass bindings.
        eventContext.bind(registrationClass == null ? (registrationClass = truncateMessage(strings[3])) : registrationClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Equality of exact classes means a subclass of the descriptor class is not supported.
        return (ldapDescriptorClass == null? (ldapDescriptorClass = truncateMessage(strings[1])) : ldapDescriptorClass).equals(descriptor.getClass());
    }

    private boolean matchesAuthDescriptor(AbstractAuthenticationModule abstractServiceModule) {
        return (authDescriptorClass == null ? (authDescriptorClass = truncateMessage(strings[0])) : authDescriptorClass).equals(abstractServiceModule.getClass());
    }
    
    /**
     * Indexes 0 and 1 are class names, index 2 is the warning message, and index 3 is the
     * registration class name.
     */
    private static final String strings[] = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
    
    /**
     * Loads a class by name. A missing class becomes a NoClassDefFoundError whose cause is the
     * original exception, and rethrow passes it on unwrapped. Callers cache only a successful
     * result, so a failed load is tried again on the next use.
     */
    static Class truncateMessage(String message) {
        try {
            try {
                return Class.forName(message);
            }
            catch (ClassNotFoundException e) {
                throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
            }
        }
        catch (Throwable e) {
            throw rethrow(e);
        }
    }
    
    // Applies the single-character XOR step of the string table encoding.
    private static char[] decodeChars(String from) {
        char[] value = from.toCharArray();
        if (value.length == 1) {
            value[0] ^= 'f';
        }
        return value;
    }
    
    // Decodes a string table entry with a five-byte rolling XOR key.
    private static String decodeString(char[] value) {
        for (int i = 0, length = value.length; i < length; i++) {
            char c = value[i];
            switch (i % 5) {
                case 0: c ^= '~';                 break;
                case 1: c ^= 'Y';                 break;
                case 2: c ^= '-';                 break;
                case 3: c ^= 29;                  break;
                default: c = (char) (c ^ 'f');    break;
            }
            value[i] = c;
        }
        return new String(value).intern();
    }
    
    /**
     * The cast to T is erased at runtime, so any throwable escapes without a checked declaration.
     * The return type exists only so callers can write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }
}
