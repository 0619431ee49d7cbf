/*
 * Message type 19 that carries one non-null path string after the inherited fields. readFrom reads
 * a long request number and then the path text, setting the number on the new message afterwards.
 * writeTo writes the inherited part and then the path, so what readFrom expects before the path
 * must match what the superclass writes. accept dispatches to the visitor's handleChannelRequest
 * and returns the packet it produces.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage3
extends Packet
implements Visitable2 {
    public static final int MESSAGE_TYPE = 19;
    private final String path;
    private static final String PATH_PREFIX = decode(toChars(""));

    public static Packet readFrom(InputStream is) throws IOException {
        long request = LongCodec.readLong(is);
        String path = ByteBlock.readText(is);
        Packet result = new PathMessage3(path);
        result.setValue(request);
        return result;
    }

    public PathMessage3(String path) {
        // The literal 19 is passed instead of MESSAGE_TYPE, so the two must be kept equal by hand.
        super(19);
        Assert.notNull((Object)path);
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        ByteBlock.writeString(this.path, os);
    }

    @Override
    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull((Object)visitor);
        // A visitor that is not a ResponseFactory makes this cast throw ClassCastException.
        return ((ResponseFactory)visitor).handleChannelRequest(this);
    }

    public String toString() {
        return new StringBuffer().append(PATH_PREFIX).append(this.path).toString();
    }

    // flips the only character of a one-character constant before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 120);
        }
        return chars;
    }

    // XOR-decodes a constant with a five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 0x78 : 114) : 21) : 57) : 16));
            ++index;
        }
        return new String(chars).intern();
    }
}
