/*
 * Writes and reads the report-deletion message for the manager protocol. store emits the domain
 * name and then the report name. restore consumes them in the same order and returns a
 * DeleteReportMsg built with the given context and id. Type code 103 and the DeleteReportMsg class
 * identify this assembler. Every ByteBlock call receives the same decoded table entry, keeping the
 * write and read formats consistent.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteReportMsg$Assembler
	implements ManagerMsgAssembler
{

	/**
	 * Both entries are decoded once, at class initialization, through toChars and decodeString.
	 */
	private static final String strings[] = {
		decodeString(toChars("")), decodeString(toChars(""))
	};

	public int getMessageType()
	{
		return 103;
	}

	public Class getMessageClass()
	{
		return DeleteReportMsg.class;
	}

	public void store(ManagerMsg msg, OutputStream out)
		throws IOException
	{
		// Throws ClassCastException if the message is not a DeleteReportMsg.
		DeleteReportMsg deleteMsg = (DeleteReportMsg)msg;
		ByteBlock.writeString(deleteMsg.getDomainName(), strings[1], out);
		ByteBlock.writeString(deleteMsg.getReportName(), strings[1], out);
	}

	public ManagerMsg restore(SessionContext context, long id, InputStream in)
		throws IOException
	{
		// Must match store's order, domain then report, or the restored message would carry
		// swapped names.
		String domainName = ByteBlock.readString(in, strings[1]);
		String reportName = ByteBlock.readString(in, strings[1]);
		return new DeleteReportMsg(context, id, domainName, reportName);
	}

	// Undoes the extra XOR applied to single-character literals
	private static char[] toChars(String s)
	{
		char a[] = s.toCharArray();
		if(a.length == 1)
			a[0] ^= 0x39;
		return a;
	}

	// XORs each character with a repeating five-value key
	private static String decodeString(char a[])
	{
		int i = 0;
		for(int l = a.length; i < l; i++)
		{
			char c = a[i];
			// Kept only for positions where i % 5 is 4, for instance 4 and 9.
			int k = 57;
			switch(i % 5)
			{
			case 0:
				k = 76;
				break;

			case 1:
				k = 81;
				break;

			case 2:
				k = 85;
				break;

			case 3:
				k = 57;
				break;
			}
			a[i] = (char)(c ^ k);
		}

		return (new String(a)).intern();
	}

}
