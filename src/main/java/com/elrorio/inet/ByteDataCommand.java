/*
 * Holds a raw byte payload with a timestamp as a timed message. It can also be built from text by
 * encoding the string with StringTools and strings[2], and getText decodes with that same
 * argument, so text survives the round trip. getParametersString joins two table strings with the
 * timestamp and the decoded text, and accept routes the message to a TransferEventHandler3.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ByteDataCommand extends TimedMessage {

    /**
     * Built once at class load by passing each literal through toXorChars and then decodeText;
     * index 2 is shared by the constructor and getText so that encoding and decoding match.
     */
    private static final String strings[] = {
            decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars(""))
    };
    private final byte[] data;


    public ByteDataCommand(SessionContext connection, long l, byte[] data) {
        super(connection, l);
        Assert.notNull(data);
        this.data = data;
    }

    public ByteDataCommand(SessionContext connection, String s) {
        // The timestamp is read from the connection first, and the encoded payload then goes
        // through the primary constructor's null check.
        this(connection, readTimestamp(connection), StringTools.encode(s, strings[2]));
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here; longer input reaches decodeText untouched.
        if (chars.length == 1)
            chars[0] ^= 82;
        return chars;
    }

    private static String decodeText(char[] chars) {
        int j = chars.length;
        for (int i = 0; (j = j) > i; i++) {
            char c = chars[i];
            // Each character is XORed in place with one of five keys picked by its index modulo 5;
            // for example, index 7 gives 7 % 5 = 2 and uses 95.
            chars[i] = (char) (c ^ (
                    i % 5 == 0 ? 91 :
                            i % 5 == 1 ? 47 :
                                    i % 5 == 2 ? 95 :
                                            i % 5 == 3 ? 125 : 82));
        }

        return (new String(chars)).intern();
    }

    public byte[] getData() {
        // Returns the held array itself, so a caller that writes into it changes this message's
        // payload.
        return data;
    }

    public String getText() {
        return StringTools.decode(data, strings[2]);
    }

    public String getName() {
        return strings[3];
    }

    public String getParametersString() {
        return (new StringBuffer()).append(strings[1]).append(timestamp).append(strings[0]).append(getText())
                .toString();
    }

    protected void accept(EventHandler handler) {
        ((TransferEventHandler3) handler).onEvent(this);
    }
}
