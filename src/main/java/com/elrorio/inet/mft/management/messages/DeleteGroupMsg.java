/*
 * Immutable manager message naming a group inside a domain to delete. createOutgoing fires a
 * GetIdRequest to obtain a fresh id before construction. The assembler builds instances from an id
 * its caller passes in. getName returns a fixed decoded label. getParametersString renders the id
 * and both names between decoded labels, and accept dispatches the message to a
 * DeleteGroupMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteGroupMsg extends ManagerMsg
{
	private final String domainName;
	private final String groupName;
	/**
	 * Four labels decoded at class load; getName uses entry 3, and getParametersString interleaves
	 * the other three with the fields.
	 */
	private static final String[] strings = {
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars(""))
	};
	
	public DeleteGroupMsg(SessionContext context, long id, String domainName, String groupName)
	{
		super(context, id);
		// Each name is passed to Assert.notNull before it is stored in its final field.
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(groupName);
		this.groupName = groupName;
	}
	
	public static DeleteGroupMsg createOutgoing(SessionContext context, String domainName, String groupName)
	{
		// The id comes from the fired GetIdRequest, not from the caller, so every outgoing message
		// takes whatever id that request returns.
		return new DeleteGroupMsg(context, new GetIdRequest(context).fire().getId(), domainName, groupName);
	}
	
	public String getDomainName()
	{
		return domainName;
	}
	
	public String getGroupName()
	{
		return groupName;
	}
	
	public String getName()
	{
		return strings[3];
	}
	
	public String getParametersString()
	{
		// Output order is label 0, id, label 2, domain, label 1, group; append renders the long id
		// in decimal.
		return new StringBuffer().append(strings[0]).append(id).append(strings[2]).append(domainName).append(strings[1]).append(groupName).toString();
	}
	
	/**
	 * Casts to DeleteGroupMsg$Handler, so passing any other handler type raises
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((DeleteGroupMsg$Handler)handler).handle(this);
	}
	// Undoes the extra XOR applied to single-character literals
	private static char[] toChars(String s)
	{
		char[] a = s.toCharArray();
		if(a.length == 1)
			a[0] ^= 72;
		return a;
	}
	// XORs each character with a repeating five-value key
	private static String decodeString(char[] a)
	{
		for(int i = 0, l = a.length; i < l; i++)
		{
			char c = a[i];
			// The default key applies only when i % 5 is 4, for example at index 4 or 9.
			int k = 72;
			switch(i % 5)
			{
				case 0:
					k = 97;
					break;

				case 1:
					k = 21;
					break;

				case 2:
					k = 20;
					break;

				case 3:
					k = 9;
					break;
			}
			a[i] = (char)(c ^ k);
		}

		return (new String(a)).intern();
	}

}
