/*
 * Defines a timed command that describes a data range: start and end times, an offset, a length
 * and a data array, all tied to an id. The two factories differ only in where the id comes from:
 * lookupIdOf or lookupAltIdOf on the context. getParametersString prints every field and a hex
 * dump of the leading data bytes, with the count limited by clampBatch. accept hands the record to
 * a ProbeEventListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class RangeRecord extends AbstractTimedCommand {

    /**
     * Index 0 is the name and index 1 is the message for both range assertions. Indexes 2 to 7
     * label the fields in getParametersString, in the order 5, 7, 4, 6, 3, 2.
     */
    private static final String[] strings;

    static {
        strings = new String[] {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))
        };
    }

    private final long startTime;
    private final long endTime;
    private final long offset;
    private final long length;
    private final byte[] data;

    public static RangeRecord newRecord(
        SessionContext context,
        long startTime,
        long endTime,
        long offset,
        long length,
        byte[] data
    ) {
        // The id comes from lookupIdOf(context); the other arguments are passed through unchanged.
        return new RangeRecord(context, lookupIdOf(context), startTime, endTime, offset, length, data );
    }

    public static RangeRecord newRecordFrom(
        SessionContext context,
        long startTime,
        long endTime,
        long offset,
        long length,
        byte[] data
    ) {
        // Same as newRecord except that the id comes from lookupAltIdOf(context).
        return new RangeRecord(context, lookupAltIdOf(context), startTime, endTime, offset, length, data);
    }

    public RangeRecord(
        SessionContext context,
        long id,
        long startTime,
        long endTime,
        long offset,
        long length,
        byte[] data
    ) {
        super(context, id);
        this.startTime = startTime;
        this.offset = offset;
        this.length = length;
        this.endTime = endTime;

        // offset must be at least 0 and length strictly above 0; for example offset 0 with length
        // 1 passes, while length 0 fails. startTime is not compared with endTime, and length is
        // not compared with data.length.
        Assert.greaterOrEqual(offset, 0L, strings[1]);
        Assert.greater(length, 0L, strings[1]);
        // The fields are assigned before these checks, but a failing check means the constructor
        // never returns a usable object.
        Assert.notNull(data);
        this.data = data;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // A new HexFormat is created on each call, so no formatter is shared between calls.
        HexFormat hexFormatter = new HexFormat();
        StringBuffer buffer = new StringBuffer();

        buffer.append(strings[5]);
        buffer.append(id);
        buffer.append(strings[7]);
        buffer.append(startTime);
        buffer.append(strings[4]);
        buffer.append(endTime);
        buffer.append(strings[6]);
        buffer.append(offset);
        buffer.append(strings[3]);
        buffer.append(length);
        buffer.append(strings[2]);
        // Only bytes from index 0 up to the count given by clampBatch(data.length) are
        // hex-formatted, which keeps a large array from producing an equally large string.
        buffer.append(hexFormatter.format(data, 0, clampBatch(data.length)));

        return buffer.toString();
    }

    /**
     * The handler must be a ProbeEventListener, or the cast throws.
     */
    protected void accept(
        EventHandler handler
    ) {
        ((ProbeEventListener)handler).onProbe(this);
    }

    private static char[] toXorChars(String val) {

        char[] ori = val.toCharArray();
        if(ori.length==1){
        // A one-char input is XORed with 106; other lengths are left unchanged.
        ori[0] = (char)(ori[0] ^ (char) 106);
        }
        return ori;
    }

    // XOR-decodes an obfuscated string literal with a five-char rolling key
    private static String xorDecode(char[] briciolina){

        final char [] key = {
            (char) 74,
            (char) 72,
            (char) 108,
            (char) 63,
            (char) 106};

        char[] buff = briciolina;
        for(int i=0, l=buff.length;i<l;i++){
            // Char i is XORed with key[i % 5], in place.
            buff[i] = (char)(buff[i] ^ key[i%key.length]);
        }

        return new String(buff).intern();
    }

}
