/*
 * Timed message holding a key and a value as byte arrays. The string constructor encodes both with
 * StringTools, passing strings[0] as the second argument, and takes its id from
 * readTimestamp(context). getKey and getValue decode with the same strings[0] argument, so text
 * goes through the same conversion in both directions. The arrays are stored and returned without
 * copying, so callers share them with the command. accept passes the command to
 * ProgressEventHandler2.handleEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/** Key-value command. */
public class KeyValueCommand extends TimedMessage {
    private final byte[] keyBytes;
    private final byte[] valueBytes;
    private static final String[] strings;

    /** Creates instance. */
    public KeyValueCommand(SessionContext context, long id, byte[] keyBytes, byte[] valueBytes) {
        // super runs first, so the null checks happen only after the superclass is set up; a null
        // array then throws from Assert.
        super(context, id);
        Assert.notNull(keyBytes);
        this.keyBytes = keyBytes;
        Assert.notNull(valueBytes);
        this.valueBytes = valueBytes;
    }

    /** Creates instance. */
    public KeyValueCommand(SessionContext context, String key, String value) {
        // Key and value are encoded with the same strings[0] argument that getKey and getValue
        // decode with.
        this(context, readTimestamp(context), StringTools.encode(key, strings[0]), StringTools.encode(
            value, strings[0]));
    }

    /** Returns key as bytes. */
    public byte[] getKeyBytes() {
        // Returns the stored array itself, so changes the caller makes alter this command.
        return keyBytes;
    }

    /** Returns key. */
    public String getKey() {
        // Decodes on every call; no decoded string is kept.
        return StringTools.decode(keyBytes, strings[0]);
    }

    /** Returns value as bytes. */
    public byte[] getValueBytes() {
        return valueBytes;
    }

    /** Returns value. */
    public String getValue() {
        return StringTools.decode(valueBytes, strings[0]);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // Joins a prefix, the timestamp, the decoded key, a separator and the decoded value,
        // decoding both arrays again each time.
        return strings[4] + timestamp + strings[2] + getKey() + strings[3] + getValue();
    }

    protected void accept(EventHandler handler) {
        ((ProgressEventHandler2) handler).handleEvent(this);
    }

    static {
        String[] s1 = new String[5];
        s1[0] = decodeString(toScrambledChars(""));
        s1[1] = decodeString(toScrambledChars(""));
        s1[2] = decodeString(toScrambledChars(""));
        s1[3] = decodeString(toScrambledChars(""));
        s1[4] = decodeString(toScrambledChars(""));
        strings = s1;
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input has its character XORed; longer or empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            int tmp = chars[0];
            tmp ^= 73;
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
                    keyByte = 78;
                    break;
                case 1:
                    keyByte = 50;
                    break;
                case 2:
                    keyByte = 62;
                    break;
                case 3:
                    keyByte = 25;
                    break;
                default:
                    keyByte = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ keyByte);
        }
        return new String(chars).intern();
    }
}
