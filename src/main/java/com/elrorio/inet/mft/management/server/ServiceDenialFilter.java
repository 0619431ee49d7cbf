/*
 * Denies a service access request that already holds an item of one of the classes gathered
 * through a ClassListEvent, but only when the requested service type is itself one of those
 * classes. The constructor registers the filter with the event context under a class that is
 * loaded by name and cached in a static field. Each access event dispatches a fresh
 * ClassListEvent, so the class list is never cached.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ControlFlags;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.EqualityCriterion;
import com.elrorio.util.collections.ObjectFinder;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

public class ServiceDenialFilter
        implements AccessEventHandler {

    /**
     * Held so that each access check can dispatch its ClassListEvent on the same context.
     */
    private final EventContext context;


    /**
     * Binding key loaded on first use and shared by all instances.
     */
    static Class              bindingClass;

    private static final String[] encodedNames = new String[] {
        decodeString(
            decodeChars("")),
        decodeString(
            decodeChars(""))};

    public ServiceDenialFilter(EventContext context) {
        // A null context fails before any binding happens.
        Assert.notNull(context);
        this.context =
            context;
        context
            .bind(
                bindingClass == null
                    ? (bindingClass = classForName(encodedNames[1]))
                    : bindingClass,
                this);
    }

    public void handleAccessEvent(ServiceAccessRequest event) {
        boolean stopEarly = ControlFlags.flag;
        // The class list is rebuilt on every request from whatever the dispatch gathers.
        ClassListEvent allowedClassesRequest =
            new ClassListEvent(context);
        Class[] allowedClasses =
            allowedClassesRequest
                .dispatch()
                .getClasses();
        // ObjectFinder returns null when no element equals the service type, and in that case the
        // request passes without any check.
        if (new ObjectFinder(
                new EqualityCriterion(event.getServiceType()))
                .find(allowedClasses) == null) {
            return;
        }

        for (int i = 0; i < allowedClasses.length; i++) {
            // A request that holds an item of a listed class is denied, and the message is
            // followed by the event's domain.
            if (event.findFirstItem(allowedClasses[i]) != null) {
                event
                    .setDenied(
                        new PermissionException(
                            encodedNames[0]
                                + event.getDomain()
                                + ""));
            }
            if (stopEarly) {
                break;
            }
        }

        if (Event.handledCount != 0) {
            ControlFlags.flag = !stopEarly;
        }
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError with the original as its
     * cause, so the binding ternary needs no try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw sneakyThrow(new NoClassDefFoundError().initCause(ex));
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
                '%';
        }
        return result;
    }

    /**
     * Each character is XORed with one of five constants chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= // five-key rotating XOR
                (i % 5 == 0)
                    ? '?'
                    : (i % 5 == 1)
                        ? '\025'
                        : (i % 5 == 2)
                            ? '['
                            : (i % 5 == 3)
                                ? 'p'
                                : '%';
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
