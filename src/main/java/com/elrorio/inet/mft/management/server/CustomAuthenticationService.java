/*
 * Service handler for the custom-authentication descriptor type. It turns a matching descriptor
 * into an AuthenticationHandler through CustomAuthenticationAdapter, and builds a descriptor back
 * from such a handler. It also adds its module class to class-list events and applies the base
 * denial check to access requests. Most entry points are synchronized on the instance. Every class
 * they compare against is resolved once by name and cached in static fields.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.authentication.AuthenticationHandler;
import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class CustomAuthenticationService extends AbstractServiceHandler implements ClassListEventHandler
{

    /**
     * bindEvents runs after the superclass constructor, so the base bindings and eventContext
     * exist before this class adds its own binding.
     */
    public CustomAuthenticationService(EventContext eventcontext, String s, DataFileFactory dataFileFactory)
    {
        super(eventcontext, s, dataFileFactory);
        bindEvents();
    }

    /**
     * Only a descriptor whose exact runtime class equals the cached descriptor class is handled,
     * so subclasses are ignored. The permission check comes before the cast, so a refused caller
     * gets a ServerFlags error and no handler. Any other failure is logged and returned as a
     * ServerException.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent executeEvent)
    {
        if (!isSupported(executeEvent.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(executeEvent, authModuleClass == null ? authModuleClass = classForName(strings[0]) : authModuleClass);
            CustomAuthenticationServiceDescriptor customauthenticationservicedescriptor = (CustomAuthenticationServiceDescriptor)executeEvent.getServiceDescriptor();
            CustomAuthenticationAdapter config = CustomAuthenticationAdapter.fromDescriptor(customauthenticationservicedescriptor);
            executeEvent.setResponse(new AuthenticationHandler(executeEvent.getSession(), config));
        } catch (PermissionException permissionexception) {
            executeEvent.setError(new ServerFlags());
        } catch (Throwable throwable1) {
            log.log(Level.WARNING, strings[1], throwable1);
            executeEvent.setError(new ServerException(throwable1));
        }
    }

    /**
     * Works in the opposite direction to onDescriptorRequest. A default adapter is filled from the
     * handler's current settings through applyTo, and its descriptor becomes the event's answer.
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 servicedescriptorevent)
    {
        if (!matchesAuthModule(servicedescriptorevent.getRequest())) {
            return;
        }
        AuthenticationHandler authenticationhandler = (AuthenticationHandler)servicedescriptorevent.getRequest();
        CustomAuthenticationAdapter config = CustomAuthenticationAdapter.createDefault();
        authenticationhandler.applyTo(config);
        servicedescriptorevent.setServiceDescriptor(config.getDescriptor());
    }

    /**
     * Defers to the base checkDenied, giving it the descriptor and module classes of this service.
     */
    public synchronized void handleAccessEvent(ServiceAccessRequest serviceAccessrequest) {
        checkDenied(serviceAccessrequest, (descriptorClass == null ? descriptorClass = classForName(strings[2]) : descriptorClass), (authModuleClass == null ? authModuleClass = classForName(strings[0]) : authModuleClass));
    }

    /**
     * Adds the authentication module class to every class list gathered through this event.
     */
    public synchronized void onEvent(ClassListEvent classlistevent) {
        classlistevent.addClass(authModuleClass == null ? authModuleClass = classForName(strings[0]) : authModuleClass);
    }

    /**
     * The superclass bindings are made first, then this handler is bound for the cached event
     * class on the shared context.
     */
    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(eventClass == null ? eventClass = classForName(strings[3]) : eventClass, this);
    }

    protected boolean isSupported(ServiceDescriptor ServiceDescriptor1) {
        return (descriptorClass == null ? descriptorClass = classForName(strings[2]) : descriptorClass).equals(ServiceDescriptor1.getClass());
    }

    /**
     * Compares exact runtime classes, so a subclass of the module is not matched.
     */
    private boolean matchesAuthModule(AbstractAuthenticationModule abstractauthenticationmodule)
    {
        return (authModuleClass == null ? authModuleClass = classForName(strings[0]) : authModuleClass).equals(abstractauthenticationmodule.getClass());
    }

    /**
     * Checked lookup failures surface unchecked: a missing class becomes a NoClassDefFoundError
     * with the original cause. Anything thrown is passed through rethrow unchanged.
     */
    static Class classForName(String s)
    {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    /**
     * These cached classes are null until first use and are shared by all instances.
     */
    static Class authModuleClass;
    static Class descriptorClass;
    static Class eventClass;
    /**
     * Changes the input only when it is a single char; otherwise its chars are returned as they
     * are.
     */
    private static char[] decodeChars(String what) {
        char[] arr = what.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 42;
        }
        return arr;
    }
    /**
     * Each char is XORed with one of five keys chosen by index mod 5. The text is then interned.
     */
    private static String decodeString(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
            case 0:
                arr[i] ^= 25;
                break;
            case 1:
                arr[i] ^= 116;
                break;
            case 2:
                arr[i] ^= 30;
                break;
            case 3:
                arr[i] ^= 116;
                break;
            default:
                arr[i] ^= 42;
            }
        }
        return new String(arr).intern();
    }
    private static final String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};
    /**
     * Generic erasure lets the throwable pass unchecked; the return type exists only for "throw
     * rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
