package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Range event.
 */
public final class RangeEvent extends AbstractTimedCommand {
    
    /** Version. */
    public static final long VERSION = 1;
    
    /** Start of the range. */
    private final long start;
    
    /** End of the range. */
    private final long end;
    
    /** Message data. */
    private final byte [] data;
    private static final String[] encodedStrings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    /**
     * Creates a range event with the id given by {@code lookupIdOf}.
     *
     * @param context session context.
     * @param start start of the range.
     * @param end end of the range.
     * @param data message data.
     */
    public static RangeEvent createWithStart(SessionContext context, long start, long end, byte [] data) {
        return new RangeEvent(context, lookupIdOf(context), start, end, data);
    }
    
    /**
     * Creates a range event with the id given by {@code lookupAltIdOf}.
     *
     * @param context session context.
     * @param start start of the range.
     * @param end end of the range.
     * @param data message data.
     */
    public static RangeEvent createWithEnd(SessionContext context, long start, long end, byte [] data) {
        return new RangeEvent(context, lookupAltIdOf(context), start, end, data);
    }
    
    /**
     * Creates a range event.
     *
     * @param context session context.
     * @param id event id.
     * @param start start of the range.
     * @param end end of the range.
     * @param data message data.
     */
    public RangeEvent(SessionContext context, long id, long start, long end, byte[] data) {
        super(context, id);
        this.start = start;
        this.end = end;
        Assert.notNull(data);
        this.data = data;
    }
    
    /**
     * @return start of the range.
     */
    public long getStart() {
        return start;
    }
    
    /**
     * @return end of the range.
     */
    public long getEnd() {
        return end;
    }
    
    /**
     * @return message data.
     */
    public byte[] getData() {
        return data;
    }
    
    public String getName() {
        return encodedStrings[6];
    }
    
    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[3]).append(id);
        buffer.append(encodedStrings[5]).append(start);
        buffer.append(encodedStrings[1]).append(end);
        buffer.append(encodedStrings[2]).append(data.length);
        buffer.append(encodedStrings[0]);
        buffer.append(HexFormat.formatData(data, 0, clampBatch(data.length)));
        buffer.append(encodedStrings[4]);
        return buffer.toString();
    }

    protected void accept(EventHandler handler) {
        ((ConnectionEventHandler2)handler).onConnectionEvent(this);
    }
    private static java.lang.String decodeString(final char[] enc) {
        final int size = (enc).length;
        final char[] chars = enc;
        for (int i = 0; i < size; i++) {char c = chars[i];
            {
                char[] dest = chars;
                int offset = i;
                char ch = c;
                int key = 0;
                switch (i % 5) {
                    case 0:
                        key = 0x1f;
                        break;
                    case 1:
                        key = 0x63;
                        break;
                    case 2:
                        key = 0x7d;
                        break;
                    case 3:
                        key = 0x33;
                        break;
                    default:
                        key = 0x49;
                }
                dest[offset] = (char)(ch ^ key);
            }
        }
        return new java.lang.String(chars).intern();
    }
    private static char[] decodeChars(final java.lang.String enc) {
        final char[] chars = enc.toCharArray();
        final int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }
}
