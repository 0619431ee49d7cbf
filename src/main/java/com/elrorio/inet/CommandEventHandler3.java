package com.elrorio.inet;

public class CommandEventHandler3 extends AbstractCommandHandler {

	public CommandEventHandler3(String str) {
		super(str);
	}

	public void handle( BinaryParamCommand command) {
		SessionContext session = command.getFirst();
		bindClasses(session);
		if (command instanceof CredentialCommand) {
			handleRequest((CredentialCommand) command);
		} else {
			sendReplies(session, replies, false);
		}
		command.setHandled();
	}

	private void handleRequest(CredentialCommand auth) {
		SessionContext session = auth.getFirst();
		String path = auth.getFirstString();
		String user = auth.getUser();
		try {
			if (auth.getPassword() != null) {
				rejectRequest(session, path, replies);
			} else {
				ValueEvent2 fire = new ValueEvent2(session, path, user);
				fire.dispatch();
				boolean authorized = authenticate(session, path, user, null);
				if (authorized) {
					acceptRequest(session, path, auth.getSecondString());
				} else {
					sendReply(session, 11, deniedReply);
				}
			}
		} catch (Exception x) {
			rejectRequest(session, path, replies);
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
