/*
 * Immutable manager message naming a resource within a domain for deletion. createOutgoing obtains
 * a new id by firing a GetIdRequest and then calls the constructor. The assembler passes in an id
 * directly when rebuilding a message. getName returns decoded label 0. getParametersString
 * interleaves the id and both names with decoded labels, and accept hands the message to a
 * DeleteResourceMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteResourceMsg extends ManagerMsg
{
	private final String domainName;
	private final String resourceName;
	/**
	 * Four labels decoded at class load; entry 0 serves as the name, and entries 2, 3 and 1 prefix
	 * id, domain and resource.
	 */
	private static final String[] strings = {
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars(""))
	};
	
	public DeleteResourceMsg(SessionContext context, long id, String domainName, String resourceName)
	{
		super(context, id);
		// Both names pass through Assert.notNull before assignment to the final fields.
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(resourceName);
		this.resourceName = resourceName;
	}
	
	public static DeleteResourceMsg createOutgoing(SessionContext context, String domainName, String resourceName)
	{
		// The id is read from the GetIdRequest after it fires, so callers of createOutgoing never
		// supply one.
		return new DeleteResourceMsg(context, new GetIdRequest(context).fire().getId(), domainName, resourceName);
	}
	
	public String getDomainName()
	{
		return domainName;
	}
	
	public String getResourceName()
	{
		return resourceName;
	}
	
	public String getName()
	{
		return strings[0];
	}
	
	public String getParametersString()
	{
		// Order is label 2, id, label 3, domain, label 1, resource; the long id is appended in
		// decimal.
		return new StringBuffer().append(strings[2]).append(id).append(strings[3]).append(domainName).append(strings[1]).append(resourceName).toString();
	}
	
	/**
	 * Casts to DeleteResourceMsg$Handler; any other handler type triggers ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((DeleteResourceMsg$Handler)handler).handle(this);
	}
	// Undoes the extra XOR applied to single-character literals
	private static char[] toChars(String s)
	{
		char[] a = s.toCharArray();
		if(a.length == 1)
			a[0] ^= 14;
		return a;
	}
	// XORs each character with a repeating five-value key
	private static String decodeString(char[] a)
	{
		for(int i = 0, l = a.length; i < l; i++)
		{
			char c = a[i];
			// This default applies only where i % 5 is 4, for example at index 4 or 9.
			int k = 14;
			switch(i % 5)
			{
				case 0:
					k = 76;
					break;

				case 1:
					k = 52;
					break;

				case 2:
					k = 28;
					break;

				case 3:
					k = 70;
					break;
			}
			a[i] = (char)(c ^ k);
		}

		return (new String(a)).intern();
	}

}
