/*
 * A command carrying a non-negative int, described by strings[2] followed by the value, and
 * dispatched to ResponseEventHandler8. The constructor rejects negative values through Assert,
 * naming the bad value in the message. The class also carries a Class.forName helper that reports
 * a missing class as NoClassDefFoundError. Its three strings are built once at class
 * initialization.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedIntCommand extends Command {

    private final int value;
    static Class cachedClass;
    private static final String strings[] = {
        decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    public NamedIntCommand(SessionContext context, int value) {
        super(context);
        // Zero is allowed. For example, -3 fails with a message of strings[1] followed by "-3",
        // and 0 or 5 pass.
        Assert.greaterOrEqual(value, 0L, (new StringBuffer()).append(strings[1]).append(value).toString());
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Only the value appears in the output, after a single fixed prefix.
     */
    public String getParametersString() {
        return (new StringBuffer()).append(strings[2]).append(value).toString();
    }

    /**
     * The handler must be a ResponseEventHandler8 or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ResponseEventHandler8) handler).handle(this);
    }

    /**
     * Turns ClassNotFoundException into an unchecked NoClassDefFoundError and keeps the original
     * exception as its cause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character string gets the extra XOR with 'l'.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'l';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * XORs in place with the key cycle '\017', 'a', '0', 'H', 'l' chosen by position mod 5, then
     * interns the result.
     */
    private static String decrypt(char[] chars) {
        int i = 0;
        // XOR each character with a five-value rotating key
        for (int l = chars.length; i < l; i++) {
            int index = i;
            char current = chars[index];
            int targetIndex = i;
            char source = current;
            char[] target = chars;
            int key;
            switch (i % 5) {
                case 0: // '\0'
                    key = '\017';
                    break;

                case 1: // '\001'
                    key = 'a';
                    break;

                case 2: // '\002'
                    key = '0';
                    break;

                case 3: // '\003'
                    key = 'H';
                    break;

                default:
                    key = 'l';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
