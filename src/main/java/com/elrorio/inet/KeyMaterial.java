/*
 * Holds a payload and a signature tied to a SessionContext and a sequence number, and converts
 * them to and from HexDataEvent packets. fromPacket reads the payload and then the signature from
 * the packet data. toPacket writes them in the same order and reuses the context and sequence as
 * the packet's context and id. create builds the payload from public-key text using the charset in
 * labels[0], the same one getPayloadText decodes with, so the text round-trips.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class KeyMaterial
{
	private final SessionContext source;
	private final long sequence;
	private final byte[] payload;
	private final byte[] signature;
	
	private static final String[] labels = new String[] {
			unscramble(scramble("")),
			unscramble(scramble("")),
			unscramble(scramble("")),
			unscramble(scramble(""))
	};
		
	/**
	 * A null packet throws NullPointerException from getContext before the try. Any Throwable
	 * while decoding, such as truncated data, becomes an IllegalArgumentException with labels[3],
	 * and the cause is dropped.
	 */
	public static KeyMaterial fromPacket(final HexDataEvent packet)
	{
		final SessionContext source = packet.getContext();
		final long sequence = packet.getId();
		try	{
			final ByteArrayInputStream bais = new ByteArrayInputStream(packet.getData());
			final byte[] payload = ByteBlock.readBytes(bais);
			final byte[] signature = ByteBlock.readBytes(bais);
			return new KeyMaterial(source, sequence, payload, signature);
		}
		catch (final Throwable x) {
			throw new IllegalArgumentException(labels[3]);
		}
	}
	
	/**
	 * The sequence number comes from completing a LongParameter on the session instead of from the
	 * caller.
	 */
	public static KeyMaterial create(final SessionContext source, final String publicKey, final byte[] signature)
	{
		final long sequence = new LongParameter(source).complete().getValue();
		return new KeyMaterial(source, sequence, StringTools.encode(publicKey, labels[0]), signature);
	}

	/**
	 * Nulls are rejected, but the arrays are stored without copying, so later changes to the
	 * caller's arrays show through the getters and toPacket.
	 */
	public KeyMaterial(final SessionContext source, final long sequence, final byte[] payload, final byte[] signature)
	{
		Assert.notNull(source);
		this.source = source;
		this.sequence = sequence;
		Assert.notNull(payload);
		this.payload = payload;
		Assert.notNull(signature);
		this.signature = signature;
	}

	public SessionContext getSource()
	{
		return source;
	}

	public long getSequence()
	{
		return sequence;
	}
	
	/**
	 * This returns the stored array itself, not a copy.
	 */
	public byte[] getPayload()
	{
		return payload;
	}
	
	public String getPayloadText()
	{
		return StringTools.decode(payload, labels[0]);
	}

	public byte[] getSignature()
	{
		return signature;
	}
	
	/**
	 * Any failure while encoding is wrapped in an unchecked RuntimeException that keeps the cause.
	 */
	public HexDataEvent toPacket()
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try	{
			ByteBlock.writeBytes(payload, baos);
			ByteBlock.writeBytes(signature, baos);
			return new HexDataEvent(source, sequence, baos.toByteArray());
		}
		catch (final Exception x) {
			throw new RuntimeException(x);
		}
	}
	
	public String toString()
	{
		return new StringBuffer()
			.append(labels[1])
			.append(getPayloadText())
			.append(labels[2])
			.append(HexFormat.formatData(signature))
			.toString();
	}

	/**
	 * Only a single-character string is changed, by XOR with 21. Longer text passes through as its
	 * chars.
	 */
	private static char[] scramble(String s)
	{
		char[] s_ary = s.toCharArray();
		if(s_ary.length == 1)
			s_ary[0]^=21;

		return s_ary;
	}

	// Reverses the XOR mask applied to the string constants.
	private static String unscramble(char[] s_ary)
	{
		// Each char is XORed with a five-character repeating key, and the interned result is
		// returned.
		for(int i=0, len=s_ary.length; len>i; i++)	{
			char c0 = s_ary[i];
			char c1;
			switch(i % 5)	{
				case 0:
					c1 = '*';
					break;
				case 1:
					c1 = 'c';
					break;
				case 2:
					c1 = '\017';
					break;
				case 3:
					c1 = '>';
					break;
				default:
					c1 = '\025';
					break;
			}
			s_ary[i] = (char)(c0^c1);
		}

		return new String(s_ary).intern();
	}

}
