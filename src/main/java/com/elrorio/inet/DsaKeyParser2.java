/*
 * Turns a stored key record into DSA key specs. The public blob yields p, q, g and y, and the
 * private blob's fourth integer becomes the private value x, which reuses the public p, q and g.
 * Both blobs must begin with a type string that matches FORMAT_NAME, ignoring case, or
 * Assert.isTrue rejects them.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public final class DsaKeyParser2 extends KeyParser {
    private static final String ALGORITHM;
    private static final String FORMAT_NAME;
    private static final String strings = xorDecode(toXorChars(""));

    static {
        ALGORITHM = xorDecode(toXorChars(""));
        FORMAT_NAME = xorDecode(toXorChars(""));
    }

    @Override
    protected String getKeyType() {
        return ALGORITHM;
    }

    @Override
    protected KeyPairSpec decodeKey(EncryptedPayload encryptedPayload) throws IOException {
        DSAPublicKeySpec parseBlob = parseBlob(encryptedPayload.getKey());
        return new KeyPairSpec(ALGORITHM, parseBlob, parsePrivateKey(encryptedPayload.getPayload(), parseBlob));
    }

    /**
     * Reads in the order type string, p, q, g, y, while DSAPublicKeySpec takes y first, so the
     * arguments are reordered when the spec is built.
     */
    private DSAPublicKeySpec parseBlob(byte[] blob) throws IOException {
        ByteReader derReader = new ByteReader(new ByteArrayInputStream(blob));
        String type = derReader.readString();
        Assert.isTrue(FORMAT_NAME.equalsIgnoreCase(type), strings);
        BigInteger p = derReader.readBigInteger();
        BigInteger q = derReader.readBigInteger();
        BigInteger g = derReader.readBigInteger();
        BigInteger y = derReader.readBigInteger();
        return new DSAPublicKeySpec(y, p, q, g);
    }

    private DSAPrivateKeySpec parsePrivateKey(byte[] blob, DSAPublicKeySpec publicKeySpec) throws IOException {
        ByteReader derReader = new ByteReader(new ByteArrayInputStream(blob));
        String type = derReader.readString();
        Assert.isTrue(FORMAT_NAME.equalsIgnoreCase(type), strings);
        // These three integers are read only to advance the reader; the domain parameters for the
        // private key come from the public spec instead.
        derReader.readBigInteger();
        derReader.readBigInteger();
        derReader.readBigInteger();
        // The fourth integer after the type string becomes x, paired with p, q and g from the
        // already parsed public blob.
        return new DSAPrivateKeySpec(derReader.readBigInteger(), publicKeySpec.getP(), publicKeySpec.getQ(), publicKeySpec.getG());
    }

    // Reverses the per-position XOR applied to the string constants.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key = i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 31 : 78 : 16 : 71 : 100;
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 31);
        }
        return chars;
    }
}
