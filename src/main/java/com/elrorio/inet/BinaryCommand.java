/*
 * A timed command that holds an id and an optional byte array, and dispatches itself to a
 * PacketEventHandler. The two factories differ in where the id comes from. createEmpty uses
 * lookupIdOf and stores no data, while create uses lookupAltIdOf and keeps the caller's bytes. Its
 * two strings come from toKeyedChars and decrypt when the class is initialized.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class BinaryCommand extends AbstractTimedCommand {

    /**
     * Stored and returned exactly as passed, so the caller and any reader share the same array. It
     * is null for instances made by createEmpty.
     */
    private final byte data[];
    private static final String strings[] = {
        decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    /**
     * Produces a command whose data is null, so getData callers must handle that.
     */
    public static BinaryCommand createEmpty(SessionContext context) {
        return new BinaryCommand(context, lookupIdOf(context), null);
    }

    public static BinaryCommand create(SessionContext context, byte data[]) {
        return new BinaryCommand(context, lookupAltIdOf(context), data);
    }

    public BinaryCommand(SessionContext context, long id, byte data[]) {
        super(context, id);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Only the id is printed, never the byte contents.
     */
    public String getParametersString() {
        return (new StringBuffer()).append(strings[1]).append(id).toString();
    }

    /**
     * The handler must be a PacketEventHandler; any other type fails the cast with
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((PacketEventHandler) handler).handle(this);
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'q';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * Same in-place XOR scheme as the other commands, here with the key cycle '*', '}', '%', 'J',
     * 'q' chosen by position mod 5, and the result interned.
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
                    key = '*';
                    break;

                case 1: // '\001'
                    key = '}';
                    break;

                case 2: // '\002'
                    key = '%';
                    break;

                case 3: // '\003'
                    key = 'J';
                    break;

                default:
                    key = 'q';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
