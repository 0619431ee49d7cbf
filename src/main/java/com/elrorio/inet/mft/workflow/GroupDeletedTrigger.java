/*
 * Connects group deleted events from the datastore to the trigger machinery. The constructor binds
 * the instance in the domain under a class loaded by name, onGroupDeleted forwards each event to
 * fireEvent, and destroy unbinds it. The static cachedClass holds the loaded class for both calls.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.datastore.GroupDeletedEvent;
import com.elrorio.inet.mft.datastore.GroupDeletedHandler;
import com.elrorio.inet.mft.common.Domain;

/**
 * <p>Trigger that fires on group deleted events.</p>
 */
public class GroupDeletedTrigger extends AbstractTrigger implements GroupDeletedHandler {

    static Class cachedClass;

    private static final String typeName = decodeString(decodeChars(""));

    public GroupDeletedTrigger(Domain domain) {
        super(domain);
        this.domain.bind((((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName))), GroupDeletedTrigger.this);
    }

    /**
     * Must use the same Class as the constructor's bind so the matching registration is removed.
     */
    public void destroy() {
        domain.unbind((((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName))), GroupDeletedTrigger.this);
    }

    /**
     * GroupDeletedHandler callback; forwards the event unchanged to fireEvent.
     */
    public void onGroupDeleted(GroupDeletedEvent event) {
        fireEvent(event);
    }

    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException exception) {
                throw new NoClassDefFoundError().initCause(exception);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Applies only to a one-character input.
            chars[0]^=64;
        }
        return chars;
    }

    // XOR-decodes the obfuscated string with a five-value key cycle
    private static String decodeString(char[] array) {
        for (int len = array.length, i = 0; len > i; i++) {
            // Key by i mod 5 is 59, 49, 38, 90, 64; index 9 gives 4, so key 64.
            array[i] = ((char)(array[i]^((i%5) == 0?59:((((i%5) == 1)?49:(((i%5) == 2)?38:(((i%5) == 3)?90:64)))))));
        }
        return new String(array).intern();
    }

    private static < E extends Throwable > RuntimeException rethrow(Throwable t)
        throws E{
        throw ((E) t);
    }

}
