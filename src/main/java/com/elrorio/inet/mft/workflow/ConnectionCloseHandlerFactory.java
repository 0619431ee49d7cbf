package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ConnectionCloseHandlerFactory extends EventHandlerBase {
    private static final String classNameKey = decodeString(decodeChars(""));

    public ConnectionCloseHandlerFactory(EventContext context) {
        super(context);
    }

    protected boolean isHandledClass(Class clazz) {
        return clazz == (cachedClass == null ? (cachedClass = ConnectionCloseHandlerFactory.loadClass(classNameKey)) : cachedClass);
    }

    protected AbstractTrigger createAction(Domain domain) {
        return new UserDisconnectListener(domain);
    }

    static Class loadClass(String classNameKey) {
        try {
            return Class.forName(classNameKey);
        } catch (ClassNotFoundException cause) {
            throw sneakyThrow(new NoClassDefFoundError().initCause(cause));
        }
    }

    static private char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();

        if (chars.length != 1) {
            return chars;
        }

        chars[0] ^= 0x26;
        return chars;
    }

    // XOR-decodes the class name constant
    static private String decodeString(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getKeyChar(i);
        }
        return new String(chars).intern();
    }

    static private char getKeyChar(int i) {
        switch (i % 5) {
        case 0:
            return (char) 0x0f;
        case 1:
            return (char) 0x5f;
        case 2:
            return (char) 0x2b;
        case 3:
            return (char) 0x23;
        default:
            return (char) 0x26;
        }
    }

    static private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    static Class cachedClass = null;

}
