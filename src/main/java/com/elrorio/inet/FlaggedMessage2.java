/*
 * Extends a file-handle message with a set of flags that travels after the inherited fields.
 * readFrom reads a long request number, the raw handle bytes and then the flags, builds the
 * message and sets the request number afterwards. writeTo writes the inherited part through
 * super.writeTo and appends the flags, so the two must keep the same field order.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedMessage2
extends FileHandleMessage2 {
    private final FlaggedOptions flags;
    private static final String FLAGS_PREFIX = decode(toChars(""));

    public static Packet readFrom(InputStream is) throws IOException {
        long request = LongCodec.readLong(is);
        byte[] fileHandle = ByteBlock.readRawBytes(is);
        // The cast throws ClassCastException if read2 yields anything other than FlaggedOptions.
        FlaggedOptions flags2 = (FlaggedOptions)FlaggedOptions.read2(is);
        Packet result = new FlaggedMessage2(fileHandle, flags2);
        result.setValue(request);
        return result;
    }

    public FlaggedMessage2(byte[] fileHandle, FlaggedOptions flags) {
        super(fileHandle);
        // Null flags are rejected here, which lets writeTo and toString use them without checks.
        Assert.notNull((Object)flags);
        this.flags = flags;
    }

    public FlaggedOptions getFlags() {
        return this.flags;
    }

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        this.flags.write(os);
    }

    public String toString() {
        return new StringBuffer().append(super.toString()).append(FLAGS_PREFIX).append(this.flags).toString();
    }

    // flips the only character of a one-character constant before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 24);
        }
        return chars;
    }

    // XOR-decodes a constant with a five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 24 : 39) : 81) : 86) : 64));
            ++index;
        }
        return new String(chars).intern();
    }
}
