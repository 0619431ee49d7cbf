/*
 * Connects file upload started events to the trigger machinery. The constructor registers the
 * instance with the domain under a class resolved by name, handle hands each event to fireEvent,
 * and destroy removes the registration with the same class. That class is cached in a static field
 * both share.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadStartedEvent;

/**
 * <p>Trigger that fires on file upload started events.</p>
 */
public class FileUploadStartedTrigger extends AbstractTrigger implements FileUploadStartedEvent.Handler {

    /**
     * Null until the first successful loadClass; after that the constructor and destroy skip
     * Class.forName.
     */
    static Class cachedClass;

    private static final String typeName = decodeString(decodeChars(""));

    public FileUploadStartedTrigger(Domain domain) {
        super(domain);
        this.domain.bind((((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName))), FileUploadStartedTrigger.this);
    }

    public void destroy() {
        domain.unbind((((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName))), FileUploadStartedTrigger.this);
    }

    public void handle(FileUploadStartedEvent event) {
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
            chars[0]^=124;
        }
        return chars;
    }

    // XOR-decodes the obfuscated string with a five-value key cycle
    private static String decodeString(char[] array) {
        for (int len = array.length, i = 0; len > i; i++) {
            array[i] = ((char)(array[i]^((i%5) == 0?89:((((i%5) == 1)?95:(((i%5) == 2)?9:(((i%5) == 3)?117:124)))))));
        }
        return new String(array).intern();
    }

    /**
     * The unchecked cast to the inferred type E lets any Throwable, checked or not, be thrown
     * without a throws clause; the RuntimeException return type exists only so callers can write
     * throw rethrow(...).
     */
    private static < E extends Throwable > RuntimeException rethrow(Throwable t)
        throws E{
        throw ((E) t);
    }

}
