/*
 * Immutable manager message identifying a monitor within a domain for deletion. Outgoing messages
 * are made by createOutgoing, which fetches an id from a fired GetIdRequest. The assembler
 * supplies the id when it restores a message. getName returns a fixed decoded label.
 * getParametersString formats the id and both names with decoded separators, and accept routes the
 * message to a DeleteMonitorMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteMonitorMsg extends ManagerMsg
{
	private final String domainName;
	private final String monitorName;
	/**
	 * Four labels decoded at class initialization; entry 3 is the name, and entries 1, 0 and 2
	 * prefix the id, domain and monitor in getParametersString.
	 */
	private static final String[] strings = {
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars(""))
	};
	
	public DeleteMonitorMsg(SessionContext context, long id, String domainName, String monitorName)
	{
		super(context, id);
		// Both names go through Assert.notNull before being assigned to the final fields.
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(monitorName);
		this.monitorName = monitorName;
	}
	
	public static DeleteMonitorMsg createOutgoing(SessionContext context, String domainName, String monitorName)
	{
		// The id is taken from the GetIdRequest's result, so the caller cannot choose it for an
		// outgoing message.
		return new DeleteMonitorMsg(context, new GetIdRequest(context).fire().getId(), domainName, monitorName);
	}
	
	public String getDomainName()
	{
		return domainName;
	}
	
	public String getMonitorName()
	{
		return monitorName;
	}
	
	public String getName()
	{
		return strings[3];
	}
	
	public String getParametersString()
	{
		// Builds label 1, id, label 0, domain, label 2, monitor; note the label indexes are not in
		// ascending order.
		return new StringBuffer().append(strings[1]).append(id).append(strings[0]).append(domainName).append(strings[2]).append(monitorName).toString();
	}
	
	/**
	 * Casts to DeleteMonitorMsg$Handler; a handler of any other type causes ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((DeleteMonitorMsg$Handler)handler).handle(this);
	}
	// Undoes the extra XOR applied to single-character literals
	private static char[] toChars(String s)
	{
		char[] a = s.toCharArray();
		if(a.length == 1)
			a[0] ^= 109;
		return a;
	}
	// XORs each character with a repeating five-value key
	private static String decodeString(char[] a)
	{
		for(int i = 0, l = a.length; i < l; i++)
		{
			char c = a[i];
			// Used only when i % 5 is 4, since every other remainder has its own case.
			int k = 109;
			switch(i % 5)
			{
				case 0:
					k = 68;
					break;

				case 1:
					k = 22;
					break;

				case 2:
					k = 64;
					break;

				case 3:
					k = 22;
					break;
			}
			a[i] = (char)(c ^ k);
		}

		return (new String(a)).intern();
	}

}
