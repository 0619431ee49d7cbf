/*
 * A timed message carrying an array of file entries, delivered to RequestListener.requestReceived.
 * Its summary shows the timestamp and then each entry through its toString, all labelled from the
 * static string table.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SegmentArrayEvent extends TimedMessage
{
    private final FileEntry[] segments;
    private static final String[] strings;

    static {
        final String[] decoded = new String[3];
        decoded[0] = decodeString(decodeChars(""));
        decoded[1] = decodeString(decodeChars(""));
        decoded[2] = decodeString(decodeChars(""));
        strings = decoded;
    }

    protected void accept(final EventHandler handler) {
        ((RequestListener)handler).requestReceived(this);
    }

    public SegmentArrayEvent(final SessionContext context, final long offset, final FileEntry[] segments) {
        // The offset argument goes to the parent, and getParametersString later prints it as the
        // timestamp field.
        super(context, offset);
        Assert.notNull(segments);
        this.segments = segments;
    }

    public FileEntry[] getSegments() {
        return this.segments;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        final StringBuffer buf = new StringBuffer(strings[1]).append(this.timestamp);
        buf.append(strings[2]);
        // A separator goes before every entry except the first. An empty array therefore yields
        // only the labels and the closing text.
        for (int i = 0; i < this.segments.length; ++i) {
            if (i > 0) {
                buf.append("");
            }
            buf.append(this.segments[i]);
        }
        buf.append("");
        return buf.toString();
    }
    
    private static char[] decodeChars(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            final char[] array = chars;
            array[0] ^= 0x28;
        }
        return chars;
    }
    
    private static String decodeString(final char[] chars) {
        for (int charCount = chars.length, i = 0; i < charCount; ++i) {
            final char[] array = chars;
            final int n = i;
            // Cycles through five XOR keys by index. For example, index 5 gives 5 % 5 = 0, which
            // selects 84. The result is interned.
            array[n] ^= ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 40 : 48) : 51) : 60) : 84);
        }
        return new String(chars).intern();
    }
}
