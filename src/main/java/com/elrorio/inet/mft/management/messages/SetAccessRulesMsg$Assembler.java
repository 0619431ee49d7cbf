/*
 * Converts SetAccessRulesMsg objects to and from a byte stream for message type 92. store writes
 * the domain name through ByteBlock.writeString and then hands the rule array to
 * XmlObjectAssembler. restore reads the two parts back in that same order and builds a new message
 * from the session context and id supplied by the caller. getMessageClass resolves the message
 * class by name once and caches it in a static field of SetAccessRulesMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAccessRulesMsg$Assembler implements ManagerMsgAssembler {

	/**
	 * Computed once at class load. Index 0 is passed with every string read and write, and index 1
	 * is the name handed to Class.forName.
	 */
	private static final String[] encodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

	public int getMessageType() {
		return 92;
	}

	public Class getMessageClass() {
		// Lazy cache: while the shared static field is null, class$ resolves the class and stores
		// it, and later calls return the stored value.
		return SetAccessRulesMsg.class$com$elrorio$inet$mft$management$messages$SetAccessRulesMsg == null ? (SetAccessRulesMsg.class$com$elrorio$inet$mft$management$messages$SetAccessRulesMsg = SetAccessRulesMsg.class$(encodedStrings[1])) : SetAccessRulesMsg.class$com$elrorio$inet$mft$management$messages$SetAccessRulesMsg;
	}

	public void store(ManagerMsg msg, OutputStream output) throws IOException {
		SetAccessRulesMsg m = (SetAccessRulesMsg) msg;
		ByteBlock.writeString(m.getDomainName(), encodedStrings[0], output);
		XmlObjectAssembler.store(m.getRules(), output);
	}

	public ManagerMsg restore(SessionContext sessionContext, long id, InputStream input) throws IOException {
		String domainName = ByteBlock.readString(input, encodedStrings[0]);
		// The rules must be read after the domain name because store writes them in that order; a
		// stream holding anything other than an IPAccessRule array fails this cast.
		IPAccessRule rules[] = (IPAccessRule[]) (IPAccessRule[]) XmlObjectAssembler.restore(input);
		return new SetAccessRulesMsg(sessionContext, id, domainName, rules);
	}

	/**
	 * Only a one-character array is XORed with the fixed key; arrays of any other length come back
	 * unchanged for xorDecode to work on in place.
	 */
	private static char[] xorChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 70;
		}
		return chars;
	}

	/**
	 * Each char is XORed with one of five keys chosen by index mod 5, so positions 0, 5 and 10
	 * share a key; interning lets equal results share one instance.
	 */
	private static String xorDecode(char chars[]) {
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 12 : (i % 5 == 1 ? 3 : (i % 5 == 2 ? 57 : (i % 5 == 3 ? 11 : 70)))));
		}

		return (new String(chars)).intern();
	}

}
