package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ProxySessionWorkflowFactory extends EventHandlerBase {
    private static final String classNameKey = decodeString(decodeChars(""));

    public ProxySessionWorkflowFactory(EventContext context) {
        super(context);
    }

    protected boolean isHandledClass(Class clazz) {
        return clazz == (cachedClass == null ? (cachedClass = ProxySessionWorkflowFactory.loadClass(classNameKey)) : cachedClass);
    }

    protected AbstractTrigger createAction(Domain domain) {
        return new UserLoginListener(domain);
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

        chars[0] ^= 0x67;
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
            return (char) 0x36;
        case 1:
            return (char) 0x05;
        case 2:
            return (char) 0x7f;
        case 3:
            return (char) 0x20;
        default:
            return (char) 0x67;
        }
    }

    static private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    static Class cachedClass = null;

}
