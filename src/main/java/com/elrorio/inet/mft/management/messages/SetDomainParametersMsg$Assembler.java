/*
 * Converts SetDomainParametersMsg objects to and from a byte stream under message type 34. store
 * writes the domain name and then the new description, each through ByteBlock.writeString with the
 * second table entry as its extra argument. restore reads the two strings back in that same order
 * and builds the message from the session context and id it is given. getMessageClass resolves the
 * message class by name on first use and caches it in the message's shared static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDomainParametersMsg$Assembler implements ManagerMsgAssembler {
	/**
	 * Built once in the static initializer; entry 0 is the class name passed to loadClass, entry 1
	 * is the extra argument for every string read and write here.
	 */
	private static final String[] encodedStrings = {unmaskToString(toMaskedChars("")),
			unmaskToString(toMaskedChars(""))};

	public int getMessageType() {
		return 34;
	}

	public Class getMessageClass() {
		// messageClass is a package-private static of SetDomainParametersMsg, so this assembler
		// fills it on the first call and returns the cached Class afterwards; a load failure
		// surfaces unchecked through loadClass.
		return SetDomainParametersMsg.messageClass == null ? (SetDomainParametersMsg.messageClass = SetDomainParametersMsg.loadClass(encodedStrings[0])) : SetDomainParametersMsg.messageClass;
	}

	public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
		SetDomainParametersMsg setDomainParametersMsg = (SetDomainParametersMsg)managerMsg;
		ByteBlock.writeString(setDomainParametersMsg.getDomainName(), encodedStrings[1], outputStream);
		ByteBlock.writeString(setDomainParametersMsg.getNewDescription(), encodedStrings[1], outputStream);
	}

	public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
		String domainName = ByteBlock.readString(inputStream, encodedStrings[1]);
		// Read order must mirror store: reading these in the other order would swap the domain
		// name and the description.
		String newDescription = ByteBlock.readString(inputStream, encodedStrings[1]);
		return new SetDomainParametersMsg(sessionContext, id, domainName, newDescription);
	}

	// Applies the single-character mask before unmasking
	private static char[] toMaskedChars(String string) {
		char[] chars = string.toCharArray();
		// Only a one-character input gets this extra XOR; any other length passes through
		// unchanged. toCharArray gives a fresh array, so the in-place edits never touch the
		// literal.
		if (chars.length == 1) {
			chars[0] ^= 0x56;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String unmaskToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int hider;
			// The key index restarts every five characters, so position 7 uses the case-2 value;
			// the result is interned so equal strings share one instance.
			switch (i % 5) {
				case 0:
					hider = 16;
					break;
				case 1:
					hider = 83;
					break;
				case 2:
					hider = 67;
					break;
				case 3:
					hider = 74;
					break;
				default:
					hider = 86;
					break;
			}
			chars[i] = (char)(chars[i] ^ hider);
		}
		return new String(chars).intern();
	}
}
