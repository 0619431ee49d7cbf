/*
 * Wraps a javax.crypto Cipher that is set up once, in encrypt or decrypt mode, with a raw key and
 * an IV. The two factories choose the mode and the private constructor does the lookup and init.
 * process then feeds data through Cipher.update. Setup failures surface as
 * IllegalArgumentException with the message only, and processing failures as RuntimeException.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SymmetricCipher	implements BlockCipher
{
    private static final char SEPARATOR = '/';

    public static BlockCipher createEncryptor(final String transformation, final String provider, final byte[] key, final byte[] iv)
    {
        return new SymmetricCipher(transformation, provider, key, iv, Cipher.ENCRYPT_MODE);
    }


    public static BlockCipher createDecryptor(final String transformation, final String provider, final byte[] key, final byte[] iv)
    {
        return new SymmetricCipher(transformation, provider, key, iv, Cipher.DECRYPT_MODE);
    }


	private final Cipher cipher;

	private SymmetricCipher(final String transformation, final String provider, final byte[] key, final byte[] iv, final int mode)
	{
		try	{
			// A provider is used only when StringTools.isValidString accepts it. Otherwise the
			// default provider lookup applies.
			this.cipher = StringTools.isValidString(provider) ? Cipher.getInstance(transformation, provider) : Cipher.getInstance(transformation);
			String algorithm = cipher.getAlgorithm();
			// The key algorithm is the part before the first '/', so "AES/CBC/NoPadding" gives
			// "AES". A name with no '/', or with '/' at index 0, is used whole.
			int position = algorithm.indexOf(SymmetricCipher.SEPARATOR);
			algorithm = (position > 0) ? algorithm.substring(0, position) : algorithm;
			final SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
			final IvParameterSpec ivSpec = new IvParameterSpec(iv);
			cipher.init(mode, keySpec, ivSpec);
			}
		catch (final Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}


	public int getBlockSize()
	{
		return cipher.getBlockSize();
	}

	/**
	 * Only update is called and this class never calls doFinal, so cipher state carries across
	 * calls. If target has too little room, the ShortBufferException is wrapped in a
	 * RuntimeException.
	 */
	public void process(final byte[] data, final int off, final int len, final byte[] target, final int targetOffset)
	{
		try	{
			cipher.update(data, off, len, target, targetOffset);
		}
		catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}

}
