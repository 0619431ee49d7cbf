package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.security.SecureRandom;

public final class HandshakeSettings extends AbstractTimedCommand
{
	public static final int KEY_LENGTH = 16;

	public static HandshakeSettings create(
		SessionContext context,
		byte[] secret,
		byte[] salt,
		byte[] hash,
		byte[] nonce,
		byte[] sessionToken,
		byte[] digest,
		byte[] cipherKey,
		byte[] iv,
		byte[] mac,
		byte[] signature,
		byte[] publicKey,
		boolean useCompression,
		long timeout)
	{
		return new HandshakeSettings(
			context, lookupIdOf(context), secret, salt, hash, nonce, sessionToken, digest, cipherKey, iv, mac,
			signature, publicKey, useCompression, timeout);
	}

	public static HandshakeSettings create(
		SessionContext context,
		String[] salt,
		String[] hash,
		String[] nonce,
		String[] sessionToken,
		String[] digest,
		String[] cipherKey,
		String[] iv,
		String[] mac,
		String[] signature,
		String[] publicKey,
		boolean useCompression)
	{
		byte[] secret = new byte[KEY_LENGTH];
		new SecureRandom().nextBytes(secret);
		return new HandshakeSettings(
			context, lookupAltIdOf(context), secret, TokenList.encode(salt), TokenList.encode(hash),
			TokenList.encode(nonce), TokenList.encode(sessionToken), TokenList.encode(digest),
			TokenList.encode(cipherKey), TokenList.encode(iv), TokenList.encode(mac), TokenList.encode(signature),
			TokenList.encode(publicKey), useCompression, 0l);
	}

	public HandshakeSettings(
		SessionContext context,
		long id,
		byte[] secret,
		byte[] salt,
		byte[] hash,
		byte[] nonce,
		byte[] sessionToken,
		byte[] digest,
		byte[] cipherKey,
		byte[] iv,
		byte[] mac,
		byte[] signature,
		byte[] publicKey,
		boolean useCompression,
		long timeout)
	{
		super(context, id);
		Assert.notNull(secret);
		this.secret = secret;
		Assert.notNull(salt);
		this.salt = salt;
		Assert.notNull(hash);
		this.hash = hash;
		Assert.notNull(nonce);
		this.nonce = nonce;
		Assert.notNull(sessionToken);
		token = sessionToken;
		Assert.notNull(digest);
		this.digest = digest;
		Assert.notNull(cipherKey);
		this.cipherKey = cipherKey;
		Assert.notNull(iv);
		this.iv = iv;
		Assert.notNull(mac);
		this.mac = mac;
		Assert.notNull(signature);
		this.signature = signature;
		Assert.notNull(publicKey);
		this.publicKey = publicKey;
		compressed = useCompression;
		this.timeout = timeout;
	}

	public byte[] getSecret()
	{
		return secret;
	}

	public byte[] getSalt()
	{
		return salt;
	}

	public String[] getSaltStrings()
	{
		return TokenList.split(salt);
	}

	public byte[] getHash()
	{
		return hash;
	}

	public String[] getHashStrings()
	{
		return TokenList.split(hash);
	}

	public byte[] getNonce()
	{
		return nonce;
	}

	public String[] getNonceStrings()
	{
		return TokenList.split(nonce);
	}

	public byte[] getToken()
	{
		return token;
	}

	public String[] getTokenStrings()
	{
		return TokenList.split(token);
	}

	public byte[] getDigest()
	{
		return digest;
	}

	public String[] getDigestStrings()
	{
		return TokenList.split(digest);
	}

	public byte[] getCipherKey()
	{
		return cipherKey;
	}

	public String[] getCipherKeyStrings()
	{
		return TokenList.split(cipherKey);
	}

	public byte[] getIv()
	{
		return iv;
	}

	public String[] getIvStrings()
	{
		return TokenList.split(iv);
	}

	public byte[] getMac()
	{
		return mac;
	}

	public String[] getMacStrings()
	{
		return TokenList.split(mac);
	}

	public byte[] getSignature()
	{
		return signature;
	}

	public String[] getSignatureStrings()
	{
		return TokenList.split(signature);
	}

	public byte[] getPublicKey()
	{
		return publicKey;
	}

	public String[] getPublicKeyStrings()
	{
		return TokenList.split(publicKey);
	}

	public boolean isCompressed()
	{
		return compressed;
	}

	public long getTimeout()
	{
		return timeout;
	}

	public String getName()
	{
		return strings[0];
	}

	public String getParametersString()
	{
		StringBuffer msg = new StringBuffer();
		msg.append(strings[13]).append(id)
		.append(strings[10]).append(TokenList.decode(salt))
		.append(strings[2]).append(TokenList.decode(hash))
		.append(strings[12]).append(TokenList.decode(nonce))
		.append(strings[7]).append(TokenList.decode(token))
		.append(strings[3]).append(TokenList.decode(digest))
		.append(strings[1]).append(TokenList.decode(cipherKey))
		.append(strings[9]).append(TokenList.decode(iv))
		.append(strings[6]).append(TokenList.decode(mac))
		.append(strings[11]).append(TokenList.decode(signature))
		.append(strings[4]).append(TokenList.decode(publicKey))
		.append(strings[5]).append(compressed)
		.append(strings[8]).append(timeout);
		return msg.toString();
	}

	protected void accept(EventHandler handler)
	{
		((ResponseEventHandler4)handler).handleEvent(this);
	}

	// Strings are stored XOR-masked with a five-value cycle; a single character gets an extra mask first.
	private static char[] prepare(String s)
	{
		char[] chars = s.toCharArray();
		if (chars.length == 1)
		{
			chars[0] ^= 0x1b;
		}
		return chars;
	}

	private static String unmask(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 48;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 121;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 27;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final byte secret[];
	private final byte salt[];
	private final byte hash[];
	private final byte nonce[];
	private final byte token[];
	private final byte digest[];
	private final byte cipherKey[];
	private final byte iv[];
	private final byte mac[];
	private final byte signature[];
	private final byte publicKey[];
	private final boolean compressed;
	private final long timeout;
	private static final String strings[] = {
		unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
		unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
		unmask(prepare("")), unmask(prepare("")), unmask(prepare("")), unmask(prepare("")),
		unmask(prepare("")), unmask(prepare(""))
	};
}
