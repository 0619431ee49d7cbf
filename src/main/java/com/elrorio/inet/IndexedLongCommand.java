/*
 * A TimedMessage that adds an int index, is described by its timestamp and index, and dispatches
 * itself to RenameEventHandler.onRename. The TYPE_0 to TYPE_8 constants cover 0 through 8, but the
 * constructor stores any int without checking it against them. Its three strings are built once at
 * class initialization.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class IndexedLongCommand extends TimedMessage {

    /**
     * Nine consecutive values, 0 to 8. Nothing in this class reads them.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    /**
     * Set once in the constructor and never range-checked, so negative values or values above 8
     * are kept as given.
     */
    private final int index;
    private static final String strings[] = {
        decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    public IndexedLongCommand(SessionContext context, long timestamp, int index) {
        super(context, timestamp);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Concatenates strings[1], the timestamp, strings[2] and the index. For example, timestamp 100
     * and index 3 yield strings[1] + "100" + strings[2] + "3".
     */
    public String getParametersString() {
        return (new StringBuffer()).append(strings[1]).append(timestamp).append(strings[2]).append(index).toString();
    }

    /**
     * The handler must be a RenameEventHandler or the cast throws ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((RenameEventHandler) handler).onRename(this);
    }

    /**
     * Only a one-character string gets the extra XOR with 'M'.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'M';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * XORs in place with the key cycle 'i', '8', '\007', '0', 'M' chosen by position mod 5, then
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
                    key = 'i';
                    break;

                case 1: // '\001'
                    key = '8';
                    break;

                case 2: // '\002'
                    key = '\007';
                    break;

                case 3: // '\003'
                    key = '0';
                    break;

                default:
                    key = 'M';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
