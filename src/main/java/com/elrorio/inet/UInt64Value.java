package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Unsigned 64-bit integer value.
 */
public class UInt64Value implements Comparable {

    /** The zero value. */
    public static final BigInteger ZERO = BigInteger.ZERO;

    /** A big integer constant parsed from an encoded string. */
    public static final BigInteger DECODED_VALUE = new BigInteger(decodeString(decodeChars("")));

    /** The byte length of the unsigned 64-bit integer value, that is, 8 bytes. */
    public static final int BYTE_LENGTH = 8;

    /**
     * Reads a long value from the input stream.
     *
     * @param input input stream.
     *
     * @return the long value.
     *
     * @throws IOException on IO failure.
     */
    public static long readLong(InputStream input) throws IOException {
        byte[]  data = new byte[BYTE_LENGTH];
        IOTools.read(data, 0, data.length, input);
        return BigEndianBits.getLong(data, 0);
    }

    /**
     * Writes a long value to the output stream.
     *
     * @param data   long value.
     * @param output output stream.
     *
     * @throws IOException on IO failure.
     */
    public static void writeLong(long data, OutputStream output) throws IOException {
        byte[]  buffer = new byte[BYTE_LENGTH];
        BigEndianBits.putLong(data, buffer, 0);
        output.write(buffer);
    }

    /**
     * Reads the value as a big integer from input.
     *
     * @param input input stream.
     *
     * @return the value as a big integer.
     *
     * @throws IOException on IO failure.
     */
    public static BigInteger readBigInteger(InputStream input)
        throws IOException {
            Assert.notNull(input);
            byte [] data = new byte [BYTE_LENGTH];
            StreamUtils.readFully(data, input);
            return new BigInteger(1, data);
        }

    /**
     * Reads the value as a long value from input.
     *
     * @param input input stream.
     *
     * @return the value as a long value.
     *
     * @throws IOException on IO failure.
     */
    public static long readLongValue(InputStream input)
        throws IOException {
            Assert.notNull(input);
            return readBigInteger(input).longValue();
        }

    /**
     * Reads the value from input.
     *
     * @param input input stream.
     *
     * @return the value.
     *
     * @throws IOException on IO failure.
     */
    public static UInt64Value readValue(InputStream input)
        throws IOException {
            return new UInt64Value(readBigInteger(input));
        }

    /**
     * Writes a big integer value to output.
     *
     * @param data   big integer value.
     * @param output output stream.
     *
     * @throws IOException on IO failure.
     */
    public static void writeBigInteger(BigInteger data, OutputStream output)
        throws IOException {
            writeInt64(data.longValue(), output);
        }

    /**
     * Writes a long value to output.
     *
     * @param data   long value.
     * @param output output stream.
     *
     * @throws IOException on IO failure.
     */
    public static void writeInt64(long data, OutputStream output)
        throws IOException {
            Assert.notNull(output);
            LongValue.writeLong(data, output);
        }

    /** The value. */
    private final BigInteger value;

    /**
     * Creates an unsigned 64-bit integer value from the long value.
     *
     * @param value long value.
     */
    public UInt64Value(long value) {
        this(BigInteger.valueOf(value));
    }

    /**
     * Creates an unsigned 64-bit integer value from the big integer value.
     *
     * @param value big integer value.
     */
    public UInt64Value(BigInteger value) {
        Assert.notNull(value);
        this.value = value;
    }

    /**
     * @return the value as a big integer.
     */
    public BigInteger getBigInteger() {
        return value;
    }

    /**
     * @return the value as a long value.
     */
    public long longValue() {
        return value.longValue();
    }

    /**
     * @return the value as a string.
     */
    public String toString() {
        return value.toString();
    }

    public int hashCode() {
        return value.hashCode();
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UInt64Value)) {
            return false;
        }
        UInt64Value that = (UInt64Value) obj;
        return value.equals(that.value);
    }

    public int compareTo(Object obj) {
        UInt64Value that = (UInt64Value) obj;
        return value.compareTo(that.value);
    }

    /**
     * Writes the unsigned 64-bit integer value to the output stream.
     *
     * @param output output stream.
     *
     * @throws IOException on IO failure.
     */
    public void write(OutputStream output)
        throws IOException {
            writeBigInteger(value, output);
        }
    private static java.lang.String decodeString(final char[] enc) {
        final int size = (enc).length;
        final char[] chars = enc;
        for (int i = 0; i < size; i++) {char c = chars[i];
            {
                char[] dest = chars;
                int offset = i;
                char ch = c;
                int key = 0;
                switch (i % 5) {
                    case 0:
                        key = 0x54;
                        break;
                    case 1:
                        key = 0x2a;
                        break;
                    case 2:
                        key = 0x21;
                        break;
                    case 3:
                        key = 0x43;
                        break;
                    default:
                        key = 0x3d;
                }
                dest[offset] = (char)(ch ^ key);
            }
        }
        return new java.lang.String(chars).intern();
    }
    private static char[] decodeChars(final java.lang.String enc) {
        final char[] chars = enc.toCharArray();
        final int len = chars.length;
        if (len == 1) {
            chars[0] ^= 0x3d;
        }
        return chars;
    }
}
