/*
 * A command with no parameters: its name is a static string decoded once at class load, its
 * parameters string is always empty, and accept hands it to a DataListener's visit method.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

public final class ConnectEvent extends Command {

    private static final String nameText = xorDecode(stringToChars(""));

    public ConnectEvent(SessionContext sessionContext) {
        super(sessionContext);
    }

    public String getName() {
        return nameText;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * Throws ClassCastException when the handler is not a DataListener.
     */
    protected void accept(EventHandler handler) {
        ((DataListener) handler).visit(this);
    }

    /* Cached class */
    static Class loadedClass;

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the ClassNotFoundException as its
     * cause; the cast holds because initCause returns the same error object.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-char input gets an extra XOR before xorDecode; inputs of any other length pass through
     * unchanged.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
