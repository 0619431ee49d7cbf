/*
 * Reads length-prefixed values from a wrapped stream in DER length form. readLength decodes either
 * a short-form length or a long-form length. readBigInteger reads that many bytes and turns them
 * into a BigInteger in two's-complement, big-endian order. A negative length, or one too large to
 * allocate, is turned into an IOException with a fixed message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DerInputStream {

    private final DataInputStream input;
    private static final String text = decodeChars(encodeChars(""));

    public DerInputStream(InputStream stream) {
        Assert.notNull(stream);
        this.input = new DataInputStream(stream);

    }

    public int readUnsignedByte() throws IOException {
        // Masking maps the signed byte to 0..255. End of stream surfaces as EOFException from
        // readByte.
        return this.input.readByte() & 255;

    }

    public BigInteger readBigInteger() throws IOException {
        int length = this.readLength();

        try {
            // A negative length can come from a long form with its top bit set, such as 84 80 00
            // 00 00, which gives Integer.MIN_VALUE. The allocation then throws
            // NegativeArraySizeException, which becomes an IOException.
            byte[] bytes = new byte[length];
            this.input.readFully(bytes);
            return new BigInteger(bytes);

        } catch (NegativeArraySizeException ex) {
            throw new IOException(text);

        } catch (OutOfMemoryError ex) {
            throw new IOException(text);

        }
    }

    // Short form: a single byte; long form: the low bits give the number of length bytes that follow
    public int readLength() throws IOException {
        // When this shared flag is nonzero, the loop below stops after the first length byte,
        // whatever the count says.
        int flag = KeyPairLoader.loopFlag;
        int first = this.readUnsignedByte();
        if ((first & 128) != 0) {
            int length = 0;
            // The low seven bits give the byte count. For example, 82 01 2C gives count 2 and
            // length 0x012C = 300, and 80 gives count 0 and length 0.
            int count = first % 128;
            while (count > 0) {
                // Each byte is shifted in from the right. With more than four bytes, the earlier
                // ones are shifted out of the int.
                length = length << 8 | this.readUnsignedByte();
                count--;
                if (flag != 0) {
                    break;
                }
            }
            return length;


        }

        // Short form: for example, 45 is returned directly as length 69.
        return first;

    }

    /**
     * A one-character input is XORed with 70; other lengths return unchanged.
     */
    private static char[] encodeChars(String text) {
        char[] p = text.toCharArray();
        if (p.length == 1) {
            p[0] ^= 70;
        }

        return p;
    }

    // XORs the characters with a repeating five-value key
    private static String decodeChars(char[] p) {
        int length = p.length;


        char[] array = p;
        for (int i = 0; length > i; ++i) {
            char[] array2 = array;
            int n = i;
            char c = array[i];


            int xor;
            // Key is chosen by i % 5. For example, index 1 uses 65.
            switch (i % 5) {
                case 0:
                    xor = (char) 105;
                    break;
                case 1:
                    xor = (char) 65;
                    break;
                case 2:
                    xor = (char) 60;
                    break;
                case 3:
                    xor = (char) 1;
                    break;
                default:
                    xor = (char) 70;

            }
            array2[n] = (char) (c ^ xor);

            length = p.length;

        }

        String decoded = new String(array).intern();

        String s2 = decoded;

        return s2;

    }

}
