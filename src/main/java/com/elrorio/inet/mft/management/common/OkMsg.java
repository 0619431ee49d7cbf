package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.event.EventHandler;

public class OkMsg extends ManagerMsg {

	private static final String[] labels = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
	};

	public OkMsg(SessionContext session, long id) {
		super(session, id);
	}

	public String getName() {
		return labels[0];
	}

	public String getParametersString() {
		return new StringBuffer().append(labels[1]).append(id).toString();
	}

	protected void accept(EventHandler eventHandler) {
		((OkMsg$Handler) eventHandler).handle(this);
	}

	private static char[] toKeyedChars(String string) {
		char[] tx = string.toCharArray();
		if (tx.length == 1) {
			tx[0] = (char) (tx[0] ^ 'a');
		}
		return tx;
	}

	private static String decodeString(char[] string) {
		int size = string.length;
		char[] ca = string;
		for (int tx = 0; size > tx; ++tx) {
			ca[tx] = (char) (ca[tx] ^ "IYp\u0007a".charAt(tx % 5));
		}
		return new String(ca).intern();
	}

}
