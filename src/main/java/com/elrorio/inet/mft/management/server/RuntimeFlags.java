/*
 * Access handler that refuses certain service combinations. A request for the primary or secondary
 * service type is denied when it already holds an item of the checked class. A request for the
 * checked type is denied when it already holds a primary or secondary item. The static
 * stopAfterFirst switch, which ClassDenialHandler also reads, decides whether the first test
 * returns after denying or goes on and increments Event.counter.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class RuntimeFlags implements AccessEventHandler
{

    /**
     * The context is assigned before bind, so the handler is ready when registered. The event
     * class is cached on first use.
     */
    public RuntimeFlags(EventContext eventcontext)
    {
        Assert.notNull(eventcontext);
        eventContext = eventcontext;
        eventContext.bind((eventClass == null ? eventClass = classForName(strings[0]) : eventClass), this);

    }

    /**
     * Example: the service type is the primary class, the request holds a checked item and
     * stopAfterFirst is false. The request is denied and the method returns. With the flag set, it
     * increments Event.counter and also runs the second test. Each match calls setDenied with a
     * message built from strings[1] and the request's domain.
     */
    public void handleAccessEvent(ServiceAccessRequest serviceAccessrequest)
    {
        boolean defaultPool = stopAfterFirst;
        Class serviceAccessClass = serviceAccessrequest.getServiceType();
        // the primary and secondary services may not be combined with the checked one
        if ((primaryClass == null ? primaryClass = classForName(strings[3]) : primaryClass).equals(serviceAccessClass) || (secondaryClass == null ? secondaryClass = classForName(strings[4]) : secondaryClass).equals(serviceAccessClass)) {
            // Returns early when no checked item is present, so the second test is then skipped.
            if (serviceAccessrequest.findFirstItem((checkedClass == null ? checkedClass = classForName(strings[2]) : checkedClass)) == null) {
                return;
            }
            String message = new StringBuffer().append(strings[1]).append(serviceAccessrequest.getDomain()).append("").toString();
            serviceAccessrequest.setDenied(new PermissionException(message));
            if (!defaultPool) {
                return;
            }
            // Runs only when stopAfterFirst is true, after a denial in the first test.
            int count = Event.counter;
            count++;
            Event.counter = count;
        }
        // Both lookups below can match, so setDenied may be called twice with the same message.
        if ((checkedClass == null ? checkedClass = classForName(strings[2]) : checkedClass).equals(serviceAccessClass)) {
            if (serviceAccessrequest.findFirstItem(secondaryClass == null ? secondaryClass = classForName(strings[4]) : secondaryClass) != null) {
                String message = new StringBuffer().append(strings[1]).append(serviceAccessrequest.getDomain()).append("").toString();
                serviceAccessrequest.setDenied(new PermissionException(message));
            }
            if (serviceAccessrequest.findFirstItem((primaryClass == null ? primaryClass = classForName(strings[3]) : primaryClass)) != null) {
                String message = new StringBuffer().append(strings[1]).append(serviceAccessrequest.getDomain()).append("").toString();
                serviceAccessrequest.setDenied(new PermissionException(message));
            }
        }
    }

    private final EventContext eventContext;
    /**
     * Public and mutable; ClassDenialHandler copies it at the start of each access check.
     */
    public static boolean stopAfterFirst;

    static Class eventClass;

    static Class primaryClass;

    static Class secondaryClass;
    static Class checkedClass;

    /**
     * A missing class surfaces as a NoClassDefFoundError with the original cause. Every throwable
     * is passed through rethrow unchanged.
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
     * Only single-char input is changed, by XOR on that char.
     */
    private static char[] decodeChars(String what) {
            char[] arr = what.toCharArray();
            if (arr.length == 1) {
                arr[0] ^= 119;
            }
        return arr;
    }

    /**
     * Each char is XORed with the key picked by its index mod 5. The result is interned.
     */
    private static String decodeString(char[] arr) {
            int len = arr.length;
            for (int i = 0; i < len; i++) {
                switch (i % 5) {
                case 0:
                    arr[i] ^= 126;
                    break;
                case 1:
                    arr[i] ^= 103;
                    break;
                case 2:
                    arr[i] ^= 72;
                    break;
                case 3:
                    arr[i] ^= 45;
                    break;
                default:
                    arr[i] ^= 119;
                    break;
                }
            }
        return new String(arr).intern();
    }

    private static final String[] strings = {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
        decodeString(decodeChars(""))
    };

    /**
     * Throws the given throwable unchanged through an erased cast, so checked ones need no
     * declaration.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
