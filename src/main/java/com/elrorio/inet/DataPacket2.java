/*
 * A packet of type 103 that holds its own copy of a byte range. readFrom reads a long id and then
 * a length-prefixed block, builds the packet and stores the id through setValue. writeTo writes
 * the superclass part followed by the block. toString returns one fixed string whatever the
 * contents.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPacket2 extends Packet {

    public static final int TYPE = 103;

    private final byte[] data;
    private static final String text = decode(toChars(""));

    /**
     * Reads no type code; it starts directly at the id.
     */
    public static Packet readFrom(InputStream inputStream) throws IOException {
        long id = LongCodec.readLong(inputStream);
        return new DataPacket2(id, ByteBlock.readRawBytes(inputStream));
    }

    /**
     * Private, so only readFrom attaches an id at construction; the id is set after the data has
     * been copied.
     */
    private DataPacket2(long id, byte[] bytes) {
        this(bytes);
        super.setValue(id);
    }

    public DataPacket2(byte[] bytes) {
        // A null array fails here with NullPointerException on bytes.length.
        this(bytes, 0, bytes.length);
    }

    public DataPacket2(byte[] bytes, int offset, int length) {
        super(TYPE);
        this.data = new byte[length];
        // Copies the range so later changes to the caller's array are not seen. For example,
        // offset 2 and length 4 copy bytes 2 to 5. A range past the end makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(bytes, offset, this.data, 0, this.data.length);
    }

    public byte[] getData() {
        // Returns the internal copy itself, not a fresh one.
        return this.data;
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        ByteBlock.writeRawBytes(this.data, outputStream);
    }

    public String toString() {
        return text;
    }

    private static char[] toChars(String text) {
        char[] source = text.toCharArray();
        if (source.length == 1) {
            source[0] ^= 0x68;
        }

        return source;

    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] source) {
        int length = source.length;
        char[] current = source;
        for (int index = 0; length > index; ++index) {
            char[] array = current;
            int pos = index;
            char ch = current[index];
            int xor;
            // Key is chosen by index % 5; indexes 3 and 4 both use 104.
            switch (index % 5) {
                case 0:
                    xor = (char) 112;
                    break;
                case 1:
                    xor = (char) 78;
                    break;
                case 2:
                    xor = (char) 39;
                    break;
                case 3:
                    xor = (char) 104;
                    break;
                default:
                    xor = (char) 104;
            }
            array[pos] = (char) (ch ^ xor);
            length = source.length;
        }

        return new String(current).intern();

    }

}
