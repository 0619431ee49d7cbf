/*
 * Builds an RSA key pair specification from an EncryptedPayload: the key bytes hold the public
 * part and the payload bytes the private part. Each part is read by a fresh ByteReader and must
 * start with a type string equal to formatName, ignoring case. Big integers follow in a fixed
 * order. The result is tagged with algorithmName, which is also what getKeyType reports.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RsaKeyPairCodec extends KeyParser
{
    protected String getKeyType()
    {
        return algorithmName;
    }

    protected KeyPairSpec decodeKey(EncryptedPayload payload) throws IOException
    {
        RSAPublicKeySpec pubSpec = parseBlob(payload.getKey());
        RSAPrivateKeySpec privSpec = parsePrivateKey(payload.getPayload());

        return new KeyPairSpec(algorithmName, pubSpec, privSpec);
    }

    /**
     * Reads the exponent before the modulus, while RSAPublicKeySpec takes the modulus first, so
     * the constructor arguments are in reverse read order; bytes after the second integer are not
     * read.
     */
    private RSAPublicKeySpec parseBlob(byte[] encodedBlob) throws IOException
    {
        ByteReader reader = new ByteReader(new ByteArrayInputStream(encodedBlob));
        String algo = reader.readString();

        Assert.isTrue(formatName.equalsIgnoreCase(algo), errorMessage);

        BigInteger exponent = reader.readBigInteger();
        BigInteger modulus = reader.readBigInteger();
        return new RSAPublicKeySpec(modulus, exponent);
    }

    /**
     * Reads the modulus, discards the next integer, then takes the third as the private exponent;
     * anything after it in the blob is left unread.
     */
    private RSAPrivateKeySpec parsePrivateKey(byte[] encodedBlob) throws IOException
    {
        ByteReader reader = new ByteReader(new ByteArrayInputStream(encodedBlob));
        String type = reader.readString();

        Assert.isTrue(formatName.equalsIgnoreCase(type), errorMessage);

        BigInteger modulus = reader.readBigInteger();
        // the second value is skipped
        reader.readBigInteger();

        BigInteger privExp = reader.readBigInteger();

        return new RSAPrivateKeySpec(modulus, privExp);
    }

    private static final String formatName;
    private static final String algorithmName;
    
    /**
     * Static field initializers and static blocks run in text order, so errorMessage is set before
     * formatName and algorithmName; all three are ready before any instance exists.
     */
    private final static String errorMessage = decodeString(decodeChars(""));
    
    private static char[] decodeChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    private static String decodeString(final char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 0x10;
                    break;
                case 1:
                    key = 0x5b;
                    break;
                case 2:
                    key = 0x5b;
                    break;
                case 3:
                    key = 0x78;
                    break;
                default:
                    key = 0x68;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    static {
        formatName = decodeString(decodeChars(""));
        algorithmName = decodeString(decodeChars(""));
    }
}
