/*
 * Handles IP login-blocking service descriptors on the management server. onDescriptorRequest
 * turns a supported descriptor into an IPLoginBlocker built from its attempt and timeout limits,
 * and handleDescriptorRequest describes an existing blocker as a descriptor. The constructor binds
 * the handler to the event context. The classes it compares against are loaded by name on first
 * use and cached in static fields shared by all instances. The public handlers are synchronized on
 * the instance, so one handler processes these events one at a time.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.IPAuthorizationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.IPLoginBlocker;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class IPAuthorizationHandler extends AbstractServiceHandler
        implements ServiceClassEventHandler {

    /**
     * bindEvents runs inside the constructor, after the superclass has set eventContext; an
     * override in a subclass would run before that subclass's own fields are initialised.
     */
    public IPAuthorizationHandler(EventContext eventContext,
            String persistentStorePrefix, DataFileFactory dataFileFactory) {
        super(eventContext, persistentStorePrefix, dataFileFactory);

        bindEvents();
    }

    /**
     * Descriptors of any other class are skipped without a response or an error. A failed
     * permission check becomes a ServerFlags error; any other failure is logged and wrapped in
     * ServerException. In both cases the response stays unset.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent evt) {
        if (!isSupported(evt.getServiceDescriptor())) {
            return;
        }

        try {
            checkPermission(evt, messageClass == null ? (messageClass = truncateMessage(strings[0])) : messageClass);

            // The cast relies on isSupported, which compares exact classes with equals, so a
            // subclass of the descriptor never gets this far.
            IPAuthorizationServiceDescriptor descriptor = (IPAuthorizationServiceDescriptor) evt.getServiceDescriptor();
            evt.setResponse(new IPLoginBlocker(evt.getSession(),
                    descriptor.getMaxAttempts(), descriptor.getMaxTimeout()));
        } catch (PermissionException e) {
            evt.setError(new ServerFlags());
        } catch (Throwable t) {
            log.log(Level.WARNING, strings[3], t);
            evt.setError(new ServerException(t));
        }
    }

    /**
     * Only a request whose exact class equals the cached module class is converted. The blocker's
     * window in milliseconds fills the second argument, which onDescriptorRequest takes from
     * getMaxTimeout.
     */
    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 evt) {
        if (!isAuthorizedRequest(evt.getRequest())) {
            return;
        }
        IPLoginBlocker blocker = (IPLoginBlocker) evt.getRequest();
        evt.setServiceDescriptor(new IPAuthorizationServiceDescriptor(
                blocker.getMaxAttempts(), blocker.getWindowMillis()));
    }

	public synchronized void handleAccessEvent(ServiceAccessRequest evt) {
		// Loads the descriptor class and the module class on first use, then passes both to
		// checkDenied.
		checkDenied(evt, descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass, messageClass == null ? (messageClass = truncateMessage(strings[0])) : messageClass);
	}
    
    public synchronized void onServiceClassEvent(ClassCollectionEvent event) {
        event.addClass(messageClass == null ? (messageClass = truncateMessage(strings[0])) : messageClass);
    }

    /**
     * The superclass bindings run first, then this handler is bound under one more class.
     */
    protected void bindEvents() {
        super.bindEvents();

		eventContext.bind(bindClass == null ? (bindClass = truncateMessage(strings[1])) : bindClass, this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor) {
		return (descriptorClass == null ? (descriptorClass = truncateMessage(strings[2])) : descriptorClass).equals(
                descriptor.getClass());
    }
    
    private boolean isAuthorizedRequest(AbstractAuthenticationModule module) {
		return (messageClass == null ? (messageClass = truncateMessage(strings[0])) : messageClass).equals(
                module.getClass());
    }

	/**
	 * Loads a class by name. A missing class becomes a NoClassDefFoundError with the original
	 * exception as its cause, and the outer catch rethrows any Throwable unchanged through
	 * sneakyThrow.
	 */
	static  Class truncateMessage(java.lang.String name) {
try {
	try {
	return Class.forName(name);
	} catch (java.lang.ClassNotFoundException exc){
	throw (java.lang.NoClassDefFoundError)( new java.lang.NoClassDefFoundError().initCause(exc));
	}
} catch (java.lang.Throwable exc){
throw sneakyThrow(exc);
}
	
}
	/**
	 * Lazy caches shared by all instances. Each stays null until the first expression that needs
	 * it loads it through truncateMessage.
	 */
	static Class messageClass;
	static Class descriptorClass;
	static Class bindClass;
	/**
	 * Entries 0, 1 and 2 name the classes cached above, and entry 3 is the warning logged for
	 * unexpected failures.
	 */
	private static final java.lang.String[] strings = { 
	decodeString(decodeChars("")) /* 0 */,
	decodeString(decodeChars("")) /* 1 */,
	decodeString(decodeChars("")) /* 2 */,
	decodeString(decodeChars("")) /* 3 */,
	};
	/**
	 * Only a one-character input gets this extra XOR before decodeString runs.
	 */
	private static char[] decodeChars(String str) {
		char[] charStr = str.toCharArray();
		if (charStr.length == 1) charStr[0] ^= 'k';
		return charStr;
	}
	/**
	 * Each char is XORed in place with the key picked by its position modulo 5, and the result is
	 * interned.
	 */
	private static String decodeString(char[] charStr) {
	
		for (int i = 0, len = charStr.length; i < len; i++) {
			
			switch(i % 5) {
			case 0: charStr[i] ^= 106; break;
			case 1: charStr[i] ^= 24; break;
			case 2: charStr[i] ^= 71; break;
			case 3: charStr[i] ^= 57; break;
			default: 
				charStr[i] ^= 107;
				break;
			}
		}	
		return new String(charStr).intern();
	}
/**
 * The cast to T is erased at run time, so exc is thrown as it is, whatever its type. The return
 * type only lets callers write throw sneakyThrow(...).
 */
private static <T extends Throwable> RuntimeException sneakyThrow( Throwable exc)  throws T{
throw (T)exc;

}

} // class IPAuthorizationHandler
