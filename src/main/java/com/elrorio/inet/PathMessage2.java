package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathMessage2 extends Packet implements Visitable2 {
    public static final int MESSAGE_TYPE = 17;
    private final String path;
    private static final String labelPrefix;
    
    static {
        labelPrefix = decode(toChars(""));
    }

    public static Packet readFrom(final InputStream inputStream) throws IOException {
        final long value = LongCodec.readUInt(inputStream);
        final PathMessage2 pathMessage = new PathMessage2(ByteBlock.readText(inputStream));
        pathMessage.setValue(value);
        return pathMessage;
    }

    public PathMessage2(final String path) {
        super(17);
        Assert.notNull(path);
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteBlock.writeString(this.path, outputStream);
    }

    @Override
    public Packet accept(final PacketVisitor packetVisitor) throws IOException {
        Assert.notNull(packetVisitor);
        return packetVisitor.visit(this);
    }

    @Override
    public String toString() {
        return new StringBuffer().append(PathMessage2.labelPrefix).append(this.path).toString();
    }

    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= 'b';
        }
        return charArray;
    }

    // Decodes a string literal with a repeating five-character XOR key
    private static String decode(final char[] array) {
        final char[] charArray = (char[])array;
        for (int i = 0, n = charArray.length; i < n; ++i) {
            final char[] array2 = charArray;
            final int n2 = i;
            final char c = array2[n2];
            final char c2;
            switch (i % 5) {
                case 0: {
                    c2 = 'p';
                    break;
                }
                case 1: {
                    c2 = '\"';
                    break;
                }
                case 2: {
                    c2 = '^';
                    break;
                }
                case 3: {
                    c2 = 'C';
                    break;
                }
                default: {
                    c2 = 'b';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
