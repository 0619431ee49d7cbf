/*
 * A timed session event holding a public key, a non-negative count and a signature. The expiry is
 * either given explicitly or obtained through readTimestamp for the session. getParametersString
 * renders the timestamp, the hex key, the count, the signature length and hex signature bytes
 * around eight static labels, and accept hands the event to a ResultEventHandler5.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class SignedKeyEvent extends TimedMessage
{
    public SignedKeyEvent(SessionContext ctx, long expiryMs, byte[] publicKey, long subjectAltNameCount, byte[] signature)
    {
        super(ctx, expiryMs);

        // The checks run in argument order, so a null key fails before the count is tested.
        Assert.notNull(publicKey);

        this.publicKey = publicKey;

        // The count must be at least 0, with labels[7] as the failure text.
        Assert.greaterOrEqual(subjectAltNameCount, 0L, labels[7]);

        this.sequence = subjectAltNameCount;

        Assert.notNull(signature);

        this.signature = signature;
    }

    public SignedKeyEvent(SessionContext ctx, byte[] publicKey, long subjectAltNameCount, byte[] signature)
    {
        // Passes readTimestamp(ctx) as the expiry to the full constructor.
        this(ctx, readTimestamp(ctx), publicKey, subjectAltNameCount, signature);
    }

    public byte[] getPublicKey()
    {
        // Returns the array stored by the constructor, with no copy made on either side.
        return publicKey;
    }

	public long getSequence()
    {
        return sequence;
    }

	public byte[] getSignature()
    {
        return signature;
    }

	public String getName()
    {
        return labels[6];
    }

	public String getParametersString()
    {
		StringBuffer result = new StringBuffer();
        // Label placement: 1 before the timestamp, 4 after it, 0 after the key, 2 and 3 around the
        // signature length, and 5 at the end.
        result.append(labels[1] + timestamp + labels[4]);
        result.append(HexFormat.formatData(publicKey) + labels[0]);
        result.append(sequence);
        result.append(labels[2] + signature.length + labels[3]);
        // Formats signature bytes from offset 0 up to clamp(signature.length), while the full
        // length has already been printed before them.
        result.append(HexFormat.formatData(signature, 0, clamp(signature.length)) + labels[5]);

        return result.toString();
    }

    /**
     * Olayı verilen işleyiciye iletir.
     * 
     * @param handler olayı işleyecek nesne
     */
	@SuppressWarnings("unchecked")
	protected void accept(EventHandler handler)
    {
        ((ResultEventHandler5) handler).onResult(this);
    }

    private final byte[] publicKey;
    private final long sequence;
    private final byte[] signature;
	/**
	 * Returns the text as chars, XOR-ing the single character with 111 only when the text is one
	 * character long.
	 */
	private static char[] decodeChars(String text)

	{

        char ascii[] = text.toCharArray();

        if (ascii.length == 1)

            ascii[0] ^= 111;

        return ascii;
    }



    /**
     * XORs each character in place with a mask chosen by position modulo 5 (23, 112, 27, 111, then
     * 111) and returns the interned string.
     */
    private static String decodeString(char p[])

	{

    	char[] ascii = p;

    	for (int i = 0, l = ascii.length; i < l;   i++) {

        	int mask = 0;

        	switch (i % 5) {

        	case 0: mask =  23; break;

        	case 1: mask =  112; break;

        	case 2: mask =  27; break;

        	case 3: mask =  111; break;

        	default: mask = 111;

        	}

        	ascii[ i ] = (char)(ascii[i] ^ mask);

    	}

    	return new String(ascii).intern();

	}
static {
		// Eight labels: index 6 is the event name and index 7 the message for a negative count.
		labels = new String[] {
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars("")), };
	}

	private static final String[] labels;

}
