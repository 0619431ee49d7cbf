/*
 * Serializes and rebuilds the group-deletion message for the manager protocol. store writes the
 * domain name and then the group name. restore reads them back in that same order and builds a
 * DeleteGroupMsg from the supplied context and id. getMessageType and getMessageClass tie the
 * numeric type code to the message class. A two-entry string table, decoded when the class loads,
 * supplies the extra argument that every ByteBlock read and write here receives.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteGroupMsg$Assembler
	implements ManagerMsgAssembler
{

	/**
	 * Built once at class initialization; each entry passes through toChars and then decodeString.
	 */
	private static final String strings[] = {
		decodeString(toChars("")), decodeString(toChars(""))
	};

	public int getMessageType()
	{
		return 53;
	}

	public Class getMessageClass()
	{
		return DeleteGroupMsg.class;
	}

	public void store(ManagerMsg msg, OutputStream out)
		throws IOException
	{
		// The cast throws ClassCastException for any other message kind, so only DeleteGroupMsg
		// instances may reach this assembler.
		DeleteGroupMsg deleteMsg = (DeleteGroupMsg)msg;
		ByteBlock.writeString(deleteMsg.getDomainName(), strings[1], out);
		ByteBlock.writeString(deleteMsg.getGroupName(), strings[1], out);
	}

	public ManagerMsg restore(SessionContext context, long id, InputStream in)
		throws IOException
	{
		// Reads must mirror store's order, domain first and then group; reversing either side
		// would silently swap the two names.
		String domainName = ByteBlock.readString(in, strings[1]);
		String groupName = ByteBlock.readString(in, strings[1]);
		return new DeleteGroupMsg(context, id, domainName, groupName);
	}

	// Undoes the extra XOR applied to single-character literals
	private static char[] toChars(String s)
	{
		char a[] = s.toCharArray();
		if(a.length == 1)
			a[0] ^= 0x4b;
		return a;
	}

	// XORs each character with a repeating five-value key
	private static String decodeString(char a[])
	{
		int i = 0;
		for(int l = a.length; i < l; i++)
		{
			char c = a[i];
			int k = 75;
			// Only positions where i % 5 is 4, such as 4 and 9, fall through to the default key.
			switch(i % 5)
			{
			case 0:
				k = 77;
				break;

			case 1:
				k = 67;
				break;

			case 2:
				k = 107;
				break;

			case 3:
				k = 86;
				break;
			}
			a[i] = (char)(c ^ k);
		}

		return (new String(a)).intern();
	}

}
