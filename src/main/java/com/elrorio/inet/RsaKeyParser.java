/*
 * Loads an RSA key pair by parsing a DER-encoded private key structure from the key data's bytes.
 * decodeKeyData reads fields in the order of a PKCS#1 RSAPrivateKey and keeps the modulus, public
 * exponent and private exponent. From them it builds matching public and private key specs that
 * share the modulus, labeled with the same key type getKeyType reports.
 */
package com.elrorio.inet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeyParser
extends KeyPairLoader {
    private static final String KEY_TYPE = decode(toChars(""));

    @Override
    protected String getKeyType() {
        return KEY_TYPE;
    }

    @Override
    protected KeyPairSpec decodeKeyData(EncryptedValue keyData) throws IOException {
        DerInputStream derInputStream = new DerInputStream(new ByteArrayInputStream(keyData.getCipherText()));
        // skips the sequence header and the version, then reads modulus, public and private exponent
        derInputStream.readUnsignedByte();
        derInputStream.readLength();
        // Each readUnsignedByte takes only a tag byte, so readBigInteger has to handle each
        // integer's own length.
        derInputStream.readUnsignedByte();
        // The version integer is read only to move past it.
        derInputStream.readBigInteger();
        derInputStream.readUnsignedByte();
        BigInteger modulus = derInputStream.readBigInteger();
        derInputStream.readUnsignedByte();
        BigInteger pubExp = derInputStream.readBigInteger();
        derInputStream.readUnsignedByte();
        // Fields after the private exponent are never read, so any trailing data in the buffer is
        // ignored.
        BigInteger privExp = derInputStream.readBigInteger();
        KeyPairSpec spec = new KeyPairSpec(KEY_TYPE, new RSAPublicKeySpec(modulus, pubExp), new RSAPrivateKeySpec(modulus, privExp));
        return spec;
    }

    // flips the only character of a one-character constant before decoding
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x46);
        }
        return chars;
    }

    // XOR-decodes a constant with a five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (length > index) {
            chars[index] = (char)(chars[index] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 70 : 98) : 4) : 42) : 51));
            ++index;
        }
        return new String(chars).intern();
    }
}
