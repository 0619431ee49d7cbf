/*
 * Timed command that carries a byte array and is delivered to ExchangeListener handlers through
 * handleTransfer. Two factories build it: one keeps the given bytes and takes its id from
 * lookupIdOf, the other turns a BigInteger into its two's-complement bytes and takes its id from
 * lookupAltIdOf, so the id records which form was supplied. getBigInteger reads the bytes back as
 * a signed value, and getParametersString renders the id and a hex dump between entries of the
 * labels table.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

final public class BytesParameter extends AbstractTimedCommand {
    private static final String[] labels;
    private final byte[] data;

    public static BytesParameter createFromBytes(SessionContext context, byte[] data) {
        return new BytesParameter(context, lookupIdOf(context), data);
    }

    public static BytesParameter createFromBigInteger(SessionContext context, BigInteger data) {
        // toByteArray gives the minimal two's-complement form, so 255 becomes the two bytes 0x00
        // 0xFF and getBigInteger returns 255 again rather than -1.
        return new BytesParameter(context, lookupAltIdOf(context), data.toByteArray());
    }

    private BytesParameter(SessionContext context, long id, byte[] data) {
        super(context, id);
        // A null array is rejected here; the array is stored as given, not copied, so later
        // changes by the caller show through getBytes.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getBytes() {
        return data;
    }

    public BigInteger getBigInteger() {
        // Reads the bytes as signed big-endian, so a leading byte of 0x80 or above yields a
        // negative number; an empty array makes the BigInteger constructor throw
        // NumberFormatException.
        return new BigInteger(data);
    }

    public String getName() {
        return labels[2];
    }

    public String getParametersString() {
        return new StringBuffer().append(labels[0]).append(id).append(labels[1]).append(new HexFormat().format(data)).toString();
    }

    /**
     * The handler is cast to ExchangeListener unconditionally, so dispatching to any other handler
     * type throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((ExchangeListener) eventHandler).handleTransfer(this);
    }

    // Undoes the XOR masking of the string table.
    private static char[] decodeChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xf;
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys picked by its index modulo 5, then
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Filled once at class load, before any factory can run; getParametersString uses entries
        // 0 and 1 and getName uses entry 2.
        labels = new String[]{
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }
}
