/*
 * Supplies a fixed display text for an authentication service descriptor that has no settings of
 * its own; the text is built once, when the class loads, by passing a literal through toCharBuffer
 * and then xorDecode.
 */
package com.elrorio.inet.mft.management.descriptors;

/**
 * Represents authentication service descriptor that authenticates according to account templates.
 */
public class AccountAuthenticationServiceDescriptor implements AuthenticationServiceDescriptor {
    /**
     * @return text representation of this authentication service
     */
    public String toString() {
        return displayName;
    }

    private static final String displayName = xorDecode(toCharBuffer(""));

    private static char[] toCharBuffer(String str) {
        char[] b = str.toCharArray();
        if (b.length == 1)
            b[0] = (char) (b[0] ^ 92);
        return b;
    }

    /**
     * XORs each character with key[i % 5], so index 7 uses key[2]; intern then returns the pooled
     * instance of the result.
     */
    private static String xorDecode(char[] data) {
        char[] key = new char[] {
            '+', 17, 'Z', 'Q', '\\'    
        };
        for (int i = 0, imax = data.length; i < imax; ++i) {
            data[i] = (char) (data[i] ^ key[i % key.length]);
        }
        
        return new String(data).intern();
    }
}
