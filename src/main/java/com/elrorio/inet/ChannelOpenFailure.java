/*
 * Message number 92 reports a failed channel-open request and carries the recipient channel, a
 * reason code, an info text and a language tag. readFrom parses those four fields in the same
 * order writeTo emits them after super.writeTo's output. readFrom does not read that superclass
 * part itself. Both strings use the charset named by strings[0] in both directions. accept hands
 * the message to a MessageVisitor3.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>This message provides information for the failed
 * request to open a new channel.</p>
 */
public class ChannelOpenFailure extends Message
	implements Acceptor
{
	/**
	 * This value is passed to Message's constructor to tag every instance.
	 */
	public static final int MESSAGE_NUMBER = 92;
	
	public static final int REASON_1 = 1;
	public static final int REASON_2 = 2;
	public static final int REASON_3 = 3;
	public static final int REASON_4 = 4;

	
    private static final String[] strings = new String[] {
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble("")),
        unscramble(scramble(""))
    };
	
	private final long recipientChannel;
	private final long reasonCode;
	
	private final String additionalInfo;
	private final String languageTag;
	
	
	/**
	 * A null stream fails the Assert. If strings[0] is not a supported charset name, new String
	 * throws UnsupportedEncodingException, which is an IOException.
	 */
	public static ChannelOpenFailure readFrom(final InputStream input) 
		throws IOException
	{
		Assert.notNull(input);
		final long recipientChannel = LongCodec.readLong(input);
		final long reasonCode = LongCodec.readLong(input);		
		final String info = new String(ByteBlock.readRawBytes(input), strings[0]);
		final String tag = new String(ByteBlock.readRawBytes(input), strings[0]);	
		return new ChannelOpenFailure(recipientChannel, reasonCode, info, tag);		
	}
	

	/**
	 * The strings are not null-checked here. A null info or tag is stored as is, but writeTo then
	 * throws NullPointerException at getBytes.
	 */
	public ChannelOpenFailure(final long recipientChannel, final long reasonCode, final String additionalInfo, final String languageTag)
	{
		super(MESSAGE_NUMBER);
		this.recipientChannel = recipientChannel;
		this.reasonCode = reasonCode;
		this.additionalInfo = additionalInfo;
		this.languageTag = languageTag;
	}

	
	/**
	 * The field order must match readFrom exactly, or a peer decoding with readFrom reads the
	 * wrong fields.
	 */
	public void writeTo(final OutputStream output) 
		throws IOException
	{
		super.writeTo(output);
		LongCodec.writeLong(recipientChannel, output);
		LongCodec.writeLong(reasonCode, output);
		ByteBlock.writeRawBytes(additionalInfo.getBytes(strings[0]), output);
		ByteBlock.writeRawBytes(languageTag.getBytes(strings[0]), output);
	}	
	

	public long getRecipientChannel()
	{
		return recipientChannel;
	}
	

	public long getReasonCode()
	{
		return reasonCode;
	}
	
	
	public String getAdditionalInfo()
	{
		return additionalInfo;
	}
	
	
	public String getLanguageTag()
	{
		return languageTag;
	}
	
	
	/**
	 * A null visitor fails the Assert before any dispatch.
	 */
	public void accept(final MessageVisitor3 caller)
	{
		Assert.notNull(caller);
		caller.visit(this);
	} 
	
	
	public String toString()
	{
		boolean debugEnabled = DebugState.enabled;
		final StringBuffer result_buf = new StringBuffer();
		result_buf.append(strings[2]);
		result_buf.append(new StringBuffer().append(strings[1]).append(recipientChannel).toString());
		result_buf.append(new StringBuffer().append(strings[4]).append(this.reasonCode).toString());
		result_buf.append(new StringBuffer().append(strings[3]).append(additionalInfo).toString());
		result_buf.append(new StringBuffer().append("").append(languageTag).append("").toString());
		String result = super.toString();
		if(debugEnabled) Event.handledCount++;
		return result;
	}
	
    /**
     * The text is returned as a char array, with only a single-character string having its char
     * XORed with 124.
     */
    private static char[] scramble(String s)
    {
        char[] s_ary = s.toCharArray();
        if(s_ary.length == 1)
        {
            s_ary[0]^=124;
        }
        return s_ary;
    }

    // Reverses the XOR mask applied to the string constants.
    private static String unscramble(char[] s_ary)
    {
        // Each char is XORed with a key char that repeats every five positions, and the result is
        // interned.
        for(int i=0, len=s_ary.length; len>i; i++)
        {
            char c0 = s_ary[i];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = 'a';
                break;

            case 1: // '\001'
                c1 = '\b';
                break;

            case 2: // '\002'
                c1 = '.';
                break;

            case 3: // '\003'
                c1 = '\016';
                break;

            default:
                c1 = '|';
                break;
            }
            s_ary[i] = (char)(c0 ^ c1);
        }

        String result = (new String(s_ary)).intern();
        return result;
    }

}
