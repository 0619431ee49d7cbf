/*
 * Message with type id 30 whose body is a single non-null big integer written after the base
 * Message output. readFrom reads only that integer, so the stream must already be past whatever
 * super.writeTo emits.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Message carrying a single public big integer value. 
 * 
 */
public class DhPublicValue extends Message {
    public static final int TYPE_ID = 30;

    private final BigInteger publicValue;


    public static DhPublicValue readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        BigInteger publicValue = BigIntegerValue.readBigInteger(in);
        return new DhPublicValue(publicValue);
    }

    public DhPublicValue(BigInteger publicValue) {
        super(TYPE_ID);
        Assert.notNull(publicValue);
        this.publicValue = publicValue;
    }

    public BigInteger getE() {
        return publicValue;
    }

    /**
     * The base message output must come first so a reader sees it before the integer.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        BigIntegerValue.writeBigInteger(publicValue, out);
    }

    public String toString() {
        // Yields the prefix followed by the value in decimal.
        return prefix + publicValue;
    }

    private static final String prefix = decrypt(toXorChars(""));

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        for(int i = 0, count = chars.length; i < count; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 'l' : ( i % 5 == 1 ? 'v' : ( i % 5 == 2 ? 21 : ( i % 5 == 3 ? '?' : 'w' )))));
        }
        return new String(chars).intern();
    }
}
