/*
 * Serializes and rebuilds the monitor-deletion message for the manager protocol. store writes the
 * domain name and then the monitor name. restore reads the two strings back in that same order and
 * constructs a DeleteMonitorMsg with the supplied context and id. getMessageType and
 * getMessageClass pair type code 141 with that class. Every ByteBlock read and write receives the
 * same decoded table entry as its second argument, so both directions agree.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteMonitorMsg$Assembler
	implements ManagerMsgAssembler
{

	/**
	 * Decoded once when the class initializes, via toChars then decodeString.
	 */
	private static final String strings[] = {
		decodeString(toChars("")), decodeString(toChars(""))
	};

	public int getMessageType()
	{
		return 141;
	}

	public Class getMessageClass()
	{
		return DeleteMonitorMsg.class;
	}

	public void store(ManagerMsg msg, OutputStream out)
		throws IOException
	{
		// Any message that is not a DeleteMonitorMsg fails this cast with ClassCastException.
		DeleteMonitorMsg deleteMsg = (DeleteMonitorMsg)msg;
		ByteBlock.writeString(deleteMsg.getDomainName(), strings[1], out);
		ByteBlock.writeString(deleteMsg.getMonitorName(), strings[1], out);
	}

	public ManagerMsg restore(SessionContext context, long id, InputStream in)
		throws IOException
	{
		// The domain must be read before the monitor name to match store; reversing the order
		// would exchange the two values without error.
		String domainName = ByteBlock.readString(in, strings[1]);
		String monitorName = ByteBlock.readString(in, strings[1]);
		return new DeleteMonitorMsg(context, id, domainName, monitorName);
	}

	// Undoes the extra XOR applied to single-character literals
	private static char[] toChars(String s)
	{
		char a[] = s.toCharArray();
		if(a.length == 1)
			a[0] ^= 0x41;
		return a;
	}

	// XORs each character with a repeating five-value key
	private static String decodeString(char a[])
	{
		int i = 0;
		for(int l = a.length; i < l; i++)
		{
			char c = a[i];
			int k = 65;
			// Positions with i % 5 equal to 4, such as 4, 9 and 14, keep this default key.
			switch(i % 5)
			{
			case 0:
				k = 122;
				break;

			case 1:
				k = 112;
				break;

			case 2:
				k = 73;
				break;

			case 3:
				k = 64;
				break;
			}
			a[i] = (char)(c ^ k);
		}

		return (new String(a)).intern();
	}

}
