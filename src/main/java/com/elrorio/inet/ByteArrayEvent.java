/*
 * Carries a timestamped byte array as an event: getName returns a fixed label, getParametersString
 * builds labelled timestamp, length and hex dump text, and accept passes the event to a
 * PacketListener2. The labels come from a table filled once at class load through decodeChars and
 * then decodeString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Byte array event.
 */
public class ByteArrayEvent extends TimedMessage {

    /** Message data. */
    private final byte[] data;
    private static final String[] encodedStrings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Creates a byte array event.
     *
     * @param context   session context.
     * @param timestamp timestamp in milliseconds.
     * @param data      message data.
     */
    public ByteArrayEvent(SessionContext context, long timestamp, byte[] data) {
        super(context, timestamp);
        Assert.notNull(data);
        // Stored by reference, not copied, so later changes the caller makes to the array show up
        // in getData and in the hex dump.
        this.data = data;
    }

    /**
     * @return message data.
     */
    public byte[] getData() {
        return data;
    }

    public String getName() {
        return encodedStrings[0];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[3]).append(timestamp);
        buffer.append(encodedStrings[2]).append(data.length);
        buffer.append(encodedStrings[1]);
        // The dump runs from offset 0 for the count that clamp returns, not for data.length
        // itself.
        buffer.append(HexFormat.formatData(data, 0, clamp(data.length)));
        buffer.append(encodedStrings[4]);
        return buffer.toString();
    }

    /**
     * Casts the handler, so a handler that is not a PacketListener2 raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((PacketListener2) handler).onPacket(this);
    }

    private static java.lang.String decodeString(final char[] enc) {
        final int size = (enc).length;
        final char[] chars = enc;
        // XORs each char in place with one of five keys picked by i % 5, so the input array itself
        // is overwritten.
        for (int i = 0; i < size; i++) {
            char c = chars[i];
            {
                char[] dest = chars;
                int offset = i;
                char ch = c;
                int key = 0;
                switch (i % 5) {
                    case 0:
                        key = 0x48;
                        break;
                    case 1:
                        key = 0x3a;
                        break;
                    case 2:
                        key = 0x5a;
                        break;
                    case 3:
                        key = 0x6f;
                        break;
                    default:
                        key = 0x1d;
                }
                dest[offset] = (char) (ch ^ key);
            }
        }
        return new java.lang.String(chars).intern();
    }

    private static char[] decodeChars(final java.lang.String enc) {
        final char[] chars = enc.toCharArray();
        final int len = chars.length;
        // Only one-character input gets this extra XOR; empty or longer input passes through
        // unchanged.
        if (len == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }
}
