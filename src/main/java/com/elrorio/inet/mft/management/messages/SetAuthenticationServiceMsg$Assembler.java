/*
 * Serializes SetAuthenticationServiceMsg for message type 131: a domain name through ByteBlock
 * followed by a ServiceDescriptor through XmlObjectAssembler. restore reads both back in that same
 * order and rebuilds the message with the caller's session context and id. The message class is
 * looked up by name on the first getMessageClass call and cached in the message's static field.
 * Unlike SetAccessRulesMsg$Assembler, this class passes index 0 to Class.forName and index 1 to
 * the string calls.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

	/**
	 * Index 0 is the name passed to Class.forName, and index 1 accompanies the domain name on both
	 * the write and the read.
	 */
	private static final String[] encodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

	public int getMessageType() {
		return 131;
	}

	public Class getMessageClass() {
		// Resolves through class$ only while the cached field is null; later calls return the
		// cached Class.
		return SetAuthenticationServiceMsg.class$com$elrorio$inet$mft$management$messages$SetAuthenticationServiceMsg == null ? (SetAuthenticationServiceMsg.class$com$elrorio$inet$mft$management$messages$SetAuthenticationServiceMsg = SetAuthenticationServiceMsg.class$(encodedStrings[0])) : SetAuthenticationServiceMsg.class$com$elrorio$inet$mft$management$messages$SetAuthenticationServiceMsg;
	}

	public void store(ManagerMsg msg, OutputStream output) throws IOException {
		SetAuthenticationServiceMsg m = (SetAuthenticationServiceMsg) msg;
		ByteBlock.writeString(m.getDomainName(), encodedStrings[1], output);
		// The descriptor follows the domain name on the stream, and restore depends on this order.
		XmlObjectAssembler.store(m.getDescriptor(), output);
	}

	public ManagerMsg restore(SessionContext sessionContext, long id, InputStream input) throws IOException {
		String domainName = ByteBlock.readString(input, encodedStrings[1]);
		// The cast fails with ClassCastException if the XML part restores to something other than
		// a ServiceDescriptor.
		ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(input);
		return new SetAuthenticationServiceMsg(sessionContext, id, domainName, descriptor);
	}

	/**
	 * Applies the single-char key only to one-character input; longer or empty input is returned
	 * as its own char array.
	 */
	private static char[] xorChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 116;
		}
		return chars;
	}

	/**
	 * Mutates the array in place with a five-key cycle selected by index mod 5, and returns an
	 * interned string.
	 */
	private static String xorDecode(char chars[]) {
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 51 : (i % 5 == 1 ? 102 : (i % 5 == 2 ? 99 : (i % 5 == 3 ? 99 : 116)))));
		}

		return (new String(chars)).intern();
	}

}
