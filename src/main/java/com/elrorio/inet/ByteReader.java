package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads length-prefixed blocks from a stream, where each block is a four-byte big-endian signed
 * length followed by that many bytes. readString and readBigInteger both build on readBytes and
 * only differ in how they turn the bytes into a value. The bytes are copied in chunks of at most
 * 8192, so the size of the first allocation does not follow a large declared length.
 */
public class ByteReader {

    /**
     * DataInputStream supplies readInt, which reads the four length bytes in big-endian order.
     */
    private final DataInputStream input;

    public ByteReader(final InputStream inputStream) {
        Assert.notNull((Object)inputStream);
        this.input = new DataInputStream(inputStream);
    }

    public byte[] readBytes() throws IOException {
        try {
            final int length = this.input.readInt();
            // A negative length cannot describe a block, so it is rejected before any buffer is
            // sized.
            if (length < 0) {
                throw new IOException(ByteReader.errorMessage);
            }
            // The chunk buffer is capped at 8192. For a length of 20000, the loop copies up to
            // 8192, 8192 and then 3616 bytes, or more rounds if read returns short. A length of 0
            // gives an empty buffer, skips the loop and returns an empty array.
            final byte[] buffer = new byte[Math.min(length, 8192)];
            final ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
            int remaining = length;
            while (remaining > 0) {
                final int read = this.input.read(buffer, 0, Math.min(buffer.length, remaining));
                // A negative read means the stream ended before the declared length was reached.
                if (read < 0) {
                    throw new EOFException();
                }
                // Only the bytes actually read in this round are appended, because read may fill
                // less than the requested span.
                out.write(buffer, 0, read);
                remaining -= read;
            }
            return out.toByteArray();
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // Running out of memory while collecting a huge block is reported as an IOException,
            // not as an Error.
            throw new IOException(ByteReader.errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(this.readBytes(), ByteReader.charset);
    }

    public BigInteger readBigInteger() throws IOException {
        // The bytes are taken as a big-endian two's-complement value. BigInteger rejects an empty
        // array with NumberFormatException.
        return new BigInteger(this.readBytes());
    }
    private static final String charset;
    private static final String errorMessage;

    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        // Only a one-character array is altered, by XOR of its single char with a fixed char.
        // Empty and longer input passes through unchanged.
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= 'N';
        }
        return charArray;
    }

    // Decodes an obfuscated string constant with a five-character XOR key.
    private static String decode(final char[] array) {
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            array[i] ^= "\u001by\u0051dN".charAt(i % 5);
        }
        return new String(array).intern();
    }

    static {
        // Both constants are set at class initialization, before any reader can use them.
        errorMessage = decode(prepare(""));
        charset = decode(prepare(""));
    }
}
