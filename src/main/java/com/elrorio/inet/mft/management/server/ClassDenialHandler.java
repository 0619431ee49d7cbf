/*
 * Lets an access request proceed or be denied by whether it already holds items of certain
 * classes. The constructor registers the handler with the shared EventContext. On each access
 * request, handleAccessEvent fires a PasswordClassEvent to gather the class list from its
 * listeners. If the request's service type is on that list, it checks the request's items against
 * each listed class. The shared RuntimeFlags.stopAfterFirst switch limits that scan to the first
 * listed class.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ClassDenialHandler implements AccessEventHandler {

    private final EventContext eventContext;

    /**
     * The context is stored before bind is called, so the handler is fully set up by the time the
     * context holds it. The event class is resolved by name on first use and cached in the static
     * field for later instances.
     */
    public ClassDenialHandler(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(eventClass == null ? eventClass = classForName(strings[1]) : eventClass, this);
    }

    /**
     * Example: the collected list is {A, B}, the service type is B and the request holds an A
     * item. B is found, the first pass (A) denies, and with stopAfterFirst set the loop ends after
     * that pass whatever its outcome.
     */
    public void handleAccessEvent(ServiceAccessRequest serviceAccessrequest) {
        boolean defaultPool = RuntimeFlags.stopAfterFirst;

        Class[] ahClass = new PasswordClassEvent(eventContext).fire().getClasses();
        // only service types from the collected list are checked
        if (new ObjectFinder(new EqualityCriterion(serviceAccessrequest.getServiceType())).find(ahClass) == null) {
            return;
        }

        // deny when the request already holds an item of any listed class
        for (int i = 0; i < ahClass.length; i++) {
            Class handlerClass = ahClass[i];
            if (serviceAccessrequest.findFirstItem(handlerClass) != null) {
                String message = new StringBuffer().append(strings[0]).append(serviceAccessrequest.getDomain()).append("").toString();
                serviceAccessrequest.setDenied(new PermissionException(message));
            }
            if (defaultPool) {
                break;
            }
        }
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError carrying the original cause. The
     * outer catch passes that error, or any other Throwable from loading, through rethrow
     * unchanged, so callers need no throws clause.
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
     * Stays null until the constructor first resolves it, then is shared by all instances.
     */
    static Class eventClass;
    /**
     * Only a one-character input is changed, with its single char XORed. Longer or empty input is
     * returned as its char array.
     */
    private static char[] decodeChars(String what) {
        char[] arr = what.toCharArray();
        if (arr.length == 1) {
            arr[0] ^= 20;
        }
        return arr;
    }
    /**
     * Each char is XORed with a key picked by its index mod 5. The result is interned, so equal
     * texts share one instance.
     */
    private static String decodeString(char[] arr) {
        int len = arr.length;
        for (int i = 0; i < len; i++) {
            switch (i % 5) {
            case 0:
                arr[i] ^= 127;
                break;
            case 1:
                arr[i] ^= 2;
                break;
            case 2:
                arr[i] ^= 24;
                break;
            case 3:
                arr[i] ^= 6;
                break;
            default:
                arr[i] ^= 20;
            }
        }
        return new String(arr).intern();
    }
    private static final String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};
    /**
     * The cast to T is erased, so the original throwable is thrown as it is, checked or not. The
     * RuntimeException return type only lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
