package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DsaKeyDecoder extends ArmoredKeyParser {
    protected String getAlgorithm() {
        return algorithm;
    }

    protected KeyPairSpec buildKeyPair(EncryptedData encrypteddata) throws java.io.IOException {
        int i = debugLevel;

        DataReader datareader = new DataReader(new ByteArrayInputStream(encrypteddata.getData()));
        DataReader datareader1 = new DataReader(new ByteArrayInputStream(datareader.readBytes()));
        // The first integer is read and dropped. By the spec constructors' argument order, the
        // next five are p, g, q, y and x, in that order.
        datareader1.readBigInteger();

        BigInteger biginteger = datareader1.readBigInteger();
        BigInteger biginteger1 = datareader1.readBigInteger();
        BigInteger biginteger2 = datareader1.readBigInteger();
        BigInteger biginteger3 = datareader1.readBigInteger();
        BigInteger biginteger4 = datareader1.readBigInteger();
        // Both specs share p, q and g; DSAPublicKeySpec takes (y, p, q, g) and DSAPrivateKeySpec
        // takes (x, p, q, g).
        KeyPairSpec keypairspec = new KeyPairSpec(algorithm, new DSAPublicKeySpec(biginteger3, biginteger, biginteger2, biginteger1), new DSAPrivateKeySpec(biginteger4, biginteger, biginteger2, biginteger1));

        if (i != 0)
            Event.handledCount=Event.handledCount+1;
        return keypairspec;
    }
    /**
     * A one-character input gets an extra XOR with 87 before decrypt; longer input passes through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char ac[] = s.toCharArray();

        if (ac.length == 1) {
            ac[0] ^= 87;
        }
        return ac;
    }

    /**
     * XORs each character with a key repeating every five positions, 37, 105, 78, 37, 87, so
     * position 6 uses 105. The array is changed in place and the result is interned.
     */
    private static java.lang.String decrypt(char ac[]) {

        int i = 0;
        for (int j = ac.length; j > i; i++) {
            char c = ac[i];
            char c1 = switch (i % 5) {
                case 0 -> 37;
                case 1 -> 105; // 'i'
                case 2 -> 78; // 'N'
                case 3 -> 37; // '%'
                default -> 87; // 'W'
            };
            ac[i] = (char) (c ^ c1);
        }

        return (new String(ac)).intern();
    }

    private static final String algorithm;
    static {
        algorithm = decrypt(toXorChars(""));
    }

}
