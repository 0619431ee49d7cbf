/*
 * Binds each instance to a Domain under a Class resolved by name, and forwards every
 * aborted-upload callback to fireEvent, which is inherited from AbstractTrigger. The name is built
 * from toCharKey and decodeString when the class initializes. loadClass resolves it once into the
 * static cachedClass, which both the constructor and destroy consult, so the binding and unbinding
 * keys match.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.events.FileUploadAbortedEvent;

public class FileUploadAbortedHandler extends AbstractTrigger implements FileUploadAbortedEvent.Handler {
    private static final String classNameKey = decodeString(toCharKey(""));

    public FileUploadAbortedHandler(Domain domain) {
        super(domain);
        // Loading happens on the first construction; after that the cached Class is reused.
        this.domain.bind(cachedClass == null ? (cachedClass = loadClass(classNameKey)) : cachedClass, this);
    }

    public void destroy() {
        // Must use the same Class as the constructor for the listener to be removed.
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(classNameKey)) : cachedClass, this);
    }
    
    public void handle(FileUploadAbortedEvent event) {
        fireEvent(event);
    }

    static Class loadClass(String classNameKey) {
        try {
            // Resolves with this class's loader; failure is turned into a NoClassDefFoundError
            // with the ClassNotFoundException as its cause.
            return Class.forName(classNameKey);
        } catch (ClassNotFoundException cause) {
            throw sneakyThrow(new NoClassDefFoundError().initCause(cause));
        }
    }

    static private char[] toCharKey(String stringKey) {
        char[] charKey = stringKey.toCharArray();

        // Leaves inputs of any length but one unchanged.
        if (charKey.length != 1) {
            return charKey;
        }

        // Combined with index 0's key of 0x01 in decodeString, a lone char is XORed by 0x10 ^ 0x01
        // = 0x11.
        charKey[0] ^= 0x10;
        return charKey;
    }

    // XOR-decodes the class name constant
    static private String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getKeyChar(i);
        }
        return new String(chars).intern();
    }

    static private char getKeyChar(int i) {
        // The key repeats with period five; for example, i = 8 gives 3 and so 0x1d.
        switch (i % 5) {
        case 0:
            return (char) 0x01;
        case 1:
            return (char) 0x3b;
        case 2:
            return (char) 0x09;
        case 3:
            return (char) 0x1d;
        default:
            return (char) 0x10;
        }
    }

    /**
     * Never returns; the return type exists only so callers can write throw sneakyThrow(...).
     */
    static private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    static Class cachedClass;

}
