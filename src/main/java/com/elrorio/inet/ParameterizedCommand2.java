/*
 * Command carrying one required string parameter, checked with Assert.isValidString in the
 * constructor. getParametersString puts strings[1] in front of the value, and accept passes the
 * command to RequestHandler.process. loadClass resolves a class by name and turns
 * ClassNotFoundException into a NoClassDefFoundError with the original exception as its cause.
 * classRef is a package-visible static Class field.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Parameterized command. */
final public class ParameterizedCommand2 extends Command {
    /** Command parameter. */
    private final String value;
    private static final String[] strings;

    /** Creates instance. */
    public ParameterizedCommand2(SessionContext context, String value) {
        super(context);
        // The check runs before assignment, so no value that isValidString refuses is ever stored.
        Assert.isValidString(value);
        this.value = value;
    }

    /** Returns command parameter. */
    public String getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // For value v the result is strings[1] followed directly by v, with no separator added
        // here.
        return strings[1] + value;
    }

    protected void accept(EventHandler listener) {
        ((RequestHandler) listener).process(this);
    }

    static {
        String[] s1 = new String[2];
        s1[0] = decodeString(toScrambledChars(""));
        s1[1] = decodeString(toScrambledChars(""));
        strings = s1;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // initCause returns Throwable, hence the cast back to NoClassDefFoundError so it can
            // be thrown.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input has its character XORed; longer or empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            int tmp = chars[0];
            tmp ^= 21;
            chars[0] = (char) tmp;
        } 
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a key picked by its position modulo 5, then interns
        // the result.
        for (int i = 0, len = chars.length; i < len; ++i) {
            int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 26;
                    break;
                case 1:
                    keyByte = 100;
                    break;
                case 2:
                    keyByte = 37;
                    break;
                case 3:
                    keyByte = 119;
                    break;
                default:
                    keyByte = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ keyByte);
        }
        return new String(chars).intern();
    }
    static Class classRef;
}
