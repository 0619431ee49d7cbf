package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Read request packet carrying a file handle, an offset and a length.
 */
public class ReadRequest2 extends Packet implements Visitable2 {

    public static final int TYPE = 5;
    private final byte[] handle;
    private final long offset;
    private final int length;
    private static final String[] labels = new String[]{decode(toChars("")),
                                                        decode(toChars("")),
                                                        decode(toChars("")),
                                                        decode(toChars(""))};

    public static Packet readFrom(InputStream i) throws IOException {
        long id = LongCodec.readLong(i);
        byte[] oid = ByteBlock.readRawBytes(i);
        long p = UInt64Value.readLongValue(i);
        int al = LongCodec.readInt(i);
        return new ReadRequest2(id, oid, p, al);
    }

    /**
     * Constructs an instance with specified arguments.
     * @param id request ID.
     * @param handle the file handle.
     * @param offset the offset of the data to be read.
     * @param length the number of bytes to read.
     */
    public ReadRequest2(long id, byte[] handle, long offset, int length) {
        this(handle, offset, length);
        setValue(id);
    }

    /**
     * Constructs an instance with specified arguments.
     * @param handle the file handle.
     * @param offset the offset of the data to be read.
     * @param length the number of bytes to read.
     */
    public ReadRequest2(byte[] handle, long offset, int length) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }
    
    public byte[] getHandle() {
        return handle;
    }
    
    public long getOffset() {
        return offset;
    }

    public int getLen() {
        return length;
    }
    
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteBlock.writeRawBytes(handle, outputStream);
        UInt64Value.writeInt64(offset, outputStream);
        LongCodec.writeInt(length, outputStream);
    }

    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        boolean flag = FileAttributes2.toggled;
        StringBuffer buf = new StringBuffer();
        buf.append(labels[0]);
        buf.append(labels[3]);
        for (int i = 0; i < handle.length; i++) {
            buf.append(handle[i]);
            if (i < handle.length - 1) {
                buf.append(' ');
            }
            if (flag) break;
        }
        buf.append(labels[1]).append(offset);
        buf.append(labels[2]).append(length);
        return buf.toString();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int value = 113;
            chars[0] = (char)(chars[0] ^ value);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int hash;
            switch(i % 5) {
                case 0:
                    hash = 125;
                    break;
                case 1:
                    hash = 95;
                    break;
                case 2:
                    hash = 100;
                    break;
                case 3:
                    hash = 98;
                    break;
                default:
                    hash = 113;
            }
            chars[i] = (char)(chars[i] ^ hash);
        }
        return new String(chars).intern();
    }

}
