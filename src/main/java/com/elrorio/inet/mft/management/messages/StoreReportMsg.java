/*
 * Message pairing a Report with the name of the domain it belongs to. createOutgoing first obtains
 * a fresh id from the session through GetIdRequest and then calls the constructor. The assembler
 * instead calls the constructor directly with an id read from the stream. Both paths reject a null
 * domain name or report, and accept dispatches the message to a StoreReportMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Message carrying a report to be stored under a domain name.
 */
public class StoreReportMsg extends ManagerMsg {
	private final String domainName;
	private final Report report;

	/**
	 * Filled lazily by StoreReportMsg$Assembler.getMessageClass and shared with it through package
	 * access.
	 */
	static Class storeReportMsgClass;

	private static final String[] strings = new String[]
			{
					decrypt(toPaddedChars("")),
					decrypt(toPaddedChars(""))
			};

	public static StoreReportMsg createOutgoing(SessionContext sessionContext, String domainName, Report report) {
		GetIdRequest getId = new GetIdRequest(sessionContext);

		// fire() runs the id request on the session before the message exists, so every outgoing
		// message carries the id the session issued.
		return new StoreReportMsg(sessionContext, getId.fire().getId(), domainName, report);
	}

	public StoreReportMsg(SessionContext sessionContext, long id, String domainName, Report report) {
		super(sessionContext, id);

		Assert.notNull(domainName);
		this.domainName = domainName;

		Assert.notNull(report);
		this.report = report;
	}

	public String getDomainName() {
		return domainName;
	}

	public Report getReport() {
		return report;
	}

	/* -------------------- ManagerMsg implementation -------------------- */
	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		// Appends the decimal id to strings[1], so id 42 yields strings[1] followed by "42".
		return new StringBuffer().append(strings[1]).append(id).toString();
	}

	/**
	 * If the handler does not implement StoreReportMsg$Handler, the cast throws
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((StoreReportMsg$Handler) handler).handle(this);
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an Error and keeps the original exception as
			// its cause, so callers need no catch clause.
			throw (java.lang.NoClassDefFoundError) new java.lang.NoClassDefFoundError().initCause(e);
		}
	}

	// XOR-decodes an obfuscated string
	private static String decrypt(char[] data) {
		for (int i = 0, n = data.length; i < n; i++) {
			int xor;

			// Index modulo 5 selects the key: 0x2a, 0x7F, 0x17, 0x5A, 0x3A, after which the cycle
			// repeats.
			switch (i % 5) {
				case 0:
					xor = 0x2a;
					break;
				case 1:
					xor = 0x7F;
					break;
				case 2:
					xor = 0x17;
					break;
				case 3:
					xor = 0x5A;
					break;
				case 4:
					xor = 0x3A;
					break;
				default:
					throw new IllegalStateException("Never get here");
			}

			data[i] ^= xor;
		}

		return new String(data).intern();
	}

	private static char[] toPaddedChars(String s) {
		final char[] arr = s.toCharArray();


		// A one-character array is XORed here with 0x3A and then with 0x2a in decrypt. Empty and
		// longer arrays pass through unchanged.
		if (arr.length == 1) {
			arr[0] ^= 0x3A;
		}


		return arr;
	}
}
