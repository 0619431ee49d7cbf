/*
 * Timed command carrying a sequence number and a binary block under a connection id. The two
 * factories differ only in which id lookup on the context supplies that id. getParametersString
 * renders the id, sequence, length and a hex dump, and accept hands the event to a
 * BlockEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * The DataEvent class represents a block of binary data.
 *
 */
public final class DataEvent extends AbstractTimedCommand {
    private final long sequence;
    private final byte[] data;

    public static DataEvent create(SessionContext ctx, long sequence, byte[] data) {
        return new DataEvent(ctx, lookupIdOf(ctx), sequence, data);
    }

    public static DataEvent createWithDefault(SessionContext ctx, long sequence, byte[] data) {
        return new DataEvent(ctx, lookupAltIdOf(ctx), sequence, data);
    }

    /**
     * Constructs a data command with the specified binary data block.
     */
    public DataEvent(SessionContext ctx, long id, long sequence, byte[] data) {
        super(ctx, id);
        this.sequence = sequence;
        // Null data is rejected; the array itself is kept, not copied, so later changes by the
        // caller show through getData.
        Assert.notNull(data);
        this.data = data;
    }

    public long getSequence() {
        return this.sequence;
    }

    /**
     * Returns the binary data block.
     */
    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Only the first clampBatch(data.length) bytes go to HexFormat.formatData, while
        // data.length itself is printed in full.
        return new StringBuffer().append(strings[5]).append(id).append(strings[2]).append(this.sequence).append(strings[4]).append(data.length).append(strings[3])
                .append(HexFormat.formatData(data, 0, clampBatch(data.length))).append(strings[1]).toString();
    }

    protected void accept(EventHandler handler) {
        ((BlockEventHandler) handler).handleBlockEvent(this);
    }

    private static final String[] strings = {decrypt(toXorChars(""))   , decrypt(toXorChars(""))  , decrypt(toXorChars(""))   , decrypt(toXorChars(""))   , decrypt(toXorChars(""))   , decrypt(toXorChars(""))   };

    private static char[] toXorChars(String c) {
        char[] chars = c.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 20;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5 and interns the result.
     */
    private static String decrypt(char[] c) {
        char[] tmp = c;
        int len = c.length;
        for (int i = 0; i < len; i++) {
            tmp[i] ^= (char) (i % 5 == 0 ? 77 : i % 5 == 1 ? 112 : i % 5 == 2 ? 27 : i % 5 == 3 ? 113 : 20);
        }
        return new String(tmp).intern();
    }
}
