/*
 * Handler factory that accepts exactly one event class and creates a
 * DirectoryMonitorUpdatedListener for a domain. isHandledClass and createAction supply
 * EventHandlerBase with the class test and the trigger to build.
 */
package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.util.event.EventContext;

public class FileHandlerFactory extends EventHandlerBase {

    static Class targetClass;
    private static final String className = decodeString(decodeChars(""));

    public FileHandlerFactory(EventContext context) {
        super(context);
    }

    protected boolean isHandledClass(Class clazz) {
        // Identity test: subclasses of the loaded class do not match. The class is loaded on the
        // first call and cached.
        return clazz == (targetClass == null ? (targetClass = loadClass(className)) : targetClass);
    }

    protected AbstractTrigger createAction(Domain domain) {
        // A new trigger on every call; nothing is reused.
        return new DirectoryMonitorUpdatedListener(domain);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError with the cause attached.
     */
    static Class loadClass(String class_name) {
        try {
            return Class.forName(class_name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * XOR in place with masks 77, 7, 103, 59 and 17 by index modulo 5, then intern.
     */
    private static String decodeString(char[] chars) {
        int length;
        int mask;
        for (int i = 0; i < (length = chars.length); ++i) {
            switch (i % 5) {
                case 0: {
                    mask = 77;
                    break;
                }
                case 1: {
                    mask = 7;
                    break;
                }
                case 2: {
                    mask = 103;
                    break;
                }
                case 3: {
                    mask = 59;
                    break;
                }
                default: {
                    mask = 17;
                }
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Only a one-char input is XORed, with 0x11.
     */
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            int n = 0;
            chars[n] = (char)(chars[n] ^ 0x11);
        }
        return chars;
    }

}
