/*
 * Pairs a string with a boolean flag. The string is serialised as a raw byte block, encoded with
 * the class's constant charset name, followed by the flag. readFrom reads the same two parts in
 * the same order, so it reverses writeTo.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaggedString {

    private final String name;
    private final boolean flag;

    public static TaggedString readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        byte[] bytes = ByteBlock.readRawBytes(in);
        // An unsupported charset name makes this throw UnsupportedEncodingException, which is an
        // IOException.
        String name = new String(bytes, encoding);
        boolean flag = BooleanField2.readFlag(in);
        return new TaggedString(name, flag);
    }

    public TaggedString(String name, boolean flag) {
        Assert.notNull(name);
        this.name = name;
        this.flag = flag;
    }

    public String getName() {
        return name;
    }

    public boolean getFlag() {
        return flag;
    }

    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        // Uses the same charset as readFrom; getBytes with a charset name can also throw
        // UnsupportedEncodingException.
        ByteBlock.writeRawBytes(name.getBytes(encoding), out);
        BooleanField2.writeFlag(flag, out);
    }

    public String toString() {
        // Only the name is shown; the flag is left out.
        return name;
    }

    // constants

    private static final String encoding = decodeString(decodeChars(""));

    public static int instanceCount;

    /**
     * Pre-masks only a one-character input, with 0x15; any other length is returned unchanged.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x15;
        }
        return chars;
    }
				
    /**
     * XORs each character with a mask picked by its position modulo 5; interning lets equal
     * results share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 0x9;
                break;
                case 1: mask = 0x63;
                break;
                case 2: mask = 0x5a;
                break;
                case 3: mask = 0x5c;
                break;
                default: mask = 0x15;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
				
}
