/*
 * Binds each instance to a Domain under a Class looked up by name, and forwards every
 * upload-quota-exceeded callback to fireEvent, which is inherited from AbstractTrigger. The class
 * name is derived in static init by toCharKey and then decodeString. loadClass resolves it on
 * first need and stores it in the static cachedClass, which the constructor and destroy share so
 * that both use the same Class object.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededHandler;
import com.elrorio.util.event.Event;

public class FileUploadQuotaHandler extends AbstractTrigger implements FileUploadQuotaExceededHandler {
    private static final String classNameKey = decodeString(toCharKey(""));

    public FileUploadQuotaHandler(Domain domain) {
        super(domain);
        // The Class is loaded by the first construction and reused by later instances and by
        // destroy.
        this.domain.bind(cachedClass == null ? (cachedClass = loadClass(classNameKey)) : cachedClass, this);
    }

    public void destroy() {
        // Unbinding uses the same cached Class as the binding in the constructor.
        domain.unbind(cachedClass == null ? (cachedClass = loadClass(classNameKey)) : cachedClass, this);
    }
    
    public void onFileUploadQuotaExceeded(FileUploadQuotaExceededEvent event) {
        // The cast passes the callback argument to the Event-typed fireEvent of AbstractTrigger.
        fireEvent((Event) event);
    }

    static Class loadClass(String classNameKey) {
        try {
            // Uses this class's loader; a missing class becomes NoClassDefFoundError with the
            // original exception chained as its cause.
            return Class.forName(classNameKey);
        } catch (ClassNotFoundException cause) {
            throw sneakyThrow(new NoClassDefFoundError().initCause(cause));
        }
    }

    static private char[] toCharKey(String stringKey) {
        char[] charKey = stringKey.toCharArray();

        // Any length other than one is returned unchanged.
        if (charKey.length != 1) {
            return charKey;
        }

        // Index 0's key in decodeString is 0x2f, so a lone char is XORed overall by 0x12 ^ 0x2f =
        // 0x3d.
        charKey[0] ^= 0x12;
        return charKey;
    }

    // XOR-decodes the class name constant
    static private String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            // Works in place; index 6 wraps to key position 1, which is 0x3d.
            chars[i] ^= getKeyChar(i);
        }
        return new String(chars).intern();
    }

    static private char getKeyChar(int i) {
        switch (i % 5) {
        case 0:
            return (char) 0x2f;
        case 1:
            return (char) 0x3d;
        case 2:
            return (char) 0x09;
        case 3:
            return (char) 0x70;
        default:
            return (char) 0x12;
        }
    }

    static private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Throws t directly; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) t;
    }

    /**
     * Null until the constructor or destroy first loads it, then shared across instances.
     */
    static Class cachedClass;

}
