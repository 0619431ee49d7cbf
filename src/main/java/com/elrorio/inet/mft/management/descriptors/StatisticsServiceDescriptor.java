/*
 * A service descriptor with no settings. Its only behaviour is returning a fixed description from
 * toString, produced once at class load by toCharBuffer and decode.
 */
package com.elrorio.inet.mft.management.descriptors;

public class StatisticsServiceDescriptor implements ServiceDescriptor {

    private static final String description = decode(toCharBuffer(""));

    public String toString() {
        return description;
    }

    /**
     * A one-character literal is XORed once here before decode. Other literals pass through
     * unchanged.
     */
    private static char[] toCharBuffer(String string) {
        char[] input = string.toCharArray();
        if (input.length == 1) {
            input[0] ^= 0x7F;
        }
        return input;
    }

    // XORs each character with a five-byte repeating key
    private static String decode(char[] input) {
        for (int i = 0, len = input.length; i < len; i++) {
            input[i] = (char) (input[i] ^ (i % 5 == 0 ? 0x7B : i % 5 == 1 ? 0x08 : i % 5 == 2 ? 0x66 : i % 5 == 3 ? 0x66 : 0x7F));
        }
        return new String(input).intern();
    }
}
