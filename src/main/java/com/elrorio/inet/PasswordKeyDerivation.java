/*
 * Derives symmetric keys from a password held as bytes in a fixed charset. createKey rounds the
 * key size up to whole 20-byte digest blocks, fills each block with the digest of the next counter
 * value followed by the password bytes, and returns the first keySize bytes as a SecretKeySpec for
 * the requested algorithm. roundUpToBlock sets the buffer size.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.Sequence;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class PasswordKeyDerivation implements CryptoKeyProvider
{
	public PasswordKeyDerivation(String password)
	{
		Assert.notNull(password);
		try
		{
			// A charset failure becomes a RuntimeException that carries only the message text.
			this.keyBytes = password.getBytes(charsetName);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public String asString()
	{
		try
		{
			return new String(keyBytes, charsetName);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public Key createKey(String singleKeyAlgorithm, int keySize)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
			
			// keySize 16 rounds up to 20, one block; keySize 32 rounds up to 40, two blocks from
			// two counter values.
			byte[] keyBytes = new byte[roundUpToBlock(keySize)];
			
			int index = 0;
			
			// Fills the key with digests of an incrementing counter followed by the password bytes.
			IntegerBytes counter = new IntegerBytes();
			Sequence sequence = new Sequence(0L, 2147483647L);
			// The buffer length is a multiple of digestLength, so this loop fills it exactly, with
			// no partial block.
			while (index <= keyBytes.length - digestLength)
			{
				counter.setValue((int) sequence.nextValue());
				md.update(counter.toBytes());
				md.update(this.keyBytes);
				
				byte[] digest = md.digest();
				
				// This copies 20 bytes, so the digest algorithm must produce at least 20 bytes or
				// arraycopy throws.
				System.arraycopy(digest, 0, keyBytes, index, digestLength);
				
				index += digestLength;
			}
			
			// Only the first keySize bytes become the key; bytes added by rounding up are dropped.
			return new SecretKeySpec(keyBytes, 0, keySize, singleKeyAlgorithm);
		}
		catch (Exception e)
		{
			// Any failure, including an unknown digest or a keySize the spec rejects, becomes a
			// RuntimeException with only the message.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	public byte[] generateBytes(int length)
	{
		// length must be above 0, otherwise labels the failure with label; the result is a new
		// array of zeros.
		Assert.greater(length, 0L, label);
		
		return new byte[length];
	}
	
	// Rounds up to a whole number of digest blocks, at least one block.
	private int roundUpToBlock(int length)
	{
		// length 45 gives 45 % 20 = 5, so 15 is added for 60; length 0 or 7 starts from 20 and
		// stays 20.
		int result = length > digestLength ? length : digestLength;
		
		int remainder = result % digestLength;
		
		if (remainder != 0)
			result += digestLength - remainder;
		
		return result;
	}
	
	private final byte[] keyBytes;
	private static final int digestLength = 20;
	
	private static final String charsetName;
	private static final String digestAlgorithm;
	
	private static final String label = unscramble(toScrambled(""));
	
	static
	{
		charsetName = unscramble(toScrambled(""));
		
		digestAlgorithm = unscramble(toScrambled(""));
	}
	
	// Reverses the XOR obfuscation applied to the string constants.
	private static char[] toScrambled(String s)
	{
		char[] cs = s.toCharArray();
		
		if (cs.length == 1)
			cs[0] ^= 85;
		
		return cs;
	}
	
	private static String unscramble(char[] cs)
	{
		for (int i = 0, length = cs.length; i < length; i++)
		{
			char c = cs[i];
			
			switch (i % 5)
			{
				case 0:
					c ^= 98;
					break;
				case 1:
					c ^= 46;
					break;
				case 2:
					c ^= 25;
					break;
				case 3:
					c ^= 15;
					break;
				default:
					c ^= 85;
					break;
			}
			
			cs[i] = c;
		}
		
		return new String(cs).intern();
	}
}
