/*
 * Converts between an account-lockout service descriptor and the AccountLockoutRule used for
 * authentication, and joins access checks for that service type. The constructor registers the
 * handler; onDescriptorRequest builds a rule from a matching descriptor after a permission check,
 * and handleDescriptorRequest builds a descriptor from a matching rule. The classes it compares
 * against are loaded by name on first use and cached in static fields that every instance shares.
 * The names come from encodedNames by index: 0 for eventClass, 2 for descriptorClass, 3 for
 * bindingClass, and 1 for a log message. Each event method synchronizes on the instance.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.AccountAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.AccountLockoutRule;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class AccountAuthorizationServiceHandler
        extends AbstractServiceHandler
        implements ServiceClassEventHandler {
    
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
            decodeChars(""))};
    
    /**
     * Loaded on first use by whichever method needs it. Used for exact matching of request
     * modules, for permission checks and for class collection.
     */
    static Class eventClass;
	/**
	 * Loaded on first use; isSupported accepts a descriptor only when its runtime class equals
	 * this one.
	 */
	static Class descriptorClass;
	/**
	 * Loaded on first use; bindEvents registers this handler with the event context under this
	 * class.
	 */
	static Class bindingClass;
	
	// ------------------------------------------------------------------------
	//  Constructors
	// ------------------------------------------------------------------------
	
	public AccountAuthorizationServiceHandler(EventContext context,
	                                          String domain,
	                                          DataFileFactory dataFileFactory) {
		super(context, domain, dataFileFactory);
		// Registration runs once per instance, after the base constructor has set eventContext and
		// the other inherited state.
		bindEvents();
	}

    // ------------------------------------------------------------------------
	//  Event handlers
	// ------------------------------------------------------------------------
	
	public synchronized void onDescriptorRequest(ExecuteEvent event) {

        // A descriptor of another service type is left untouched so that other bound handlers can
        // answer it.
        if (!isSupported(event.getServiceDescriptor())) return;

		try {
            // If the permission check throws PermissionException, no rule is built and the first
            // catch below reports the failure.
            checkPermission(event, eventClass == null ? (eventClass = loadClass(
                encodedNames[0])) :
                eventClass);
            AccountAuthorizationServiceDescriptor descriptor = (AccountAuthorizationServiceDescriptor) event
                    .getServiceDescriptor();
            // The rule takes the session from the event and the attempt limit and timeout from the
            // descriptor.
            event.setResponse(new AccountLockoutRule(
                    event.getSession(), descriptor.getMaxAttempts(),
                    descriptor.getMaxTimeout()));
        }
        catch (PermissionException p) {
            // A permission failure is turned into a ServerFlags error and is not logged.
            event.setError(new ServerFlags());
        }
        catch (Throwable e) {
        	// Any other failure, including a NoClassDefFoundError from loadClass or a failed cast,
        	// is logged and wrapped. The caller then gets an error on the event instead of an
        	// exception.
        	logger.log(Level.WARNING, encodedNames[1], e);
            event.setError(new ServerException(e));
        }
	}
	
	public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event) {
		// Exact class equality is used, so a subclass of the rule type does not match.
		if (!matchesServiceType(event.getRequest())) return;
		
        AccountLockoutRule request = (AccountLockoutRule) event.getRequest();
        // Copies the rule's attempt limit and window into a new descriptor, which is the reverse
        // of onDescriptorRequest.
        event.setServiceDescriptor(new AccountAuthorizationServiceDescriptor(
				request.getMaxAttempts(),
            request.getWindowMillis()));
    }
    
    public synchronized void handleAccessEvent(ServiceAccessRequest event) {
		// Delegates to the inherited checkDenied, passing both the descriptor class and the rule
		// class that this handler owns.
		checkDenied(
            event,
            descriptorClass == null
                ? (descriptorClass = loadClass(encodedNames[2]))
                : descriptorClass,
            eventClass == null
                ? (eventClass = loadClass(encodedNames[0]))
                : eventClass);
	}

    public synchronized void onServiceClassEvent(ClassCollectionEvent event) {
        // Contributes this handler's rule class to the list that the event collects.
        event.addClass(
            eventClass == null
                ? (eventClass = loadClass(encodedNames[0]))
                : eventClass);
    }
	
	// ------------------------------------------------------------------------
	//  AbstractServiceHandler methods overriding
	// ------------------------------------------------------------------------

	protected void bindEvents() {
		// The base registrations come first; this override adds only one more binding.
		super.bindEvents();
		eventContext.bind(
            bindingClass == null
                ? (bindingClass = loadClass(encodedNames[3]))
                : bindingClass, this);
	}
	
	protected boolean isSupported(ServiceDescriptor descriptor) {
		// Exact class match, so subclasses of the descriptor type are rejected; a null descriptor
		// would throw NullPointerException.
		return
            (descriptorClass == null
                ? (descriptorClass = loadClass(encodedNames[2]))
                : descriptorClass).equals(descriptor.getClass());
	}
	
	private boolean matchesServiceType(AbstractAuthenticationModule module) {
		return
            (eventClass == null
                ? (eventClass = loadClass(encodedNames[0]))
                : eventClass).equals(module.getClass());
	}

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the original as its cause. This lets the lazy ternaries call this method without a try
     * block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw sneakyThrow(new NoClassDefFoundError().initCause(e));
        }
    }

    /**
     * Returns a new array on each call, so decodeString can change it in place without touching
     * the literal.
     */
    private static char[] decodeChars(String value) {
        char[] result = value.toCharArray();
        // single-char strings get an extra XOR on their only char
        if (result.length == 1) {
            result[0] ^=
                '\007';
        }
        return result;
    }

    /**
     * The character at index i is XORed with one of five constants chosen by i % 5, so indices 0,
     * 5 and 10 share the first constant. Interning makes equal results share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= // five-key rotating XOR
                (i % 5 == 0)
                    ? '\002'
                    : (i % 5 == 1)
                        ? '0'
                        : (i % 5 == 2)
                            ? '7'
                            : (i % 5 == 3)
                                ? '('
                                : '\007';
        }
        return new String(chars).intern();
    }

    // rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged. The declared return type
        // lets callers write throw sneakyThrow(...) to satisfy flow analysis.
        throw (T) thrown;
    }
}
