/*
 * Serialises SetEventServiceMsg under message type 135 as a domain name string followed by an
 * XML-encoded ServiceDescriptor. store writes the name through ByteBlock.writeString, using the
 * second table entry, and then passes the descriptor to XmlObjectAssembler. restore reads the two
 * values in the same order and builds the message. getMessageClass loads the class named by the
 * first entry on first use and caches it in the message's static field.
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

public class SetEventServiceMsg$Assembler implements ManagerMsgAssembler {
	private static final String[] encodedStrings = {unmaskToString(toMaskedChars("")),
			unmaskToString(toMaskedChars(""))};

	public int getMessageType() {
		return 135;
	}

	public Class getMessageClass() {
		// The cache is SetEventServiceMsg.messageClass, so the first call loads the class and
		// later calls return it directly.
		return SetEventServiceMsg.messageClass == null ? (SetEventServiceMsg.messageClass = SetEventServiceMsg.loadClass(encodedStrings[0])) : SetEventServiceMsg.messageClass;
	}

	public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
		SetEventServiceMsg setEventServiceMsg = (SetEventServiceMsg)managerMsg;
		ByteBlock.writeString(setEventServiceMsg.getDomainName(), encodedStrings[1], outputStream);
		// The descriptor must come after the string, because restore reads the name first and then
		// hands the rest of the stream to XmlObjectAssembler.
		XmlObjectAssembler.store(setEventServiceMsg.getDescriptor(), outputStream);
	}

	public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
		String domainName = ByteBlock.readString(inputStream, encodedStrings[1]);
		// A stream holding a different object type here fails with ClassCastException.
		ServiceDescriptor serviceDescriptor = (ServiceDescriptor)XmlObjectAssembler.restore(inputStream);
		return new SetEventServiceMsg(sessionContext, id, domainName, serviceDescriptor);
	}

	// Applies the single-character mask before unmasking
	private static char[] toMaskedChars(String string) {
		char[] chars = string.toCharArray();
		// Only one-character input gets this XOR; the same array then goes to unmaskToString.
		if (chars.length == 1) {
			chars[0] ^= 0x43;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String unmaskToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int hider;
			// Key index is i % 5, so position 9 uses the default value; the result is interned.
			switch (i % 5) {
				case 0:
					hider = 98;
					break;
				case 1:
					hider = 58;
					break;
				case 2:
					hider = 13;
					break;
				case 3:
					hider = 122;
					break;
				default:
					hider = 67;
					break;
			}
			chars[i] = (char)(chars[i] ^ hider);
		}
		return new String(chars).intern();
	}
}
