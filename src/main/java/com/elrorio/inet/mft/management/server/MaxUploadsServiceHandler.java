/*
 * Converts between a max-uploads service descriptor and the FileUploadQuotaGuard that enforces it,
 * joins access checks and class collection, and saves the descriptor when a domain stops. The
 * constructor binds two more event classes, and the payload handler binds this handler to each
 * payload it sees. Classes are loaded by name on first use and cached in static fields shared
 * across instances. The indices into encodedNames differ from the sibling handlers: 1 for
 * eventClass, 3 for descriptorClass, 6 and 5 for the two context bindings, 4 for the payload
 * binding, and 0 and 2 for log messages.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.common.DomainStopListener;
import com.elrorio.inet.mft.common.DomainStoppedEvent;
import com.elrorio.inet.mft.management.descriptors.MaxUploadsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.FileUploadQuotaGuard;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxUploadsServiceHandler
        extends AbstractServiceHandler
        implements ServiceClassEventHandler,
                   ServerRequestHandler,
                   DomainStopListener {
    
    // ------------------------------------------------------------------------
    //  Attributes
    // ------------------------------------------------------------------------
    
    private static final String[] encodedNames = new String[] {
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars(""))};
    
    /**
     * Quota guard class used for exact module matching, permission checks, class collection and
     * saving the descriptor.
     */
    static Class eventClass;
    /**
     * isSupported accepts a descriptor only when its runtime class equals this one.
     */
    static Class descriptorClass;
    /**
     * Key under which this handler binds itself to each payload in handle(PayloadEvent).
     */
    static Class bindingClass;
    /**
     * First extra context binding added by bindEvents, from encodedNames index 6.
     */
    static Class startBindingClass;
    /**
     * Second extra context binding added by bindEvents, from encodedNames index 5.
     */
    static Class stopBindingClass;
    
    // ------------------------------------------------------------------------
    //  Constructors
    // ------------------------------------------------------------------------
    
    public MaxUploadsServiceHandler(EventContext context,
                                    String domain,
                                    DataFileFactory dataFileFactory) {
        super(context, domain, dataFileFactory);
        // Registration runs once per instance, after the base constructor has set eventContext and
        // logger.
        bindEvents();
    }
    
    // ------------------------------------------------------------------------
    //  Event handlers
    // ------------------------------------------------------------------------
    
    public synchronized void onDescriptorRequest(ExecuteEvent event) {

        // Descriptors of other service types are left untouched for other handlers.
        if (!isSupported(event.getServiceDescriptor())) return;

        try {
            // If the permission check throws PermissionException, no guard is built and the
            // request is reported as a ServerFlags error.
            checkPermission(event, eventClass == null ? (eventClass = loadClass(
                encodedNames[1])) :
                eventClass);
            MaxUploadsServiceDescriptor descriptor = (MaxUploadsServiceDescriptor) event
                    .getServiceDescriptor();
            // The guard is seeded with the descriptor's quota value, reset period, bytes already
            // transferred and next reset time, so usage carries over.
            event.setResponse(new FileUploadQuotaGuard(
                    event.getSession(), descriptor.getValue(),
                    descriptor.getResetPeriod(),
                    descriptor.getTransferredBytes(),
                    descriptor.getNextResetTime()));
        }
        catch (PermissionException p) {
            event.setError(new ServerFlags());
        }
        catch (Throwable e) {
        	// Any other failure, such as NoClassDefFoundError from loadClass or a failed cast, is
        	// logged and set on the event as a ServerException.
        	logger.log(Level.WARNING, encodedNames[0], e);
            event.setError(new ServerException(e));        	
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
        // Exact class equality, so a subclass of the guard type does not match.
        if (!matchesServiceType(event.getRequest())) return;
        
        FileUploadQuotaGuard request = (FileUploadQuotaGuard) event.getRequest();
        // Copies all four quota fields back into a new descriptor, mirroring onDescriptorRequest.
        event.setServiceDescriptor(new MaxUploadsServiceDescriptor(request.getQuotaValue(),
                                                                   request.getResetPeriod(),
                                                                   request.getTransferredBytes(),
                                                                   request.getNextResetTime()));
    }       
          
    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
        // Delegates to the inherited checkDenied with this handler's descriptor and guard classes.
        checkDenied(
            event,
            descriptorClass == null
                ? (descriptorClass = loadClass(encodedNames[3]))
                : descriptorClass,
            eventClass == null
                ? (eventClass = loadClass(encodedNames[1]))
                : eventClass);
    }
    
    public synchronized void onServiceClassEvent(ClassCollectionEvent event) {
        // Adds this handler's guard class to the list that the event collects.
        event.addClass(
           eventClass == null
                ? (eventClass = loadClass(encodedNames[1]))
                : eventClass);
    }
    
    public synchronized void handle(PayloadEvent event) {
        // Registers this handler on the event's payload, so that it also receives that payload's
        // events.
        event.getPayload().bind(
            bindingClass == null
                ? (bindingClass = loadClass(encodedNames[4]))
                : bindingClass, this);
    }
    
    public synchronized void handle(DomainStoppedEvent event) {
        // Saving on stop keeps the upload usage and reset time for the next start of the domain.
        try {
            saveDescriptor(event.getDomain(),
                           eventClass == null
                               ? (eventClass = loadClass(encodedNames[1]))
                               : eventClass);
        }
        catch (Exception e) {
            // A failed save is logged and swallowed, so stopping the domain continues.
            logger.log(Level.WARNING, encodedNames[2], e);
        }
    }    

    // ------------------------------------------------------------------------
    //  AbstractServiceHandler methods overriding
    // ------------------------------------------------------------------------

    protected void bindEvents() {
        // The base bindings come first, followed by the two extra bindings in a fixed order.
        super.bindEvents();
        eventContext.bind(
            startBindingClass == null
                ? (startBindingClass = loadClass(encodedNames[6]))
                : startBindingClass, this);
        eventContext.bind(
            stopBindingClass == null
                ? (stopBindingClass = loadClass(encodedNames[5]))
                : stopBindingClass, this);
    }
    
    protected boolean isSupported(ServiceDescriptor descriptor) {
        // Exact class match; a null descriptor would throw NullPointerException.
        return
            (descriptorClass == null
                ? (descriptorClass = loadClass(encodedNames[3]))
                : descriptorClass).equals(descriptor.getClass());
    }
    
    private boolean matchesServiceType(AbstractAuthenticationModule module) {
        return
            (eventClass == null
                ? (eventClass = loadClass(encodedNames[1]))
                : eventClass).equals(module.getClass());
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the original as its
     * cause, so the lazy ternaries need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw sneakyThrow(new NoClassDefFoundError().initCause(e));
        }
    }

    /**
     * Returns a new array on each call, so decodeString can change it in place.
     */
    private static char[] decodeChars(String value) {
        char[] result = value.toCharArray();
        // single-char strings get an extra XOR on their only char
        if (result.length == 1) {
            result[0] ^=
                '7';
        }
        return result;
    }

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5, and the
     * result is interned so equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= // five-key rotating XOR
                (i % 5 == 0)
                    ? '/'
                    : (i % 5 == 1)
                        ? '\003'
                        : (i % 5 == 2)
                            ? ']'
                            : (i % 5 == 3)
                                ? ';'
                                : '7';
        }
        return new String(chars).intern();
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable is rethrown unchanged.
        throw (T) thrown;
    }
}
