/*
 * A timed message carrying raw bytes, dispatched to a FileEventHandler, whose parameter string
 * shows the timestamp and a hex rendering of the data. The two-argument constructor takes its
 * timestamp from the session through TimedMessage.readTimestamp. The three-argument one accepts an
 * explicit timestamp and rejects null data.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class HexDataEvent3 extends TimedMessage {
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};
    private final byte[] data;

    public byte[] getData() {
        return this.data;
    }

    public HexDataEvent3(SessionContext sessionContext, byte[] data) {
        // Delegates so the null check and field assignment live in one constructor.
        this(sessionContext, TimedMessage.readTimestamp(sessionContext), data);
    }

    public HexDataEvent3(SessionContext sessionContext, long timestamp, byte[] data) {
        super(sessionContext, timestamp);
        Assert.notNull(data);
        this.data = data;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // Formats the whole data array with a new HexFormat on each call, after the timestamp
        // label.
        return new StringBuffer().append(strings[1]).append(this.timestamp).append(strings[2]).append(new HexFormat().format(this.data)).toString();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((FileEventHandler) eventHandler).handleEvent(this);
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 83);
        }
        return chars;
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 83 : 43 : 80 : 69 : 17;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
