package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathPacket2 extends Packet implements Visitable2
{
    private final String path;
    public static final int PATH_TYPE = 11;

    public static Packet readFrom(InputStream in) throws IOException
    {
        long value = LongCodec.readLong(in);
        return new PathPacket2(value, ByteBlock.readText(in));
    }

    private PathPacket2(long value, String path)
    {
        this(path);
        setValue(value);
    }


    public PathPacket2(String path)
    {
        super(PATH_TYPE);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        ByteBlock.writeString(path, out);
    }

    public Packet accept(PacketVisitor visitor) throws IOException
    {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString()
    {
        return encodedName + path;
    }

    private static final String encodedName = decode(toChars(""));

    private static char[] toChars(String str)
    {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x03);
        }
        return chars;
    }

    private static String decode(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            chars[i] = (char) ((int) chars[i] ^ ("l\\42\u0003").charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
