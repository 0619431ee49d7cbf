/*
 * Turns stored DSA key material into JDK public and private key specs. parseKeyBlob parses the
 * public part from the entry's getIv bytes, then parses the private part from getCiphertext using
 * the public parameters. The public blob must begin with a string that matches the signature
 * algorithm name, ignoring case. Algorithm names and the error text are built once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyFactory extends AbstractKeyReader {

    private static final String keyAlgorithmName;
    private static final String signatureAlgorithmName;
    private static final String INVALID_FORMAT_MESSAGE = unscramble (scramble (""));

    static {
        // The same value serves as the algorithm reported by getAlgorithm and as the header that
        // parseKeyText expects.
        signatureAlgorithmName = unscramble (scramble(""));
        keyAlgorithmName = unscramble (scramble (""));
    }

    /**
     * The public spec must be parsed first, because the private spec borrows p, q and g from it.
     */
    protected KeyPairSpec parseKeyBlob(EncryptedKeyEntry entry) throws IOException {
        DSAPublicKeySpec spec = parseKeyText(entry.getIv());
        DSAPrivateKeySpec privateSpec = parsePrivateKeySpec(entry.getCiphertext(), spec);
        return new KeyPairSpec(keyAlgorithmName, spec, privateSpec);
    }

    protected String getAlgorithm() {
        return signatureAlgorithmName;
    }

    /**
     * The blob holds a string header followed by p, q, g and y in that order. DSAPublicKeySpec
     * takes them as (y, p, q, g), so the order is rearranged here. A header mismatch fails the
     * assertion with the format message.
     */
    protected DSAPublicKeySpec parseKeyText(byte[] bytes) throws IOException {
        ByteReader reader = new ByteReader(new ByteArrayInputStream(bytes));
        String header = reader.readString();
        Assert.isTrue(signatureAlgorithmName.equalsIgnoreCase(header), INVALID_FORMAT_MESSAGE);
        BigInteger p = reader.readBigInteger();
        BigInteger q = reader.readBigInteger();
        BigInteger g = reader.readBigInteger();
        BigInteger y = reader.readBigInteger();
        return new DSAPublicKeySpec(y, p, q, g);
    }

    /**
     * Only x is read from the private bytes. The domain parameters come from the already parsed
     * public spec.
     */
    protected DSAPrivateKeySpec parsePrivateKeySpec(byte[] bytes, DSAPublicKeySpec spec) throws IOException {
        BigInteger x = new ByteReader(new ByteArrayInputStream(bytes)).readBigInteger();
        return new DSAPrivateKeySpec(x, spec.getP(), spec.getQ(), spec.getG());
    }

    /**
     * Only a one-character input is changed, by XOR with 49.
     */
    private static char[] scramble(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 49);
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by index mod 5 (51, 42, 15, 115, 49), then interns the
     * result.
     */
    private static String unscramble(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 49;
                    break;
            }
            chars[i] = (char) (current ^ key);
        }
        return (new String(chars)).intern();
    }

}
