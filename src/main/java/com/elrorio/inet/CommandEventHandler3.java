/*
 * Handles transfer commands during authentication, sending a banner for each command first.
 * Credential commands go to handleRequest; any other kind gets the reply list. A credential that
 * carries a password is answered with the same replies. One without a password fires a ValueEvent2
 * and checks keys through loadKeys. It then either completes authentication or sends the denied
 * reply with code 11.
 */
package com.elrorio.inet;

public class CommandEventHandler3 extends AuthHandlerBase {

	public CommandEventHandler3(String str) {
		super(str);
	}

	public void onTransfer( BinaryParamCommand command) {
		SessionContext session = command.getSession();
		sendBanner(session);
		if (command instanceof CredentialCommand) {
			handleRequest((CredentialCommand) command);
		} else {
			sendList(session, replies, false);
		}
		// Reached on both branches, so a credential command is marked handled here as well as in
		// handleRequest's finally block.
		command.setHandled();
	}

	private void handleRequest(CredentialCommand auth) {
		SessionContext session = auth.getSession();
		String path = auth.getFirstString();
		String user = auth.getUser();
		try {
			if (auth.getPassword() != null) {
				notifyAndSend(session, path, replies);
			} else {
				ValueEvent2 fire = new ValueEvent2(session, path, user);
				fire.dispatch();
				// The null argument is passed as the fourth loadKeys parameter; only a true result
				// leads to completeAuthentication with the second string.
				boolean authorized = loadKeys(session, path, user, null);
				if (authorized) {
					completeAuthentication(session, path, auth.getSecondString());
				} else {
					sendMessage(session, 11, deniedReply);
				}
			}
		} catch (Exception x) {
			// Any exception from dispatch, key loading or completion ends in the same reply as the
			// password case, and the finally block still marks the command handled.
			notifyAndSend(session, path, replies);
		} finally {
			auth.setHandled();
		}
	}

	// constants
	private static final String deniedReply = decodeString(decodeChars(""));

	private static final String[] replies = {
		decodeString(decodeChars(""))
	};
				
	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x52;
		}
		return chars;
	}
				
	private static String decodeString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			int mask;
			switch (i % 5) {
				case 0: mask = 0x21;
					break;
				case 1: mask = 0x57;
					break;
				case 2: mask = 0x59;
					break;
				case 3: mask = 0x63;
					break;
				default: mask = 0x52;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
				
}
