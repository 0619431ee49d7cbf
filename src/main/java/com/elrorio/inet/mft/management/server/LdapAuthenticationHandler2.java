/*
 * A service handler that converts LDAP authentication descriptors into LdapAuthenticator2 modules
 * and converts them back again. onDescriptorRequest checks permission and then builds an
 * authenticator from a matching descriptor. handleDescriptorRequest writes an authenticator's
 * settings into an empty LdapServiceAdapter and returns the resulting descriptor. The descriptor,
 * module and handler types are resolved by name on first use and cached in static fields that all
 * instances share, and the public handler methods synchronize on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.LdapAuthenticator2;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class LdapAuthenticationHandler2 extends AbstractServiceHandler implements ClassListEventHandler {

    // Lazily resolved class references, looked up by their encoded names.
    static Class moduleClass;
    static Class descriptorClass;
    static Class handlerType;
    /**
     * Index 0 names the descriptor type, 1 the module type, 2 the handler type bound in
     * bindEvents, and 3 is the warning logged on unexpected failures.
     */
    private static final String[] strings = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    public LdapAuthenticationHandler2(
        EventContext   context,
        String         path,
        DataFileFactory dataFileFactory) {

        super(context, path, dataFileFactory);
        // Binding happens in the constructor, so the instance receives events as soon as it is
        // built; the overriding bindEvents applies the superclass bindings first.
        bindEvents();
    }

    /**
     * Descriptors of any other type are ignored so other handlers can answer them. A permission
     * failure sets a ServerFlags error, and any other failure is logged and wrapped in a
     * ServerException; a response is set only when both the check and the construction succeed.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent event) {
        if (!isSupported(event.getServiceDescriptor())) {
            return;
        }
        try {
            // The permission check runs against the module class before any adapter is built, so a
            // denied caller causes no descriptor conversion.
            checkPermission(event, moduleClass == null ? (moduleClass = classForName(strings[1])) : moduleClass);
            LdapServiceAdapter adapter =
                LdapServiceAdapter.of((LDAPAuthenticationServiceDescriptor) event.getServiceDescriptor());
            event.setResponse(new LdapAuthenticator2(event.getSession(), adapter));
        } catch (PermissionException e) {
            event.setError(new ServerFlags());
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[3], e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 request) {
        if (!isSupported(request.getRequest())) {
            return;
        }
        // This cast holds because the isSupported overload accepted only that exact module class.
        LdapAuthenticator2 authenticator = (LdapAuthenticator2) request.getRequest();
        LdapServiceAdapter adapter = LdapServiceAdapter.empty();
        authenticator.writeSettings(adapter);
        request.setServiceDescriptor(adapter.getDescriptor());
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        // Passes both the descriptor type and the module type to checkDenied.
        checkDenied(event,
            descriptorClass == null ? (descriptorClass = classForName(strings[0])) : descriptorClass,
            moduleClass == null ? (moduleClass = classForName(strings[1])) : moduleClass);
    }

    public synchronized void onEvent(ClassListEvent event) {
        // Reports the LDAP module class to class-list queries.
        event.addClass(moduleClass == null ? (moduleClass = classForName(strings[1])) : moduleClass);
    }

    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(handlerType == null ? (handlerType = classForName(strings[2])) : handlerType, this);
    }

    /**
     * Uses exact class equality, so a subclass of the descriptor type is not supported.
     */
    protected boolean isSupported(ServiceDescriptor descriptor) {
        return (descriptorClass == null ? (descriptorClass = classForName(strings[0])) : descriptorClass)
            .equals(descriptor.getClass());
    }

    private boolean isSupported(AbstractAuthenticationModule module) {
        return (moduleClass == null ? (moduleClass = classForName(strings[1])) : moduleClass)
            .equals(module.getClass());
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as its cause, and
     * rethrow then sends any throwable out unchecked.
     */
    static Class classForName(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Only a one-character input has its character XORed, here with 0x3e; any other length passes
     * through unchanged.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    // Reverses the per-position XOR encoding of a string constant.
    private static String decode(char[] chars) {
        // Same in-place, position-keyed XOR as in the other handlers, with this class's own five
        // keys; position 5 wraps around to the case-0 key.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = buffer;
            int index = i;
            char c = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 62;
                    break;
            }
            target[index] = (char) (c ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * The cast to T is unchecked, so a checked exception propagates without a throws clause. The
     * RuntimeException return type lets callers write "throw rethrow(e)" so the compiler sees the
     * path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
