/*
 * Packet with type code 102 that carries an opaque handle byte array. readFrom reads an
 * unsigned-int value and the raw handle, builds the message through the public constructor and
 * then stores the value with setValue. writeTo emits the Packet header followed by the handle.
 * toString lists the handle bytes as signed decimals separated by spaces.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message that carries a handle.
 *
 */
public class HandleMessage2 extends Packet {

    public static final int TYPE_CODE = 102;

    private final byte[] handle;

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};

    public static Packet readFrom(InputStream inputStream) throws IOException {
        long value = LongCodec.readUnsignedInt(inputStream);
        byte[] handle = ByteBlock.readRawBytes(inputStream);
        return new HandleMessage2(value, handle);
    }

    /**
     * Used only by readFrom. The value is applied after construction because the public
     * constructor takes only the handle.
     */
    private HandleMessage2(long value, byte[] handle) {
        this(handle);
        setValue(value);
    }

    /**
     * Constructs a new {@link HandleMessage2} with the given {@code handle} value.
     */
    public HandleMessage2(byte[] handle) {
        super(TYPE_CODE);
        Assert.notNull(handle);
        // The array is stored without copying, and getHandle returns this same array.
        this.handle = handle;
    }

    /**
     * @return the handle
     */
    public byte[] getHandle() {
        return this.handle;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteBlock.writeRawBytes(this.handle, outputStream);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // When FileAttributes2.toggled is set, the loop stops after appending the first byte.
        boolean b = FileAttributes2.toggled;
        StringBuffer sb = new StringBuffer(strings[1]);
        sb.append(strings[0]);
        for (int i = 0; i < this.handle.length; i++) {
            // Appending a byte goes through append(int), so the bytes 1 and 0xFE print as "1 -2".
            sb.append(this.handle[i]);
            // No separator is added after the last byte, so the output has no trailing space.
            if (i < this.handle.length - 1)
                sb.append(' ');

            if (b)
                break;
        }
        return sb.toString();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        int zero = 0x0;
        if (chars.length == 1) {
            chars[zero] ^= 0x13;
        }
        return chars;
    }

    /**
     * XORs each character of a copy with one of five keys chosen by its index modulo 5 and interns
     * the result.
     */
    private static String decode(char[] chars) {
        chars = new String((char[]) chars).toCharArray();
        int length = ((char[]) chars).length;
        int i = 0x0;
        while (length > i) {
            switch (i % (3 + 0x2)) {
                default:
                    chars[i] = (char) (chars[i] ^ 19);
                    break;
                case 0x0:
                    chars[i] = (char) (chars[i] ^ 21);
                    break;
                case 0x1:
                    chars[i] = (char) (chars[i] ^ 93);
                    break;
                case 0x2:
                    chars[i] = (char) (chars[i] ^ 18);
                    break;
                case 0x3:
                    chars[i] = (char) (chars[i] ^ 37);
                    break;
            }
            length = ((char[]) chars).length;
            ++i;
        }
        return new String((char[]) chars).intern();
    }
}
