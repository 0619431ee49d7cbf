package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Packet carrying a file handle.
 */
public class FileHandleMessage2 extends Packet implements Visitable2 {

    /**
     * Type of this message.
     */
    public static final int typeCode3 = 8;

    private final byte[] handle;

    private static final String[] strings = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    /**
     * Reads packet from given input stream.
     *
     * @param srcStream input stream to read from.
     * @return packet read from input stream.
     * @throws java.io.IOException if packet could not be read from stream.
     */
    public static Packet readFrom(InputStream srcStream) throws IOException {
        long value = LongCodec.readValue(srcStream);
        Packet source = new FileHandleMessage2(ByteBlock.readRawBytes(srcStream));
        source.setValue(value);
        return source;
    }

    /**
     * Constructs handle message with given file handle.
     *
     * @param handle file handle.
     */
    public FileHandleMessage2(byte[] handle) {
        super(typeCode3);
        Assert.notNull(handle);
        this.handle = handle;
    }

    /**
     * Returns file handle.
     *
     * @return file handle.
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Write this packet to given output stream.
     *
     * @param os output stream to write to.
     * @throws IOException if packet could not be written.
     */
    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        ByteBlock.writeRawBytes(handle, os);
    }

    /**
     * Allows the <code>PacketVisitor</code> to act on this packet.
     *
     * @param visitor packet visitor.
     * @return packet returned from visitor.
     * @throws IOException if an I/O error occurs.
     */
    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     * Returns this file handle as a <code>String</code>.
     *
     * @return file handle.
     */
    public String toString() {
        boolean b = FileAttributes2.toggled;
        StringBuffer sb = new StringBuffer(strings[1]);
        sb.append(strings[0]);
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < handle.length - 1) {
                sb.append(' ');
            }
            if (b) break;
        }
        return sb.toString();
    }

    // Internal utility methods.

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= (char) 0x11;
        }
        return cs;
    }

    // Decodes an XOR-obfuscated string with a five-position key.
    private static String decode(char[] s) {
        for (int i = 0, j = s.length; i < j; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 17;
                    break;
            }
            s[i] ^= (char) key;
        }
        return new String(s).intern();
    }
}
