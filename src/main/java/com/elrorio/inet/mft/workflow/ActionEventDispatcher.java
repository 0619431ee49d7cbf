package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class ActionEventDispatcher extends EventHandlerBase {
    static Class targetClass;

    // XOR mask for decodeString; declared before className, which is decoded during static initialization
    static private final int[] keymap = new int[]{0x5f, 0x1f, 0x70, 0x18, 0x35};

    private static final String className = decodeString(decodeChars(""));
    
    public ActionEventDispatcher(EventContext eventContext) {
        super(eventContext);
    }
    
    protected boolean isHandledClass(Class clazz) {
        if (clazz == (targetClass == null ? (targetClass = loadClass(className)) : targetClass)) {
            return true;
        }
        return false;
    }
    
    protected AbstractTrigger createAction(Domain targetDomain) {
        return new QuotaExceededListener(targetDomain);
    }

    static Class loadClass(String className) {
        Class objClass;
        try {
            objClass = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            NoClassDefFoundError error = new NoClassDefFoundError();
            error.initCause(e);
            throw error;
        }
        return objClass;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= (char)0x35;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= keymap[i % keymap.length];
        }
        return new String(chars).intern();
    }

}
