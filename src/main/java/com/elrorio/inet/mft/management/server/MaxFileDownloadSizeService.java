/*
 * Converts between MaxFileDownloadSizeServiceDescriptor objects and UploadSizeGuard modules for
 * the service framework. A descriptor-to-module request is accepted only when the descriptor's
 * class matches and the caller passes the permission check, and it yields a guard built from the
 * session and the descriptor's value. The reverse request rebuilds a descriptor from the guard's
 * limit. Access checks and class-collection events use the same two classes, which are looked up
 * by name on first use and cached in static fields. All public handlers are synchronized on the
 * instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.MaxFileDownloadSizeServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.UploadSizeGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxFileDownloadSizeService extends AbstractServiceHandler implements ServiceClassEventHandler {
    /**
     * Cached Class objects, null until their first lookup by lookupClass.
     */
    static Class moduleClass;
    static Class descriptorClass;
    static Class eventClass;
    /**
     * String constants built once at class load and read by index for class names and a log
     * message.
     */
    private static final String[] strings = {decode(unmask("")),
            decode(unmask("")),
            decode(unmask("")),
            decode(unmask(""))};

    /**
     * Binds this instance's events right after the base constructor, so the event context can
     * reach it as soon as it is constructed.
     */
    public MaxFileDownloadSizeService(EventContext eventcontext, String s, DataFileFactory datafilefactory) {
        super(eventcontext, s, datafilefactory);
        bindEvents();
    }

    /**
     * Ignores descriptors of any other class and leaves the event for other handlers. A permission
     * failure sets a ServerFlags error without logging; any other failure is logged and set as a
     * ServerException wrapping the cause.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent executeevent) {
        AbstractAuthenticationModule authenticationmodule;
        if (!isSupported(executeevent.getServiceDescriptor())) {
            return;
        }
        try {
            checkPermission(executeevent, moduleClass == null ? (moduleClass = lookupClass(strings[0])) : moduleClass);
            MaxFileDownloadSizeServiceDescriptor maxfiledownloadsizeservicedescriptor = (MaxFileDownloadSizeServiceDescriptor) executeevent.getServiceDescriptor();
            authenticationmodule = new UploadSizeGuard(executeevent.getSession(), maxfiledownloadsizeservicedescriptor.getValue());
            executeevent.setResponse(authenticationmodule);
        } catch (PermissionException permissionexception) {
            executeevent.setError(new ServerFlags());
        } catch (Throwable throwable) {
            log.log(Level.WARNING, strings[3], throwable);
            executeevent.setError(new ServerException(throwable));
        }
    }

    /**
     * Answers only requests whose class is exactly the module class; the new descriptor takes the
     * guard's limit.
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 descriptorevent) {
        if (!matchesRequest(descriptorevent.getRequest())) {
            return;
        } else {
            UploadSizeGuard uploadsizeguard = (UploadSizeGuard) descriptorevent.getRequest();
            descriptorevent.setServiceDescriptor(new MaxFileDownloadSizeServiceDescriptor(uploadsizeguard.getLimit()));
            return;
        }
    }

    /**
     * Delegates to the base checkDenied, passing the descriptor class and the module class.
     */
    public synchronized void handleAccessEvent(ServiceAccessRequest serviceaccessrequest) {
        checkDenied(serviceaccessrequest, descriptorClass == null ? (descriptorClass = lookupClass(strings[2])) : descriptorClass,
                moduleClass == null ? (moduleClass = lookupClass(strings[0])) : moduleClass);
    }

    /**
     * Contributes the module class to the collection being built.
     */
    public synchronized void onServiceClassEvent(ClassCollectionEvent classcollectionevent) {
        classcollectionevent.addClass(moduleClass == null ? (moduleClass = lookupClass(strings[0])) : moduleClass);
    }

    /**
     * Keeps the base bindings and binds one more event class to this instance.
     */
    protected void bindEvents() {
        super.bindEvents();
        eventContext.bind(eventClass == null ? (eventClass = lookupClass(strings[1])) : eventClass, this);
    }

    /**
     * Uses exact class equality, so a subclass of the descriptor class is not supported.
     */
    protected boolean isSupported(ServiceDescriptor servicedescriptor) {
        return (descriptorClass == null ? (descriptorClass = lookupClass(strings[2])) : descriptorClass).equals(servicedescriptor.getClass());
    }

    private boolean matchesRequest(AbstractAuthenticationModule authenticationmodule) {
        return (moduleClass == null ? (moduleClass = lookupClass(strings[0])) : moduleClass).equals(authenticationmodule.getClass());
    }

    // Loads a class by name, reporting a missing class as NoClassDefFoundError
    static Class lookupClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Follows the same one-character rule as the manager server, but XORs with 0x5e (94).
     */
    private static char[] unmask(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x5e;
        }
        return cs;
    }

    // Decodes a string constant with a repeating five-character XOR key
    private static String decode(char[] cs) {
        for (int index = 0; index < cs.length; index++) {
            int key;
            // Index 6 gives 6 % 5 = 1, so that char is XORed with 114.
            switch (index % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 94;
                    break;
            }
            cs[index] = (char) (cs[index] ^ key);
        }
        return new String(cs).intern();
    }
}
