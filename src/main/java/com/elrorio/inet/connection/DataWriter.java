/*
 * Writes values to a wrapped OutputStream in big-endian byte order, with strings and byte arrays
 * preceded by a four-byte length. The fixed-width writers all go through writeByte and the
 * length-prefixed ones through writeLengthPrefixedRange, so a change to byte order or prefix size
 * there reaches every higher-level method. The stream is closed only by closeIfOwned, and only
 * when the constructor was told the writer owns it.
 */
package com.elrorio.inet.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

public class DataWriter {
    private final OutputStream out;
    private final boolean closeOnFinish;
    public static int stateFlag;    // when non-zero, writeCsv and the polling loops stop early
    /**
     * Line terminator that writeLineText appends, built once at class load through toKeyChars and
     * xorDecode.
     */
    private static final String terminator = xorDecode(toKeyChars("")); 

    public DataWriter(OutputStream out, boolean closeOnFinish) {
        Assert.notNull(out);
        this.out = out;
        this.closeOnFinish = closeOnFinish;
    }

    /**
     * Close failures are swallowed, so callers cannot tell whether the stream closed cleanly.
     */
    public void closeIfOwned() {
        if (closeOnFinish) {
            try {
                out.close();
            } catch (IOException e) {
            }
        }
    }

    public void writeBoolean(boolean t) throws IOException {
        writeByte(t ? 1 : 0);
    }

    public void writeByte(int b) throws IOException {
        out.write(b);
    }

    public void writeUnsignedInt(long l) throws IOException {
        // 0xFFFFFFFF is the int -1, which widens to a long with all bits set, so the mask keeps
        // every bit and the int cast alone drops the upper 32; 0x100000002 is written as 2.
        writeInt((int) (l & 0xFFFFFFFF));
    }

    /**
     * Most significant byte first: 0x01020304 goes out as bytes 01, 02, 03, 04.
     */
    public void writeInt(int i) throws IOException {
        writeByte((i >> 24) & 0xFF);
        writeByte((i >> 16) & 0xFF);
        writeByte((i >> 8) & 0xFF);
        writeByte((i >> 0) & 0xFF);
    }

    public void writeBigInteger(BigInteger i) throws IOException {
        // Only the low 64 bits are written, as eight bytes; wider values lose their high bits,
        // unlike writeBigIntegerBytes.
        writeLong(i.longValue());
    }

    public void writeLong(long l) throws IOException {
        writeByte((int) ((l >> 56) & 0xFF));
        writeByte((int) ((l >> 48) & 0xFF));
        writeByte((int) ((l >> 40) & 0xFF));
        writeByte((int) ((l >> 32) & 0xFF));

        writeByte((int) ((l >> 24) & 0xFF));
        writeByte((int) ((l >> 16) & 0xFF));
        writeByte((int) ((l >> 8) & 0xFF));
        writeByte((int) ((l >> 0) & 0xFF));
    }

    public void writeString(String s) throws IOException {
        // getBytes uses the platform default charset, so the length and bytes of non-ASCII text
        // can differ between machines.
        writeLengthPrefixed(s.getBytes());
    }

    public void writeLengthPrefixed(byte[] str) throws IOException {
        writeLengthPrefixedRange(str, 0, str.length);
    }

    public void writeLengthPrefixedRange(byte[] str, int offset, int length) throws IOException {
        // The prefix is the count of bytes written, not the array size; offset 2 and length 3 give
        // 00 00 00 03 followed by three bytes.
        writeUnsignedInt(length);
        out.write(str, offset, length);
    }

    /**
     * toByteArray gives the minimal two's-complement form, so 255 is written with length 2 as
     * bytes 00 FF.
     */
    public void writeBigIntegerBytes(BigInteger bi) throws IOException {
        writeLengthPrefixed(bi.toByteArray());
    }

    public void writeCsv(String[] strings) throws IOException {
        // The flag is read once; when it is nonzero the loop stops after the first element, so
        // {"a","b"} is written as "a,". An empty array gives an empty string with length 0.
        int flag = stateFlag;

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);

            if (i < (strings.length - 1)) {
                sb.append(',');
            }

            if (flag != 0) {
                break;
            }
        }

        writeString(sb.toString());
    }

    public void writeLineText(String text) throws IOException {
        String nl = terminator; 

        // Text and terminator go out raw with no length prefix, unlike writeString.
        writeRawBytes(text.getBytes());
        writeRawBytes(nl.getBytes());
    }

    public void writeRawBytes(byte[] buffer) throws IOException {
        writeRawBytesRange(buffer, 0, buffer.length);
    }

    public void writeRawBytesRange(byte[] buffer, int offset, int length)
        throws IOException {
        out.write(buffer, offset, length);
    }

    private static char[] toKeyChars(String codeStr) {
        char[] chars = codeStr.toCharArray();

        // Only a one-character input is changed here: its char is XORed with 96 before decoding.
        if (chars.length == 1) {
            chars[0] ^= new Byte("96").byteValue();
        }

        return chars;
    }

    /**
     * Return the decoded XOR string
     *
     * @param key
     * @return String
     */
    private static String xorDecode(char[] key) {
        // Each char is XORed in place with one of the five constants below, picked by index mod 5;
        // the result is interned.
        for (int i = 0, l = key.length; i < l; i++) {
            int k;

            switch (i % 5) {
                case 0:
                    k = 0x29;
                    break;

                case 1:
                    k = 0x57;
                    break;

                case 2:
                    k = 0x67;
                    break;

                case 3:
                    k = 0x22;
                    break;

                default:
                    k = 0x60;
                    break;
            }

            key[i] = (char) (key[i] ^ k);
        }

        return (new String(key)).intern();
    }
}
