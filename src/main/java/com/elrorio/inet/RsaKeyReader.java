/*
 * Turns decrypted key data into an RSA key pair spec. The data holds a nested byte block, and
 * inside it three big integers in the order e, d, n. The modulus n is shared by the public spec
 * (n, e) and the private spec (n, d). The algorithm name comes from a static string that
 * getAlgorithm also returns.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * <p>Reads RSA key pairs from encoded key data.</p>
 */
public class RsaKeyReader extends ArmoredKeyParser {
    private static final String algorithm = decrypt(toXorChars(""));

    protected String getAlgorithm() {
        return algorithm;
    }

    protected KeyPairSpec buildKeyPair(EncryptedData encryptedData) throws IOException {
        int counter = ArmoredKeyParser.counter;
        DataReader dr = new DataReader(new ByteArrayInputStream(encryptedData.getData()));
        // The outer reader only unwraps the inner block, whose bytes a second reader then parses.
        dr = new DataReader(new ByteArrayInputStream(dr.readBytes()));
        // Read order must match the encoded order; swapping these reads would mix up the exponents
        // and the modulus.
        BigInteger e = dr.readBigInteger();
        BigInteger d = dr.readBigInteger();
        BigInteger n = dr.readBigInteger();
        KeyPairSpec keyPair = new KeyPairSpec(
            algorithm,
            new RSAPublicKeySpec(n, e),
            new RSAPrivateKeySpec(n, d));
        if (Event.flag != 0) {
            counter++;
            ArmoredKeyParser.counter = counter;
        }
        return keyPair;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 49;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        char[] tmp = chars;
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            tmp[i] ^= (char) (i % 5 == 0 ? 76 : i % 5 == 1 ? 81 : i % 5 == 2 ? 21 : i % 5 == 3 ? 29 : 49);
        }
        return new String(tmp).intern();
    }
}
