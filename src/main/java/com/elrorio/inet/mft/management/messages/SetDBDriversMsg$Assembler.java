/*
 * Serializes SetDBDriversMsg for message type 20. The whole payload is one String array written
 * and read through XmlObjectAssembler, and no domain name is involved. restore pairs the restored
 * array with the caller's session context and id. getMessageClass caches the class object in the
 * message's static field after the first lookup by encodedName.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDBDriversMsg$Assembler implements ManagerMsgAssembler {

	/**
	 * This assembler needs only one string, the name handed to Class.forName.
	 */
	private static final String encodedName = xorDecode(xorChars(""));

	public int getMessageType() {
		return 20;
	}

	public Class getMessageClass() {
		// Looks the class up by name only while the shared cache is null, then returns the cached
		// value.
		return SetDBDriversMsg.class$com$elrorio$inet$mft$management$messages$SetDBDriversMsg == null ? (SetDBDriversMsg.class$com$elrorio$inet$mft$management$messages$SetDBDriversMsg = SetDBDriversMsg.class$(encodedName)) : SetDBDriversMsg.class$com$elrorio$inet$mft$management$messages$SetDBDriversMsg;
	}

	public void store(ManagerMsg msg, OutputStream output) throws IOException {
		SetDBDriversMsg m = (SetDBDriversMsg) msg;
		XmlObjectAssembler.store(m.getDrivers(), output);
	}

	public ManagerMsg restore(SessionContext sessionContext, long id, InputStream input) throws IOException {
		// The restored object must be a String array, or this cast throws ClassCastException.
		String drivers[] = (String[]) (String[]) XmlObjectAssembler.restore(input);
		return new SetDBDriversMsg(sessionContext, id, drivers);
	}

	/**
	 * A one-character array is XORed with the fixed key; any other length is returned unchanged.
	 */
	private static char[] xorChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 95;
		}
		return chars;
	}

	/**
	 * XORs in place with five keys rotating on index mod 5 and returns the interned string.
	 */
	private static String xorDecode(char chars[]) {
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 98 : (i % 5 == 1 ? 63 : (i % 5 == 2 ? 59 : (i % 5 == 3 ? 89 : 95)))));
		}

		return (new String(chars)).intern();
	}

}
