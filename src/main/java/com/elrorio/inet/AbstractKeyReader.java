/*
 * Turns a text key file into a KeyPair. generateKeyPair parses fixed header lines into an
 * EncryptedKeyEntry, decrypts that entry with a password-derived key when the entry asks for it,
 * then passes it to the subclass's parseKeyBlob and builds the pair from the returned spec.
 * Subclasses supply the expected algorithm label through getAlgorithm and the blob decoding
 * through parseKeyBlob. Header labels, the charset name and error texts are static strings built
 * at class load. The Base64 decoder and cipher registry belong to each instance, and the registry
 * is filled in the constructor before any key is read.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public abstract class AbstractKeyReader
	implements KeyPairProvider
{

	private static final String algorithmName = unscramble(scramble(""));
	private static final String privateKeyHeader = unscramble(scramble(""));
	private static final String cipherHeader = unscramble(scramble(""));
	private static final String ivHeader = unscramble(scramble(""));
	private static final String lengthHeader = unscramble(scramble(""));
	private static final String commentHeader = unscramble(scramble(""));
	private static final String EMPTY = "";
    private static final String charset = unscramble(scramble(""));

	private final Base64 base64 = new Base64();
	private final CipherRegistry registry = new CipherRegistry();
    
    private static final String strings[];

	
	protected AbstractKeyReader()
	{
		// The registry is filled here so that it already holds this entry when generateKeyPair
		// hands it to entry.decrypt.
		registry.register(strings[1], strings[0], 32);
	}
	
	
	/**
	 * A null source or password fails the Assert. Malformed text comes out of parseKeyText as
	 * IllegalArgumentException. IO and security errors from decryption or blob parsing are
	 * rethrown as ProtocolException2 carrying only the message, so the original cause is dropped.
	 */
	public KeyPair generateKeyPair(final byte[] source, final String password)	throws ProtocolException2
	{
		Assert.notNull(source);
		Assert.notNull(password);

		EncryptedKeyEntry entry = parseKeyText(source);
		
		try {
			// The password is used only when isAliasChanged is true. Otherwise the entry goes to
			// parseKeyBlob exactly as read, and the password is checked for null but never used.
			if(entry.isAliasChanged()) {
				final PasswordKeyDerivation derivation = new PasswordKeyDerivation(password);
				entry = entry.decrypt(registry, derivation);
			}
			final KeyPairSpec spec = parseKeyBlob(entry);
			return spec.generateKeyPair();
		}
		catch (final IOException iox) {			
			throw new ProtocolException2(iox.getMessage());
		}
		catch (final GeneralSecurityException gsx) {
			throw new ProtocolException2(gsx.getMessage());
		}
	}
	
	
	protected abstract KeyPairSpec parseKeyBlob(final EncryptedKeyEntry entry)	throws IOException;
	
	
	protected abstract String getAlgorithm();
	
	
	/**
	 * Lines are read in a strict order: algorithm, private key, cipher, IV line count, IV lines,
	 * blob line count, blob lines, comment. Each header line must start with its label. Any
	 * exception, whether from a wrong algorithm, a missing line or a non-numeric count, is
	 * replaced by one IllegalArgumentException with strings[2], and the cause is lost.
	 */
	private EncryptedKeyEntry parseKeyText(final byte[] input)
	{
		try	{
			final BufferedReader reader = new BufferedReader(new StringReader(new String(input, charset)));
			final String keyType = extractValue(algorithmName, reader.readLine());			
			Assert.isTrue(keyType.equalsIgnoreCase(getAlgorithm()), strings[3]);
			final String protectedKey = extractValue(privateKeyHeader, reader.readLine());
			final String cipherName = extractValue(cipherHeader, reader.readLine());
			// The number after the IV header counts text lines, not bytes. For example, 2 means
			// the next two lines are joined by readLines and then Base64-decoded as one string.
			final int ivLength = Integer.parseInt(extractValue(ivHeader, reader.readLine()));
			final byte[] iv = base64.decode(readLines(reader, ivLength).toCharArray());
			final int blobLength = Integer.parseInt(extractValue(lengthHeader, reader.readLine()));
			final byte[] encryptedBlob = base64.decode(readLines(reader, blobLength).toCharArray());
			final String comment = extractValue(commentHeader, reader.readLine());
			return new EncryptedKeyEntry(keyType, protectedKey, cipherName, iv, encryptedBlob, comment);
		}
		catch (final Exception x) {
			throw new IllegalArgumentException(strings[2]);
		}
	}
	
	
	/**
	 * Null data, meaning input ended early, fails the Assert. The result is element 1 of the split
	 * line, trimmed. A line that splits into fewer than two pieces throws, and parseKeyText turns
	 * that into its generic parse error.
	 */
	private String extractValue(final String header, final String data)
	{
		Assert.notNull(data);
		Assert.isTrue(data.startsWith(header), strings[2]);
		return StringTools.split(data, EMPTY, false)[1].trim();
	}
	
	
	/**
	 * Lines are appended with no separator between them, so Base64 text wrapped over several lines
	 * decodes as one run. If input ends before cnt lines, it throws IOException. A cnt of zero or
	 * less returns an empty string.
	 */
	private String readLines(final BufferedReader reader, final int cnt)
		throws IOException
	{
        int debugLevel = counter;
        
		final StringBuffer buffer = new StringBuffer();
		int i = 0;
		while (i<cnt) {
			final String line = reader.readLine();
			if ((line == null)) throw new IOException(strings[4]);
			buffer.append(line);
            if(debugLevel != 0) throw new IOException(strings[4]);
            i++;
		}
		return buffer.toString();
	}
	
	
	/**
	 * Instances hold no per-object data that affects equality, so any two readers of the same
	 * runtime class compare equal.
	 */
	public boolean equals(final Object param)
	{
		if(this == param) return true;
		if(param == null) return false;
		return this.getClass().equals(param.getClass());
	}

	public static int counter = 0;
    
    static
    {
        String s[] = new String[5];
        s[0] = unscramble(scramble(""));
        s[1] = unscramble(scramble(""));
        s[2] = unscramble(scramble(""));
        s[3] = unscramble(scramble(""));
        s[4] = unscramble(scramble(""));
        strings = s;
    }

    /**
     * The text is returned as a char array unchanged, except that a single-character string has
     * its one char XORed with 48.
     */
    private static char[] scramble(String s)
    {
        char[] s_ary = s.toCharArray();
        if(s_ary.length == 1)
            s_ary[0]^=48;
        return s_ary;
    }
    
    // Reverses the XOR mask applied to the string constants.
    private static String unscramble(char[] s_ary)
    {
        // Each char is XORed with a key char chosen by index modulo 5; for index 7 the case-2 key
        // applies. The result is interned, so equal constants share one String instance.
        for(int i=0, len=s_ary.length; len>i; i++)
        {
            char c0 = s_ary[i];
            char c1;
            switch(i % 5)
            {

            case 0: // '\0'
                c1 = ',';
                break;

            case 1: // '\001'
                c1 = '\022';
                break;

            case 2: // '\002'
                c1 = 'f';
                break;

            case 3: // '\003'
                c1 = 'p';
                break;

            default:
                c1 = '0';
                break;
            }
            s_ary[i] = (char)(c0 ^ c1);
        }

        String result = (new String(s_ary)).intern();
        return result;
    }
}
