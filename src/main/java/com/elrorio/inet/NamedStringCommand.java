/*
 * A command whose name and value are both supplied by the caller, dispatched to
 * StringHandler.handleStatus. Both strings must be non-null, which the constructor checks through
 * Assert. Unlike the fixed-name commands, getName here returns the per-instance name, and the only
 * fixed string is the prefix used by getParametersString.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedStringCommand extends Command {

    private final String name;
    private final String value;
    /**
     * A single prefix string, not an array, built once at class initialization through
     * toKeyedChars and decrypt.
     */
    private static final String strings = decrypt(toKeyedChars(""));

    public NamedStringCommand(SessionContext context, String name, String value) {
        super(context);
        // Each field is checked before it is assigned, so a null name fails before value is looked
        // at.
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the value given at construction, so instances of this one class can report different
     * names.
     */
    public String getName() {
        return name;
    }

    /**
     * Only the value is printed, after the fixed prefix; the name does not appear.
     */
    public String getParametersString() {
        return new StringBuffer().append(strings).append(value).toString();
    }

    /**
     * The handler must be a StringHandler or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((StringHandler) handler).handleStatus(this);
    }

    /**
     * Only a one-character string gets the extra XOR with '['.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '[';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * XORs in place with the key cycle '?', '\020', '\005', '5', '[' chosen by position mod 5,
     * then interns the result.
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
                    key = '?';
                    break;

                case 1: // '\001'
                    key = '\020';
                    break;

                case 2: // '\002'
                    key = '\005';
                    break;

                case 3: // '\003'
                    key = '5';
                    break;

                default:
                    key = '[';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
