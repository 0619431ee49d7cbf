/*
 * Command whose name is the fixed NAME and whose parameter string is always empty; accept passes
 * it to ResponseHandler2.handleResponse. loadClass resolves a class by name and turns
 * ClassNotFoundException into a NoClassDefFoundError that keeps the original exception as its
 * cause. classRef is a package-visible static Class field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.event.EventHandler;

/** Command without parameters. */
final public class NoParameterCommand extends Command {

    /** Command name. */
    private static final String NAME = decodeString(toScrambledChars(""));

    /** Creates instance. */
    public NoParameterCommand(SessionContext context) {
        super(context);
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler listener) {
        ((ResponseHandler2) listener).handleResponse(this);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // initCause returns Throwable, hence the cast back to NoClassDefFoundError so it can
            // be thrown as an Error.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input has its character XORed; longer or empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            int tmp = chars[0];
            tmp ^= 90;
            chars[0] = (char) tmp;
        } 
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a key picked by its position modulo 5, then interns
        // the result so NAME is a shared instance.
        for (int i = 0, len = chars.length; i < len; ++i) {
            int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 114;
                    break;
                case 1:
                    keyByte = 61;
                    break;
                case 2:
                    keyByte = 109;
                    break;
                case 3:
                    keyByte = 34;
                    break;
                default:
                    keyByte = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ keyByte);
        }
        return new String(chars).intern();
    }
    static Class classRef;
}
