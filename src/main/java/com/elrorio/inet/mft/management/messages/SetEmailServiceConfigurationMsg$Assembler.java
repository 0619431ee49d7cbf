/*
 * Serialises SetEmailServiceConfigurationMsg under message type 25 as two XML-encoded objects in
 * sequence. store passes the email service configuration and then the Properties to
 * XmlObjectAssembler. restore reads them back in the same order, casts each to its expected type
 * and builds the message from the session context and id it is given. getMessageClass loads the
 * message class by the single decoded name on first use and caches it in the message's static
 * field.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SetEmailServiceConfigurationMsg$Assembler implements ManagerMsgAssembler {
	/**
	 * A single string is decoded once at class load and serves only as the class name for
	 * loadClass.
	 */
	private static final String encodedString = unmaskToString(toMaskedChars(""));

	public int getMessageType() {
		return 25;
	}

	public Class getMessageClass() {
		// The cached Class lives in SetEmailServiceConfigurationMsg.messageClass, so the first
		// call loads it and later calls reuse it.
		return SetEmailServiceConfigurationMsg.messageClass == null ? (SetEmailServiceConfigurationMsg.messageClass = SetEmailServiceConfigurationMsg.loadClass(encodedString)) : SetEmailServiceConfigurationMsg.messageClass;
	}

	public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
		SetEmailServiceConfigurationMsg setEmailServiceConfigurationMsg = (SetEmailServiceConfigurationMsg)managerMsg;
		XmlObjectAssembler.store(setEmailServiceConfigurationMsg.getConfiguration(), outputStream);
		// The Properties must follow the configuration, because restore expects the objects in
		// exactly this order.
		XmlObjectAssembler.store(setEmailServiceConfigurationMsg.getProperties(), outputStream);
	}

	public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
		// A stream holding a different object type in this slot fails here with
		// ClassCastException.
		EmailServiceConfiguration emailServiceConfiguration = (EmailServiceConfiguration)XmlObjectAssembler.restore(inputStream);
		Properties properties = (Properties)XmlObjectAssembler.restore(inputStream);
		return new SetEmailServiceConfigurationMsg(sessionContext, id, emailServiceConfiguration, properties);
	}

	// Applies the single-character mask before unmasking
	private static char[] toMaskedChars(String string) {
		char[] chars = string.toCharArray();
		// Only a one-character input gets this XOR; other lengths go straight to unmaskToString,
		// which edits the same array.
		if (chars.length == 1) {
			chars[0] ^= 0x5b;
		}
		return chars;
	}

	// XORs each character with a repeating five-value key
	private static String unmaskToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int hider;
			// Key choice cycles every five positions, so position 5 reuses the case-0 value; the
			// result is interned.
			switch (i % 5) {
				case 0:
					hider = 125;
					break;
				case 1:
					hider = 40;
					break;
				case 2:
					hider = 21;
					break;
				case 3:
					hider = 11;
					break;
				default:
					hider = 91;
					break;
			}
			chars[i] = (char)(chars[i] ^ hider);
		}
		return new String(chars).intern();
	}
}
