/*
 * Timed command built by two factories. createStart takes its value from
 * AbstractTimedCommand.lookupIdOf(context), and createEnd takes its value from
 * lookupAltIdOf(context). getParametersString prints a fixed prefix followed by the inherited id
 * field. accept passes the command to SessionEventListener.onSession.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Command carrying a session identifier. */
public final class SnapshotCommand extends AbstractTimedCommand {
    private static final String[] strings;

    public static SnapshotCommand createStart(SessionContext context) {
        // The looked-up id is passed in as the constructor's timestamp argument.
        return new SnapshotCommand(context, AbstractTimedCommand.lookupIdOf(context));
    }

    public static SnapshotCommand createEnd(SessionContext context) {
        return new SnapshotCommand(context, AbstractTimedCommand.lookupAltIdOf(context));
    }

    /**
     * The value reaches the superclass unchanged; no check is made here.
     */
    public SnapshotCommand(SessionContext context, long timestamp) {
        super(context, timestamp);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Prints the inherited id field, whose value the superclass sets.
        return strings[0] + id;
    }

    protected void accept(EventHandler handler) {
        ((SessionEventListener) handler).onSession(this);
    }

    static {
        String[] s1 = new String[2];
        s1[0] = decodeString(toScrambledChars(""));
        s1[1] = decodeString(toScrambledChars(""));
        strings = s1;
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input has its character XORed; longer or empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            int tmp = chars[0];
            tmp ^= 96;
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
                    keyByte = 10;
                    break;
                case 1:
                    keyByte = 92;
                    break;
                case 2:
                    keyByte = 16;
                    break;
                case 3:
                    keyByte = 106;
                    break;
                default:
                    keyByte = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ keyByte);
        }
        return new String(chars).intern();
    }
}
