package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AttributesMessage extends Packet {
    public static final int MESSAGE_TYPE = 105;
    private final FileAttributes2 attrs;
    private static final String labelPrefix;
    
    static {
        labelPrefix = decode(toChars(""));
    }

    public static Packet readFrom(final InputStream inputStream) throws IOException {
        final long value = LongCodec.readUInt(inputStream);
        final Packet packet = new AttributesMessage(FileAttributes2.readFrom(inputStream));
        packet.setValue(value);
        return packet;
    }

    public AttributesMessage(final FileAttributes2 attrs) {
        super(105);
        Assert.notNull(attrs);
        this.attrs = attrs;
    }

    public FileAttributes2 getAttrs() {
        return this.attrs;
    }

    @Override
    public void writeTo(final OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        this.attrs.writeTo(outputStream);
    }

    @Override
    public String toString() {
        return new StringBuffer().append(AttributesMessage.labelPrefix).append(this.attrs).toString();
    }

    private static char[] toChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '7';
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
                    c2 = '\u0017';
                    break;
                }
                case 1: {
                    c2 = 'o';
                    break;
                }
                case 2: {
                    c2 = '\u000f';
                    break;
                }
                case 3: {
                    c2 = '\u007f';
                    break;
                }
                default: {
                    c2 = '7';
                    break;
                }
            }
            array2[n2] = (char)(c ^ c2);
        }
        return new String(charArray).intern();
    }
}
