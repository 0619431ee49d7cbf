package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contains a handle and its attributes.
 */
public class FileHandleMessage extends Packet implements Visitable2 {
    /** The type code to use for this transfer message. */
    public static final int TYPE_CODE = 10;
    private final byte[] handle;
    private final FileAttributes2 attrs;

    /**
     * Reads a file handle message from an input stream.
     *
     * @param in an input stream
     * @return a transfer message
     * @throws IOException
     */
    public static Packet readFrom(InputStream in) throws IOException {
        //be sure to read the values in the same order that they were written!
        long value = LongCodec.readUnsignedInt(in);
        byte[] handle = ByteBlock.readRawBytes(in);
        FileAttributes2 attrs = FileAttributes2.readFrom(in);

        Packet message = new FileHandleMessage(handle, attrs);
        message.setValue(value);

        return message;
    }

    /**
     * Creates a new file handle message.
     *
     * @param handle the file handle
     * @param attrs the attributes
     */
    public FileHandleMessage(byte[] handle, FileAttributes2 attrs) {
        super(TYPE_CODE);
        Assert.notNull(handle);
        Assert.notNull(attrs);
        this.handle = handle;
        this.attrs = attrs;
    }

    /**
     * Returns the handle.
     *
     * @return the handle
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * Returns the attributes.
     *
     * @return the attributes
     */
    public FileAttributes2 getAttrs() {
        return attrs;
    }

    /**
     * Writes this transfer message to the specified output stream.
     *
     * @param out the output stream
     * @throws IOException
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        ByteBlock.writeRawBytes(handle, out);
        attrs.writeTo(out);
    }

    /**
     * Accepts a given visitor.
     *
     * @param visitor the message visitor
     * @return a reply message
     * @throws IOException
     */
    public Packet accept(PacketVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    public String toString() {
        boolean toggled = FileAttributes2.toggled;
        StringBuffer buf = new StringBuffer();
        buf.append(strings[0]);
        buf.append(strings[1]);

        for (int i = 0; i < handle.length; i++) {
            buf.append(handle[i]);

            if (i < handle.length - 1) {
                buf.append(' ');
            }

            if (toggled) {
                break;
            }
        }

        buf.append(strings[2]).append(attrs);

        return buf.toString();
    }

    private static final String[] strings = {
            decodeChars(encodeChars("")), // 0
            decodeChars(encodeChars("")), // 1
            decodeChars(encodeChars(""))}; // 2

    private static char[] encodeChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'Y';
        }
        return chars;
    }

    private static String decodeChars(final char[] chars) {
        final char[] decrypted = chars;
        for (int i = 0, length = decrypted.length; i < length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 89;
                    break;
            }
            decrypted[i] ^= key;
        }
        return new String(decrypted).intern();
    }
}
