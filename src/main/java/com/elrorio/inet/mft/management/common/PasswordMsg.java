package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class PasswordMsg extends ManagerMsg {

	private final String password;

	private static final String[] labels = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	public static PasswordMsg createOutgoing(SessionContext session, String password) {
		return new PasswordMsg(session, new GetIdRequest(session).fire().getId(), password);
	}

	public PasswordMsg(SessionContext session, long id, String password) {
		super(session, id);
		Assert.notNull(password);
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public String getName() {
		return labels[2];
	}

	public String getParametersString() {
		StringBuffer sb = new StringBuffer();
		sb.append(labels[0]);
		sb.append(id);
		sb.append(labels[1]);
		return sb.toString();
	}

	protected void accept(EventHandler eventHandler) {
		// ignored
	}

	private static char[] toKeyedChars(String string) {
		char[] tx = string.toCharArray();
		if (tx.length == 1) {
			tx[0] = (char) (tx[0] ^ '\u0006');
		}
		return tx;
	}

	private static String decodeString(char[] string) {
		int size = string.length;
		char[] ca = string;
		for (int tx = 0; size > tx; ++tx) {
			ca[tx] = (char) (ca[tx] ^ "?\u000B(@\u0006".charAt(tx % 5));
		}
		return new String(ca).intern();
	}

}
