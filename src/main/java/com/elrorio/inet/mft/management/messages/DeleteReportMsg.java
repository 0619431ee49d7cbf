/*
 * Immutable manager message naming a report in a domain to be deleted. createOutgoing fires a
 * GetIdRequest for a new id and then constructs the message. The assembler constructs instances
 * directly with an id it is given. getName returns decoded label 0. getParametersString joins the
 * id and both names with decoded labels, and accept delivers the message to a
 * DeleteReportMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteReportMsg extends ManagerMsg
{
	private final String domainName;
	private final String reportName;
	/**
	 * Four labels decoded when the class loads; entry 0 is the name, and entries 3, 2 and 1 prefix
	 * id, domain and report.
	 */
	private static final String[] strings = {
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars("")),
		decodeString(toChars(""))
	};
	
	public DeleteReportMsg(SessionContext context, long id, String domainName, String reportName)
	{
		super(context, id);
		// Each name is checked by Assert.notNull before it is stored.
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(reportName);
		this.reportName = reportName;
	}
	
	public static DeleteReportMsg createOutgoing(SessionContext context, String domainName, String reportName)
	{
		// The id always comes from the fired GetIdRequest, never from the caller.
		return new DeleteReportMsg(context, new GetIdRequest(context).fire().getId(), domainName, reportName);
	}
	
	public String getDomainName()
	{
		return domainName;
	}
	
	public String getReportName()
	{
		return reportName;
	}
	
	public String getName()
	{
		return strings[0];
	}
	
	public String getParametersString()
	{
		// Sequence is label 3, id, label 2, domain, label 1, report, so the labels run in
		// descending index order.
		return new StringBuffer().append(strings[3]).append(id).append(strings[2]).append(domainName).append(strings[1]).append(reportName).toString();
	}
	
	/**
	 * Casts to DeleteReportMsg$Handler, so any other handler type raises ClassCastException.
	 */
	protected void accept(EventHandler handler)
	{
		((DeleteReportMsg$Handler)handler).handle(this);
	}
	// Undoes the extra XOR applied to single-character literals
	private static char[] toChars(String s)
	{
		char[] a = s.toCharArray();
		if(a.length == 1)
			a[0] ^= 95;
		return a;
	}
	// XORs each character with a repeating five-value key
	private static String decodeString(char[] a)
	{
		for(int i = 0, l = a.length; i < l; i++)
		{
			char c = a[i];
			// Only index positions with i % 5 equal to 4 keep this default.
			int k = 95;
			switch(i % 5)
			{
				case 0:
					k = 50;
					break;

				case 1:
					k = 59;
					break;

				case 2:
					k = 76;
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
