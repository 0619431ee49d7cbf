package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

/**
 * <p>Creates {@link FileDownloadQuotaExceededTrigger} instances for its handled event type.</p>
 */
public class EmailTaskFactory extends EventHandlerBase {

    static Class cachedClass;

    private static final String typeName = decodeString(decodeChars(""));

    public EmailTaskFactory(EventContext context) {
        super(context);
    }

    protected boolean isHandledClass(Class type) {
        return (type == (((cachedClass) != null)? cachedClass:(cachedClass = loadClass(typeName))));
    }

    protected AbstractTrigger createAction(Domain domain) {
        return (new FileDownloadQuotaExceededTrigger(domain));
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
            chars[0]^=117;
        }
        return chars;
    }

    // XOR-decodes the obfuscated string with a five-value key cycle
    private static String decodeString(char[] array) {
        for (int len = array.length, i = 0; len > i; i++) {
            array[i] = ((char)(array[i]^((i%5) == 0?127:((((i%5) == 1)?110:(((i%5) == 2)?115:(((i%5) == 3)?1:117)))))));
        }
        return new String(array).intern();
    }

    private static < E extends Throwable > RuntimeException rethrow(Throwable t)
        throws E{
        throw ((E) t);
    }

}
