package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PasswordMsgAssembler implements ManagerMsgAssembler {

	// lazily resolved message class
	static Class passwordMsgClass;

	private static final String[] names = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars("")),
	};

	public int getMessageType() {
		return 2;
	}

	public Class getMessageClass() {
		if (passwordMsgClass == null) {
			passwordMsgClass = loadClass(names[1]);
		}
		return passwordMsgClass;
	}

	public void store(ManagerMsg message, OutputStream os) throws IOException {
		PasswordMsg msg = (PasswordMsg) message;
		ByteBlock.writeString(msg.getPassword(), names[0], os);
	}

	public ManagerMsg restore(SessionContext session, long id, InputStream is) throws IOException {
		String password = ByteBlock.readString(is, names[0]);
		return new PasswordMsg(session, id, password);
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toKeyedChars(String string) {
		char[] tx = string.toCharArray();
		if (tx.length == 1) {
			tx[0] = (char) (tx[0] ^ '?');
		}
		return tx;
	}

	private static String decodeString(char[] string) {
		int size = string.length;
		char[] ca = string;
		for (int tx = 0; size > tx; ++tx) {
			ca[tx] = (char) (ca[tx] ^ "\u0007`$`?".charAt(tx % 5));
		}
		return new String(ca).intern();
	}

}
