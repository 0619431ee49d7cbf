/*
 * Holds the shared fields of a timed request that carries a byte payload with a position, offset
 * and length, and formats them for display. The constructor checks its arguments before storing
 * them. getText and getParametersString turn the bytes into text using a constant charset name.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class BaseRequest extends AbstractTimedCommand {
    private final byte[] data;
    private final long length;
    private final long offset;
    private final long position;
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    protected BaseRequest(SessionContext sessionContext, long id, byte[] data, long position, long offset, long length) {
        super(sessionContext, id);
        Assert.notNull(data);
        this.data = data;
        this.position = position;
        // Offset may be zero but not negative, while the length check below requires a strictly
        // positive value, so a zero-length request fails; both checks use the same message.
        Assert.greaterOrEqual(offset, 0L, strings[5]);
        this.offset = offset;
        Assert.greater(length, 0L, strings[5]);
        this.length = length;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Passes the whole data array and the charset name held in strings[7] to StringTools.decode on
     * every call.
     */
    public String getText() {
        return StringTools.decode(this.data, strings[7]);
    }

    public long getPosition() {
        return this.position;
    }

    public long getOffset() {
        return this.offset;
    }

    public long getLength() {
        return this.length;
    }

    @Override
    public String getName() {
        return strings[6];
    }

    @Override
    public String getParametersString() {
        // Interleaves constant labels with id, text, position, offset and length in that order, so
        // getText decodes the full payload each time this runs.
        return new StringBuffer().append(strings[4]).append(this.id).append(strings[1]).append(getText()).append(strings[3]).append(this.position).append(strings[0]).append(this.offset).append(strings[2]).append(this.length).toString();
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 69 : 48 : 26 : 122 : 26;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 69);
        }
        return chars;
    }
}
