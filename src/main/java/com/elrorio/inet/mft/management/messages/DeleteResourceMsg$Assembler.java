/*
 * Serializes and restores the resource-deletion message for the manager protocol. store writes the
 * domain name and then the resource name. restore reads them back in that order and builds a
 * DeleteResourceMsg from the given context and id. getMessageType and getMessageClass link type
 * code 61 to that class. Unlike the sibling assemblers, this one passes table entry 0 to every
 * ByteBlock read and write, and both directions use that same entry.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteResourceMsg$Assembler
	implements ManagerMsgAssembler
{

	/**
	 * Decoded once at class initialization through toChars and decodeString.
	 */
	private static final String strings[] = {
		decodeString(toChars("")), decodeString(toChars(""))
	};

	public int getMessageType()
	{
		return 61;
	}

	public Class getMessageClass()
	{
		return DeleteResourceMsg.class;
	}

	public void store(ManagerMsg msg, OutputStream out)
		throws IOException
	{
		// A message of any other class makes this cast throw ClassCastException.
		DeleteResourceMsg deleteMsg = (DeleteResourceMsg)msg;
		ByteBlock.writeString(deleteMsg.getDomainName(), strings[0], out);
		ByteBlock.writeString(deleteMsg.getResourceName(), strings[0], out);
	}

	public ManagerMsg restore(SessionContext context, long id, InputStream in)
		throws IOException
	{
		// Reads domain then resource, mirroring store; changing only one side would swap the names
		// without any error.
		String domainName = ByteBlock.readString(in, strings[0]);
		String resourceName = ByteBlock.readString(in, strings[0]);
		return new DeleteResourceMsg(context, id, domainName, resourceName);
	}

	// Undoes the extra XOR applied to single-character literals
	private static char[] toChars(String s)
	{
		char a[] = s.toCharArray();
		if(a.length == 1)
			a[0] ^= 0x36;
		return a;
	}

	// XORs each character with a repeating five-value key
	private static String decodeString(char a[])
	{
		int i = 0;
		for(int l = a.length; i < l; i++)
		{
			char c = a[i];
			// Positions where i % 5 is 4, such as 4, 9 and 14, use this default key.
			int k = 54;
			switch(i % 5)
			{
			case 0:
				k = 28;
				break;

			case 1:
				k = 97;
				break;

			case 2:
				k = 77;
				break;

			case 3:
				k = 100;
				break;
			}
			a[i] = (char)(c ^ k);
		}

		return (new String(a)).intern();
	}

}
