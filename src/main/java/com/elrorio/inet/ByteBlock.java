package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * The ByteBlock class represents a list of bytes.
 *
 */
public final class ByteBlock implements Comparable {
    private static final int CHUNK_SIZE = 8192;

    // Reads a block whose length is written as a long prefix.
    public static byte[] readBytes(InputStream stream) throws IOException {
        long length = LongCodec.readLong(stream);
        if (length < 0 || length > Integer.MAX_VALUE) {
            throw new IOException("Invalid block length: " + length);
        }

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[(int) Math.min(length, CHUNK_SIZE)];
        long remaining = length;
        while (remaining > 0) {
            int count = (int) Math.min(remaining, chunk.length);
            IOTools.read(chunk, 0, count, stream);
            buffer.write(chunk, 0, count);
            remaining -= count;
        }

        return buffer.toByteArray();
    }
    
    public static String readString(InputStream is, String charsetName) throws IOException {
        return StringTools.decode(readBytes(is), charsetName);
    }

    public static void writeBytes(byte[] bytes, OutputStream stream) throws IOException {
        writeBytes(bytes, 0, bytes.length, stream);
    }

    // Writes a block with its length as a long prefix.
    public static void writeBytes(byte[] bytes, int offset, int length, OutputStream stream) throws IOException {
        LongCodec.writeLong(length, stream);
        stream.write(bytes, offset, length);
    }
    
    public static void writeString(String string, String charsetName, OutputStream os) throws IOException {
        writeBytes(StringTools.encode(string, charsetName), os);
    }

    private final byte[] bytes;

    /**
     * Reads and returns a text string from the specified stream.
     *
     * @param stream   the InputStream.
     * @return the text string read from the specified stream.
     * @throws java.io.IOException if an I/O error occurs reading data from the stream.
     */
    public static String readText(InputStream stream) throws IOException {
        return new String(readRawBytes(stream));
    }

    /**
     * Reads and returns a list of bytes from the specified stream.
     * The length is read as an int prefix.
     *
     * @param stream   the InputStream.
     * @return the bytes read from the specified stream.
     * @throws java.io.IOException if an I/O error occurs reading data from the
     *          stream.
     */
    public static byte[] readRawBytes(InputStream stream) throws IOException {
        Assert.notNull(stream);
        int length = LongCodec.readInt(stream);
        if (length < 0) {
            throw new IOException("Invalid block length: " + length);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.min(length, CHUNK_SIZE)];
        int remaining = length;
        while (remaining > 0) {
            if (remaining < chunk.length) {
                chunk = new byte[remaining];
            }
            StreamUtils.readFully(chunk, stream);
            buffer.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return buffer.toByteArray();
    }

    /**
     * Reads and returns a ByteBlock from the specified stream.
     *
     * @param stream   the InputStream.
     * @return the ByteBlock read from the specified stream.
     * @throws java.io.IOException if an I/O error occurs reading data from the stream.
     */
    public static ByteBlock readBlock(InputStream stream) throws IOException {
        return new ByteBlock(readRawBytes(stream));
    }

    /**
     * Writes the specified text string to the specified stream.
     *
     * @param text   the string to write.
     * @param stream the OutputStream.
     * @throws java.io.IOException if an I/O error occurs writing to the stream.
     */
    public static void writeString(String text, OutputStream stream) throws IOException {
        writeRawBytes(text.getBytes(), stream);
    }

    /**
     * Writes the specified list of bytes to the specified stream,
     * preceded by its length as an int.
     *
     * @param data   the bytes to write.
     * @param stream the OutputStream.
     * @throws java.io.IOException if an I/O error occurs writing to the stream.
     */
    public static void writeRawBytes(byte[] data, OutputStream stream) throws IOException {
        Assert.notNull(stream);
        LongCodec.writeInt(data.length, stream);
        stream.write(data);
    }

    /**
     * Constructs a new ByteBlock with a copy of the bytes in the
     * specified array.
     */
    public ByteBlock(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /**
     * Constructs a new ByteBlock with a copy of the bytes in the
     * specified array using the specified offset & size.
     */
    public ByteBlock(byte[] bytes, int offset, int length) {
        this.bytes = new byte[length];
        System.arraycopy(bytes, offset, this.bytes, 0, this.bytes.length);
    }

    /**
     * Constructs a new ByteBlock with a copy of the bytes in the
     * specified string.
     * @throws NullPointerException if the specified string is null.
     */
    public ByteBlock(String value) {
        this(value.getBytes());
    }

    /**
     * Returns the byte array that backs this ByteBlock.
     *
     * @return this ByteBlock's byte array.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Returns a string representation of this ByteBlock object.
     *
     * @return a representation of this ByteBlock object as a String.
     */
    public String toString() {
        return new String(bytes);
    }

    public String asString(String charSet) throws UnsupportedEncodingException {
        return new String(bytes, charSet);
    }

    /**
     * Compares the specified object with this ByteBlock for equality.
     * Returns <code>true</code> if and only if the specified object is
     * also a ByteBlock object and its byte array has the <i>same</i>
     * contents as this ByteBlock's byte array.
     *
     * @param obj   the object to compare the string with.
     * @return <code>true</code> if and only if the byte arrays
     * of the ByteBlock objects are <i>the same</i>;
     * <code>false</code> otherwise.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof ByteBlock))
            return false;

        ByteBlock block = (ByteBlock) obj;
        return Arrays.equals(bytes, block.bytes);
    }

    /**
     * Returns a hash code value for this ByteBlock.
     *
     * @return a hash code value for this ByteBlock.
     */
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /**
     * Compares this object with the specified object for order. Returns a
     * negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.
     *
     * @param obj   the object to be compared.
     * @return a negative integer, zero, or a positive integer as this object is less
     * than, equal to, or greater than the specified object.
     * @throws ClassCastException if the specified object's type prevents it
     * from being compared to this object.
     */
    public int compareTo(Object obj) {
        return toString().compareTo(((ByteBlock) obj).toString());
    }

    /**
     * Writes this block to the specified output stream.
     *
     * @param stream the output stream.
     * @throws java.io.IOException if an I/O error occurs writing this block to the stream.
     */
    public void write(OutputStream stream) throws IOException {
        writeRawBytes(bytes, stream);
    }
}
