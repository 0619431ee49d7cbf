package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.SessionContext;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkMsgAssembler implements ManagerMsgAssembler {

	// lazily resolved message class
	static Class okMsgClass;

	private static final String[] names = {
		decodeString(toKeyedChars("")),
		decodeString(toKeyedChars(""))
	};

	public int getMessageType() {
		return 3;
	}

	public Class getMessageClass() {
		if (okMsgClass == null) {
			okMsgClass = loadClass(names[0]);
		}
		return okMsgClass;
	}

	public void store(ManagerMsg message, OutputStream os) throws IOException {
		Assert.areEqual(getMessageClass(), message.getClass(), names[1]);
	}

	public ManagerMsg restore(SessionContext session, long id, InputStream is) throws IOException {
		return new OkMsg(session, id);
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
			tx[0] = (char) (tx[0] ^ ',');
		}
		return tx;
	}

	private static String decodeString(char[] string) {
		int size = string.length;
		char[] ca = string;
		for (int tx = 0; size > tx; ++tx) {
			ca[tx] = (char) (ca[tx] ^ "\u0017#\u00078,".charAt(tx % 5));
		}
		return new String(ca).intern();
	}

}
