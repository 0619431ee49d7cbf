/*
 * Packet of type 6 carrying a handle, a 64-bit offset and a data block. readFrom reads a leading
 * long, then the handle, offset and data in the order writeTo emits them after the superclass
 * output, and stores the leading long with setValue. accept passes the packet to a PacketVisitor,
 * and toString prints the handle bytes separated by spaces, followed by the offset.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadRequest extends Packet implements Visitable2 {

    public static final int TYPE_READ = 6;

    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    public static Packet readFrom(InputStream in) throws IOException {
        // This long is consumed before any field, so the stream is positioned at the handle bytes
        // when the constructor arguments are read.
        long value = LongCodec.readLong(in);
        // The arguments are evaluated left to right, which gives the stream order handle, offset,
        // data.
        Packet packet = new ReadRequest(ByteBlock.readRawBytes(in), UInt64Value.readLongValue(in), ByteBlock.readRawBytes(in));
        packet.setValue(value);
        return packet;
    }

    public ReadRequest(byte[] handle, long offset, byte[] data) {
        super(TYPE_READ);
        // Both arrays must be non-null; they are stored as given, and the getters return those
        // same arrays.
        Assert.notNull(handle);
        Assert.notNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writeRawBytes(handle, out);
        UInt64Value.writeInt64(offset, out);
        // The field order here must match the order in which readFrom reads the constructor
        // arguments.
        ByteBlock.writeRawBytes(data, out);
    }

    public Packet accept(PacketVisitor v) throws IOException {
        Assert.notNull(v);
        return v.visit(this);
    }

    public String toString() {
        // When this flag is set, the loop breaks after its first pass, so only the first handle
        // byte is printed.
        boolean bl = FileAttributes2.toggled;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[1]);
        sb.append(strings[0]);
        int i = 0;
        while (i < this.handle.length) {
            // Bytes are appended as signed decimal numbers; for example, handle {1, -2} prints "1
            // -2", with no space after the last byte.
            sb.append(this.handle[i]);
            if (i < this.handle.length - 1) {
                sb.append(' ');
            }
            ++i;
            if (!bl) continue;
            break;
        }
        sb.append(strings[2]).append(this.offset);
        return sb.toString();
    }

    //
    // Static data
    //

    private static final String[] strings = {ReadRequest.decode(ReadRequest.toChars("")), ReadRequest.decode(ReadRequest.toChars("")), ReadRequest.decode(ReadRequest.toChars(""))};

    //
    // Private utility code
    //

    private static char[] toChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            int n = 0;
            ac[n] = (char)(ac[n] ^ 103);
        }
        return ac;
    }

    private static String decode(char[] ac) {
        char[] ac2 = ac;
        int n = ac2.length;
        int n2 = ac2.length;
        int n3 = 0;
        while ((n2 = n) > n3) {
            char[] arrc = ac2;
            int n4 = n3;
            // Each character is XORed in place with one of five keys, chosen by its index modulo
            // 5.
            arrc[n4] = (char)(arrc[n4] ^ (n3 % 5 != 0 ? (n3 % 5 != 1 ? (n3 % 5 != 2 ? (n3 % 5 != 3 ? 103 : 52) : 46) : 84) : 35));
            ++n3;
        }
        return new String(ac2).intern();
    }
}
