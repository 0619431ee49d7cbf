package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class CommandTaskDispatcher extends EventHandlerBase {
    static Class targetClass;

    // XOR mask for decodeString; declared before className, which is decoded during static initialization
    static private final int[] keymap = new int[]{0x5e, 0x3d, 0x61, 0x27, 0x36};

    private static final String className = decodeString(decodeChars(""));
    
    public CommandTaskDispatcher(EventContext eventContext) {
        super(eventContext);
    }
    
    protected boolean isHandledClass(Class clazz) {
        if (clazz == (targetClass == null ? (targetClass = loadClass(className)) : targetClass)) {
            return true;
        }
        return false;
    }
    
    protected AbstractTrigger createAction(Domain targetDomain) {
        return new AccountDisabledListener(targetDomain);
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
        if (chars.length == 1) chars[0] ^= (char)0x36;
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= keymap[i % keymap.length];
        }
        return new String(chars).intern();
    }

}
