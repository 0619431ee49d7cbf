/*
 * A timed command that carries an offset, a count that may not be negative, and two byte arrays
 * called data and tag. The static factories take the id from the session context: the binary form
 * uses lookupIdOf, while the text form uses lookupAltIdOf and first converts both strings to bytes
 * with StringTools.encode and the table's fourth entry. The string table is filled once in the
 * static initializer. It supplies the event name, the encoding argument, the count assertion
 * message and the labels in the parameter summary. Dispatch casts the handler to SessionListener2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ByteRangeEvent extends AbstractTimedCommand
{
    public final static int KIND_ONE = 1;
    public final static int KIND_TWO = 2;
    public final static int KIND_THREE = 3;
    public final static int KIND_FOUR = 4;
    private final long offset;
    private final long count;
    private final byte[] data;
    private final byte[] tag;
    private static final String[] strings;

    static {
        final String[] decoded = new String[6];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        decoded[3] = decodeString(decodeChars(""));
        decoded[4] = decodeString(decodeChars(""));
        decoded[5] = decodeString(decodeChars(""));
        strings = decoded;
    }

    public static ByteRangeEvent create(final SessionContext context, final long offset, final long count, final byte[] data, final byte[] tag) {
        return new ByteRangeEvent(context, lookupIdOf(context), offset, count, data, tag);
    }

    public static ByteRangeEvent createFromText(final SessionContext context, final long offset, final long count, final String dataEncoded, final String tagEncoded) {
        // Data and tag go through the same encoding entry, so both use one conversion, and the id
        // comes from lookupAltIdOf rather than lookupIdOf.
        return new ByteRangeEvent(context, lookupAltIdOf(context), offset, count, StringTools.encode(dataEncoded, ByteRangeEvent.strings[3]), StringTools.encode(tagEncoded, ByteRangeEvent.strings[3]));
    }

    public ByteRangeEvent(final SessionContext context, final long id, final long offset, final long count, final byte[] data, final byte[] tag) {
        super(context, id);
        this.offset = offset;
        // Offset is stored before any check and has no range rule. A negative count fails here,
        // but zero is accepted.
        Assert.greaterOrEqual(count, 0L, strings[5]);
        this.count = count;
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(tag);
        this.tag = tag;
    }

    public long getOffset() {
        return this.offset;
    }

    public long getCount() {
        return this.count;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this event.
     */
    public byte[] getData() {
        return this.data;
    }

    public byte[] getTag() {
        return this.tag;
    }

    public String getName() {
        return strings[4];
    }

    /**
     * The summary holds id, offset and count, each with its label in front. Data and tag are left
     * out.
     */
    public String getParametersString() {
        return new StringBuffer().append(ByteRangeEvent.strings[2]).append(this.id).append(ByteRangeEvent.strings[1]).append(this.offset).append(ByteRangeEvent.strings[0]).append(this.count).toString();
    }

    protected void accept(final EventHandler handler) {
        ((SessionListener2)handler).onSessionEvent(this);
    }
    
    /**
     * Only a one-character string has its single char XORed with 0x74 here. Longer strings go to
     * decodeString unchanged.
     */
    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            array[0] ^= 0x74;
        }
        return chars;
    }
    
    /**
     * Each char is XORed in place with one of five keys, chosen by its index mod 5. For example,
     * index 7 gives 7 % 5 = 2, which selects 21. The result is interned so that equal strings
     * share one instance.
     */
    private static String decodeString(final char[] chars) {
        for (int charCount = chars.length, i = 0; i < charCount; ++i) {
            final char[] array = chars;
            final int n = i;
            array[n] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 116 : 93) : 21) : 65) : 48);
        }
        return new String(chars).intern();
    }
}
