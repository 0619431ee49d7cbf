/*
 * Serializes SetDatastoreServiceMsg for message type 132: the domain name goes through ByteBlock
 * and then the ServiceDescriptor through XmlObjectAssembler. restore reads them back in the same
 * order and builds the message from the caller's session context and id. The message class is
 * resolved by name on the first getMessageClass call and cached in SetDatastoreServiceMsg's static
 * field. As in SetAccessRulesMsg$Assembler, index 0 goes to the string calls and index 1 to
 * Class.forName.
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

public class SetDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {

	/**
	 * Index 0 accompanies the domain name on every write and read, and index 1 is the name passed
	 * to class$.
	 */
	private static final String[] encodedStrings = {xorDecode(xorChars("")), xorDecode(xorChars(""))};

	public int getMessageType() {
		return 132;
	}

	public Class getMessageClass() {
		// Calls class$ only while the shared field is still null and returns the cached Class
		// afterwards.
		return SetDatastoreServiceMsg.class$com$elrorio$inet$mft$management$messages$SetDatastoreServiceMsg == null ? (SetDatastoreServiceMsg.class$com$elrorio$inet$mft$management$messages$SetDatastoreServiceMsg = SetDatastoreServiceMsg.class$(encodedStrings[1])) : SetDatastoreServiceMsg.class$com$elrorio$inet$mft$management$messages$SetDatastoreServiceMsg;
	}

	public void store(ManagerMsg msg, OutputStream output) throws IOException {
		SetDatastoreServiceMsg m = (SetDatastoreServiceMsg) msg;
		ByteBlock.writeString(m.getDomainName(), encodedStrings[0], output);
		// The descriptor is written after the domain name, and restore reads them in that order.
		XmlObjectAssembler.store(m.getDescriptor(), output);
	}

	public ManagerMsg restore(SessionContext sessionContext, long id, InputStream input) throws IOException {
		String domainName = ByteBlock.readString(input, encodedStrings[0]);
		// If the XML part does not restore to a ServiceDescriptor, this cast throws
		// ClassCastException.
		ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(input);
		return new SetDatastoreServiceMsg(sessionContext, id, domainName, descriptor);
	}

	/**
	 * The fixed key is applied only when the array holds exactly one char.
	 */
	private static char[] xorChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 55;
		}
		return chars;
	}

	/**
	 * XORs each position in place with a key chosen by index mod 5, then interns the string.
	 */
	private static String xorDecode(char chars[]) {
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 96 : (i % 5 == 1 ? 5 : (i % 5 == 2 ? 55 : (i % 5 == 3 ? 102 : 55)))));
		}

		return (new String(chars)).intern();
	}

}
