/*
 * Builds a DSA public and private key spec pair from DER data held in the cipher text of an
 * EncryptedValue. The data is read as an outer sequence tag and length, then a version integer
 * that is discarded, then five integers in order: p, q, g, the public value y and the private
 * value x. Every tag byte before an integer is read and not checked, so the parse depends entirely
 * on that field order.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyParser extends KeyPairLoader {
    
    /**
     * Computed once when the class loads and returned unchanged by getKeyType.
     */
    private static final String algorithmName = decode(prepare(""));

    protected String getKeyType() {
        return algorithmName;
    }

    protected KeyPairSpec decodeKeyData(EncryptedValue valueBlock) throws IOException {
        int flag = KeyPairLoader.loopFlag;
        // Reads the cipher-text bytes directly as DER, so the value block must already hold
        // decrypted data.
        DerInputStream derStream = new DerInputStream(new ByteArrayInputStream(valueBlock.getCipherText()));
        // Skips the outer sequence tag and length.
        derStream.readUnsignedByte();
        derStream.readLength();
        derStream.readUnsignedByte();
        // The leading version integer is read only to move past it.
        derStream.readBigInteger();
        derStream.readUnsignedByte();
        BigInteger prime = derStream.readBigInteger();
        derStream.readUnsignedByte();
        BigInteger order = derStream.readBigInteger();
        derStream.readUnsignedByte();
        BigInteger generator = derStream.readBigInteger();
        derStream.readUnsignedByte();
        BigInteger publicValue = derStream.readBigInteger();
        derStream.readUnsignedByte();
        BigInteger privateValue = derStream.readBigInteger();
        // DSAPublicKeySpec takes y first and DSAPrivateKeySpec takes x first; both are then
        // followed by p, q and g.
        KeyPairSpec keyPair = new KeyPairSpec(
            algorithmName,
            new DSAPublicKeySpec(publicValue, prime, order, generator),
            new DSAPrivateKeySpec(privateValue, prime, order, generator)
        );
        if (flag != 0) {
            Event.counter++;
        }
        return keyPair;
    }

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    /**
     * Cycles five keys by index modulo 5; index 5, for example, wraps back to the first key.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 125; break;
                case 1: key = 117; break;
                case 2: key = 3; break;
                case 3: key = 65; break;
                default: key = 85; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
