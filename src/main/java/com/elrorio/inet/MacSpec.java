/*
 * Builds javax.crypto Mac objects from an algorithm name and key length. createMac returns a
 * MacEngine when the name equals INTERNAL_ALGORITHM. Otherwise it looks up a JCE Mac, using the
 * registry's provider when AlgorithmRegistry.providerOf returns one, and initialises it with the
 * key.
 */
package com.elrorio.inet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MacSpec {
    private static final String INTERNAL_ALGORITHM = xorDecode(toXorChars(""));
    private final AlgorithmRegistry registry;
    /**
     * Public and mutable, so callers can change it after construction; createMac reads it on each
     * call.
     */
    public String algorithm;
    public int keyLength;

    public Mac createMac(byte[] key) throws WrappedException {
        if (this.algorithm.equals(INTERNAL_ALGORITHM)) {
            return new MacEngine();
        }
        try {
            Mac mac = AlgorithmRegistry.providerOf(this.registry) != null ? Mac.getInstance(this.algorithm, AlgorithmRegistry.providerOf(this.registry)) : Mac.getInstance(this.algorithm);
            initMac(mac, key);
            return mac;
        } catch (Exception e) {
            throw new WrappedException(e);
        }
    }

    private void initMac(Mac mac, byte[] key) throws Exception {
        // Keys the spec with the algorithm name the Mac itself reports rather than with
        // this.algorithm.
        mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
    }

    public MacSpec(AlgorithmRegistry registry, String algorithm, int keyLength) {
        this.registry = registry;
        this.algorithm = algorithm;
        this.keyLength = keyLength;
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 122 : 19 : 5 : 12 : 42;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 122);
        }
        return chars;
    }
}
