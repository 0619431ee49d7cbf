/*
 * Timestamped event carrying a byte array together with an offset and a length, delivered to a
 * DataEventHandler2. The shorter constructor gets its timestamp from readTimestamp on the context.
 * getParametersString formats the whole array as hex, not only the part that offset and length
 * describe.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class DataChunkEvent extends TimedMessage {

    private final byte[] data;
    private final long offset;
    private final int length;

    public DataChunkEvent(SessionContext context, long timestamp, byte[] data, long offset, int length) {
        super(context, timestamp);
        Assert.notNull(data);
        this.data = data;
        // Offset and length are each checked only for being zero or more; neither is checked
        // against the array size.
        Assert.greaterOrEqual(offset, 0L, strings[0]);
        this.offset = offset;
        // The int length is widened to long for the comparison against 0L.
        Assert.greaterOrEqual(length, 0L, strings[1]);
        this.length = length;
    }

    public DataChunkEvent(SessionContext context, byte[] data, long offset, int length) {
        // Delegates so that both constructors share the same checks.
        this(context, readTimestamp(context), data, offset, length);
    }

    /* public accessors */

    public byte[] getData() {
        return data;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return strings[6];
    }

    public String getParametersString() {
        // Joins timestamp, hex data, offset and length, each after its own label constant.
        return strings[4]+timestamp+strings[3]+HexFormat.formatData(data)+strings[2]+offset+strings[5]+length;
    }
    
    /* internal */

    protected void accept(EventHandler eventHandler) {
        ((DataEventHandler2)eventHandler).onData(this);
    }

    private static final String strings[] = {
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare(""))
    };

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    /**
     * Five keys repeat across the chars by index modulo 5, and the interned result lets equal
     * constants share one instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 110; break;
                case 1: key = 49; break;
                case 2: key = 109; break;
                case 3: key = 79; break;
                default: key = 11; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
