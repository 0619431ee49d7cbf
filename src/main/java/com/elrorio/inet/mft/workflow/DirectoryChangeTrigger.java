/*
 * Connects directory change events to the trigger machinery: the constructor binds the instance in
 * the domain under a class looked up by name, handle hands each event to fireEvent, and destroy
 * removes that binding. The static cachedClass is shared by both, so the name lookup repeats only
 * until one succeeds.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.DirectoryChangeEvent;

/**
 * <p>Trigger that fires on directory change events.</p>
 */
public class DirectoryChangeTrigger extends AbstractTrigger implements DirectoryChangeEvent.Handler {

    static Class cachedClass;

    /**
     * Class name for the binding, computed once at class initialisation.
     */
    private static final String typeName = decodeString(decodeChars(""));

    public DirectoryChangeTrigger(Domain domain) {
        super(domain);
        this.domain.bind((((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName))), DirectoryChangeTrigger.this);
    }

    public void handle(DirectoryChangeEvent event) {
        fireEvent(event);
    }

    public void destroy() {
        domain.unbind((((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName))), DirectoryChangeTrigger.this);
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

    /**
     * Only a one-character input is changed, by XOR with 104; longer input passes through as it
     * is.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0]^=104;
        }
        return chars;
    }

    // XOR-decodes the obfuscated string with a five-value key cycle
    private static String decodeString(char[] array) {
        // Key cycles by i mod 5 through 20, 23, 35, 59, 104; index 7 gives 7 mod 5 = 2, so that
        // char is XORed with 35.
        for (int len = array.length, i = 0; len > i; i++) {
            array[i] = ((char)(array[i]^((i%5) == 0?20:((((i%5) == 1)?23:(((i%5) == 2)?35:(((i%5) == 3)?59:104)))))));
        }
        return new String(array).intern();
    }

    private static < E extends Throwable > RuntimeException rethrow(Throwable t)
        throws E{
        throw ((E) t);
    }

}
