/*
 * Serialises SetFailoverServiceConfigurationMsg under message type 28 as a single XML-encoded
 * FailoverServiceConfiguration. store passes the configuration to XmlObjectAssembler, and restore
 * reads one object back, casts it and builds the message from the given session context and id.
 * getMessageClass loads the message class by the single decoded name on first use and caches it in
 * the message's static field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetFailoverServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
	/**
	 * Decoded once at class load and used only as the class name passed to loadClass.
	 */
	private static final String encodedString = unmaskToString(toMaskedChars(""));

	public int getMessageType() {
		return 28;
	}

	public Class getMessageClass() {
		// The cache is SetFailoverServiceConfigurationMsg.messageClass: the first call loads the
		// class and later calls reuse it.
		return SetFailoverServiceConfigurationMsg.messageClass == null ? (SetFailoverServiceConfigurationMsg.messageClass = SetFailoverServiceConfigurationMsg.loadClass(encodedString)) : SetFailoverServiceConfigurationMsg.messageClass;
	}

	public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
		SetFailoverServiceConfigurationMsg setFailoverServiceConfigurationMsg = (SetFailoverServiceConfigurationMsg)managerMsg;
		XmlObjectAssembler.store(setFailoverServiceConfigurationMsg.getConfiguration(), outputStream);
	}

	public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
		// Any other object type in the stream fails here with ClassCastException.
		FailoverServiceConfiguration failoverServiceConfiguration = (FailoverServiceConfiguration)XmlObjectAssembler.restore(inputStream);
		return new SetFailoverServiceConfigurationMsg(sessionContext, id, failoverServiceConfiguration);
	}

	// Applies the single-character mask before unmasking
	private static char[] toMaskedChars(String string) {
		char[] chars = string.toCharArray();
		// Only a one-character input is XORed here; other lengths pass to unmaskToString, which
		// rewrites the same array.
		if (chars.length == 1) {
			chars[0] ^= 0x2a;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String unmaskToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int hider;
			// Keys cycle with i % 5, so position 10 uses the case-0 value again; the result is
			// interned.
			switch (i % 5) {
				case 0:
					hider = 70;
					break;
				case 1:
					hider = 39;
					break;
				case 2:
					hider = 37;
					break;
				case 3:
					hider = 78;
					break;
				default:
					hider = 42;
					break;
			}
			chars[i] = (char)(chars[i] ^ hider);
		}
		return new String(chars).intern();
	}
}
