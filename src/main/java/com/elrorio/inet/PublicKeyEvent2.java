/*
 * Carries modulus, exponent and signature byte arrays on a timed command whose id comes from the
 * context. The two factories differ in the id lookup, lookupIdOf versus lookupAltIdOf, and in how
 * the exponent arrives: raw bytes are kept as given, while a BigInteger is converted with
 * toByteArray. getExponentInteger reads the stored bytes back as a signed two's-complement number.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class PublicKeyEvent2 extends AbstractTimedCommand {

    public static PublicKeyEvent2 newFromBytes(SessionContext context, byte[] modulus, byte[] exponent, byte[] signature) {
        // Bytes given here are later read as signed, so a single byte FF yields -1 from
        // getExponentInteger unless a zero byte precedes it.
        return new PublicKeyEvent2(context, lookupIdOf(context), modulus, exponent, signature);
    }

    public static PublicKeyEvent2 newFromInteger(SessionContext context, byte[] modulus, BigInteger exponent, byte[] signature) {
        // toByteArray of 65537 gives 01 00 01 and of 255 gives 00 FF, the leading zero keeping it
        // positive; a null exponent throws NullPointerException here.
        return new PublicKeyEvent2(context, lookupAltIdOf(context), modulus, exponent.toByteArray(), signature);
    }

    /**
     * Create new instance.
     *
     * @param exponent encoding as two's-complement number
     * @see BigInteger#toByteArray
     */

    private PublicKeyEvent2(SessionContext context, long id, byte[] modulus, byte[] exponent, byte[] signature) {
        super(context, id);
        Assert.notNull(modulus);
        this.modulus = modulus;
        Assert.notNull(exponent);
        this.exponent = exponent;
        Assert.notNull(signature);
        this.signature = signature;
    }

    /**
     * Returns the stored array, not a copy; the exponent and signature getters do the same.
     */
    public byte[] getModulus() {
        return modulus;
    }

    /** Returns the exponent bytes encoded as a two's-complement number. */

    public byte[] getExponent() {
        return exponent;
    }

    public BigInteger getExponentInteger() {
        // Builds a new BigInteger on each call; an empty exponent array, which the constructor
        // accepts, makes this throw NumberFormatException.
        return new BigInteger(exponent);
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Appends the id and each array in HexFormat form, separated by table entries 4, 3, 1 and
        // 2 in that order.
        return new StringBuffer().append(strings[4]).append(id).append(strings[3]).append(HexFormat.formatData(modulus)).append(strings[1]).append(HexFormat.formatData(exponent)).append(strings[2]).append(HexFormat.formatData(signature)).toString();
    }

    protected void accept(EventHandler handler) {
        ((MessageHandler) handler).handleMessage(this);
    }

    private final byte[] modulus;
    private final byte[] exponent;
    private final byte[] signature;

    private static final String[] strings = new String[]{
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars("")),
            xorDecode(stringToChars(""))
    };

    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x39;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
