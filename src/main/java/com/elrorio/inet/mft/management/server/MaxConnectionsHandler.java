/*
 * Answers max-concurrent-connections events on an event context, binding itself on construction. A
 * descriptor request of the exact class from lookupNames[1] is permission-checked and turned into
 * a ConnectionLimiter that carries the descriptor's value. The reverse request turns a matching
 * limiter back into a descriptor. Classes are resolved by name on first use and kept in static
 * fields that all instances share.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.AbstractAuthenticationModule;
import com.elrorio.inet.mft.management.descriptors.MaxConcurrentConnectionsServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.security.ConnectionLimiter;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.serialization.DataFileFactory;

import java.util.logging.Level;

public class MaxConnectionsHandler extends AbstractServiceHandler
        implements ServiceClassEventHandler
{

    public MaxConnectionsHandler(EventContext context, String username, DataFileFactory factory)
    {
        super(context, username, factory);
        bindEvents();
    }

    /**
     * Descriptors of any other exact class are ignored. A PermissionException becomes a
     * ServerFlags error. Any other failure is logged at WARNING, with lookupNames[3] as the
     * message, and wrapped in ServerException. In either case no response is set.
     */
    public synchronized void onDescriptorRequest(ExecuteEvent event)
    {
        if(!isSupported(event.getServiceDescriptor()))
            return;
        try
        {
            // Resolves the class named by lookupNames[0] on the first call and caches it in the
            // static field, so later calls reuse it; the other methods follow the same pattern.
            checkPermission(event, maxConnectionsClass != null ? maxConnectionsClass : (maxConnectionsClass = MaxConnectionsHandler.lookupClass(lookupNames[0])));
            // This cast holds only if the class from lookupNames[1] is this descriptor type;
            // otherwise the ClassCastException lands in the Throwable branch.
            MaxConcurrentConnectionsServiceDescriptor descriptor = (MaxConcurrentConnectionsServiceDescriptor)event.getServiceDescriptor();
            event.setResponse(new ConnectionLimiter(event.getSession(), descriptor.getValue()));
        }
        catch(PermissionException e)
        {
            event.setError(new ServerFlags());
        }
        catch(Throwable e)
        {
            log.log(Level.WARNING, lookupNames[3], e);
            event.setError(new ServerException(e));
        }
    }

    public synchronized void handleDescriptorRequest(ServiceDescriptorEvent5 event)
    {
        // The comparison is on the exact class, so subclasses of the limiter class are not
        // answered.
        if(!matchesEvent(event.getRequest()))
        {
            return;
        } else
        {
            ConnectionLimiter limiter = (ConnectionLimiter)event.getRequest();
            // Builds a fresh descriptor from the limiter's maximum, the reverse of
            // onDescriptorRequest.
            event.setServiceDescriptor(new MaxConcurrentConnectionsServiceDescriptor(limiter.getMaxConnections()));
            return;
        }
    }

    public synchronized void handleAccessEvent(ServiceAccessRequest event)
    {
        // Passes both the descriptor class and the limiter class to checkDenied, resolving each
        // lazily.
        checkDenied(event, serviceDescriptorClass != null ? serviceDescriptorClass : (serviceDescriptorClass = MaxConnectionsHandler.lookupClass(lookupNames[1])), maxConnectionsClass != null ? maxConnectionsClass : (maxConnectionsClass = MaxConnectionsHandler.lookupClass(lookupNames[0])));
    }

    public synchronized void onServiceClassEvent(ClassCollectionEvent event)
    {
        // Contributes the class from lookupNames[0] to the collected service classes.
        event.addClass(maxConnectionsClass != null ? maxConnectionsClass : (maxConnectionsClass = MaxConnectionsHandler.lookupClass(lookupNames[0])));
    }

    protected void bindEvents()
    {
        super.bindEvents();
        // Runs from the constructor after the superclass bindings, so the handler is registered
        // before construction returns.
        eventContext.bind(eventClass != null ? eventClass : (eventClass = MaxConnectionsHandler.lookupClass(lookupNames[2])), this);
    }

    protected boolean isSupported(ServiceDescriptor descriptor)
    {
        // Class.equals means only an exact match counts; a null descriptor throws
        // NullPointerException.
        return (serviceDescriptorClass != null ? serviceDescriptorClass : (serviceDescriptorClass = MaxConnectionsHandler.lookupClass(lookupNames[1]))).equals(descriptor.getClass());
    }

    private boolean matchesEvent(AbstractAuthenticationModule event)
    {
        return (maxConnectionsClass != null ? maxConnectionsClass : (maxConnectionsClass = MaxConnectionsHandler.lookupClass(lookupNames[0]))).equals(event.getClass());
    }

    static Class lookupClass(String name)
    {
        try
        {
            // Loads and initializes the named class through the caller's class loader.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // Rethrows as an Error with the ClassNotFoundException kept as its cause, so callers
            // need no checked handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding the entries of lookupNames
    private static char[] decodeChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only one-character strings get this extra XOR before decodeString runs; longer ones pass
        // through unchanged.
        if(chars.length == 1)
            chars[0] ^= 0x23;
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] chars)
    {
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles by position. For example, index 7 uses case 2 because 7 % 5 is 2, and
            // index 4 takes the default.
            switch(i % 5)
            {
            case 0:
                key = 80;
                break;
            case 1:
                key = 110;
                break;
            case 2:
                key = 94;
                break;
            case 3:
                key = 98;
                break;
            default:
                key = 35;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interning returns the shared canonical instance of the result.
        return new String(chars).intern();
    }


    /**
     * Null until first resolved; because the field is static, one resolution serves every handler
     * instance.
     */
    static Class maxConnectionsClass;
    static Class serviceDescriptorClass;
    static Class eventClass;
    /**
     * Built once at class initialization. Index 0 resolves maxConnectionsClass, 1 resolves
     * serviceDescriptorClass and 2 resolves eventClass, while index 3 is only used as a log
     * message.
     */
    private static final String lookupNames[] = {
            MaxConnectionsHandler.decodeString(MaxConnectionsHandler.decodeChars("")),
            MaxConnectionsHandler.decodeString(MaxConnectionsHandler.decodeChars("")),
            MaxConnectionsHandler.decodeString(MaxConnectionsHandler.decodeChars("")),
            MaxConnectionsHandler.decodeString(MaxConnectionsHandler.decodeChars(""))
    };
}
