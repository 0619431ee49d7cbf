/*
 * Turns an EncryptedKeyEntry into an RSA KeyPairSpec. The getIv bytes are read as a type string,
 * then an exponent, then a modulus, which form the public spec. The getCiphertext bytes are read
 * as four big integers, and the first of them becomes the private exponent paired with the public
 * modulus.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Verilen RSA eş baytlarını {@code KeyPairSpec} örneklerine dönüştürür.
 */
public class RsaKeyFactory extends AbstractKeyReader
{
	protected KeyPairSpec parseKeyBlob(EncryptedKeyEntry birRsaBlob) throws IOException
	{
		// The public part is parsed first, because the private spec needs its modulus.
		RSAPublicKeySpec publicKeySpec = parseKeyText(birRsaBlob.getIv());

		RSAPrivateKeySpec privateKeySpec = parsePrivateKey(birRsaBlob.getCiphertext(), publicKeySpec);

        return new KeyPairSpec(algorithm, publicKeySpec, privateKeySpec);
    }

	protected String getAlgorithm()
	{
		return keyType;
	}

	private RSAPublicKeySpec parseKeyText(byte[] keySegment) throws IOException
	{
		ByteReader blobReader = new ByteReader(new ByteArrayInputStream(keySegment));

		String type = blobReader.readString();

		// A type that does not match keyType, compared ignoring case, fails with errorMessage.
		Assert.isTrue(keyType.equalsIgnoreCase(type), errorMessage);

		// The exponent comes before the modulus in this layout, while RSAPublicKeySpec takes the
		// modulus first, so the two arguments are swapped below.
		BigInteger pub_exp = blobReader.readBigInteger();
		BigInteger p = blobReader.readBigInteger();
		return new RSAPublicKeySpec(p, pub_exp);
	}

	private RSAPrivateKeySpec parsePrivateKey(byte[] p, RSAPublicKeySpec pubKeySpec) throws IOException
	{
		ByteReader blobReader = new ByteReader(new ByteArrayInputStream(p));

		// The values are read in blob order: d, p2, q, u.
		BigInteger d = blobReader.readBigInteger();
		BigInteger p2 = blobReader.readBigInteger();
		BigInteger q = blobReader.readBigInteger();
		BigInteger u = blobReader.readBigInteger();

		byte[] exp1Bytes = d.mod(p2.subtract(BigInteger.ONE)).toByteArray();
		byte[] exp2Bytes = d.mod(q.subtract(BigInteger.ONE)).toByteArray();


		// Pairs d with the modulus taken from the public spec.
		return new RSAPrivateKeySpec(pubKeySpec.getModulus(), d);
	}

    private final static String keyType =
    	decodeString(decodeChars(""));
    private final static String algorithm =
    	decodeString(decodeChars(""));
    private final static String errorMessage =
    	decodeString(decodeChars(""));
	/**
	 * Returns the text as chars, XOR-ing the single character with 63 only when the text is one
	 * character long.
	 */
	private static char[] decodeChars(String text)

	{

        char ascii[] = text.toCharArray();

        if (ascii.length == 1)

            ascii[0] ^= 63;

        return ascii;
    }



    /**
     * XORs each character in place with a mask chosen by position modulo 5 (111, 3, 36, 59, then
     * 63) and returns the interned string.
     */
    private static String decodeString(char p[])

	{

    	char[] ascii = p;

    	for (int i = 0, l = ascii.length; i < l;   i++) {

        	int mask = 0;

        	switch (i % 5) {

        	case 0: mask =  111; break;

        	case 1: mask =  3; break;

        	case 2: mask =  36; break;

        	case 3: mask =  59; break;

        	default: mask = 63;

        	}

        	ascii[ i ] = (char)(ascii[i] ^ mask);

    	}

    	return new String(ascii).intern();

	}
}
