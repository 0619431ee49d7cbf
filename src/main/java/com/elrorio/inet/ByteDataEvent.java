/*
 * Timed message that holds a raw byte array and is dispatched to a DataEventHandler3. Its
 * parameter text shows the timestamp and a hex rendering of the data. The second constructor gets
 * its timestamp from readTimestamp on the session context instead of taking it from the caller.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ByteDataEvent extends TimedMessage {
    private final byte[] data;
    /**
     * Filled once when the class loads: label[2] is the name, and label[1] and label[0] go in
     * front of the timestamp and the hex data in the parameter text.
     */
    private static final String[] label = new String[]{unscramble(scramble("")),
            unscramble(scramble("")),
            unscramble(scramble(""))};

    public ByteDataEvent(SessionContext c, long timestamp, byte[] data) {
        super(c, timestamp);
        Assert.notNull(data);
        // The array is stored as given and getData returns the same reference, so a later change
        // made through either side shows up in the event.
        this.data = data;
    }

    public ByteDataEvent(SessionContext c, byte[] data) {
        this(c, readTimestamp(c), data);
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return ByteDataEvent.label[2];
    }

    public String getParametersString() {
        // HexFormat.formatData renders the whole array on every call, so the cost grows with the
        // data length.
        return "" + ByteDataEvent.label[1] + timestamp + ByteDataEvent.label[0] + HexFormat.formatData(data);
    }

    protected void accept(EventHandler h) {
        ((DataEventHandler3)h).handleData(this);
    }
    /**
     * Only an input of exactly one character is changed.
     */
    private static char[] scramble(String value) {
        char[] scrambled = value.toCharArray();
        if(scrambled.length == 1)
            scrambled[0] ^= 'b';
        return scrambled;
    }
    private static String unscramble(char[] scrambled) {
        int i = 0;
        for(int len = scrambled.length; len > i; ++i) {
            int key;
            // The key cycles through five cases; positions 3 and 4 of each cycle use the same key.
            switch(i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 98;
                    break;
            }
            scrambled[i] = (char)(scrambled[i] ^ key);
        }
        return (new String(scrambled)).intern();
    }

}
