/*
 * Models a timed command that carries a single long value, with two factories that differ only in
 * how the id is obtained: createFromSequence uses lookupIdOf and createFromCounter uses
 * lookupAltIdOf. The value is stored unchecked, so any long, negative or zero, is accepted.
 * getName and getParametersString use labels from a string table built once at class load, and
 * accept hands the command to a MessageEventHandler5.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class LongValueRequest extends AbstractTimedCommand {

    private final long value;

    public static LongValueRequest createFromSequence(SessionContext context, long value) {
        return new LongValueRequest(context, lookupIdOf(context), value);
    }

    public static LongValueRequest createFromCounter(SessionContext context, long value) {
        return new LongValueRequest(context, lookupAltIdOf(context), value);
    }

    public LongValueRequest(SessionContext context, long id, long value) {
        super(context, id);
        // No range check is made on the value.
        this.value = value;
    }

    public long getValue() { return value; }

    public String getName() { return STRINGS[0]; }
    /**
     * Shows the id, then the value, each preceded by a table label.
     */
    public String getParametersString() { return new StringBuffer().append(STRINGS[2]).append(id).append(STRINGS[1]).append(value)
            .toString(); }

    /**
     * A handler of any other type makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((MessageEventHandler5)handler).handleNotification(this);
    }


    
    private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only single-char entries receive this extra XOR.
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes an entry of the string table with a rotating XOR key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 60; break;
                case 1: key = 30; break;
                case 2: key = 41; break;
                case 3: key = 12; break;
                default: key = 101; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
