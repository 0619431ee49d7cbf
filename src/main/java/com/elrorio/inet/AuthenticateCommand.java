package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** 
 *
 * The AuthenticateCommand forms and sends an authentication request.
 *
 */
public class AuthenticateCommand extends AbstractSessionTask {
	/**
	 * Name of the prompt class registered on start.
	 */
	private static final String promptName = decodeString(decodeChars(""));
	/**
	 * The message charset encoding.
	 */
	private static final String encoding = decodeString(decodeChars(""));
	/**
	 * The command name sent in the request.
	 */
	public static final String commandName = decodeString(decodeChars(""));

	/**
	 * Constructor. 
	 */
	public AuthenticateCommand() {
	}

	/**
     * Creates a copy of an AuthenticateCommand.
     *
     * @param command the AuthenticateCommand to copy.
     */
    public AuthenticateCommand(AuthenticateCommand command) {
        super(command);
    }

    /**
     * @return a copy of this command.
     */
    public Object clone() {
        return new AuthenticateCommand(this);
    }

    /**
	 * Registers the prompt class for message type 60.
	 */
	protected void onStart() {
	    super.onStart();
		stream.registerMessageType(60, (loaderClass == null ? (loaderClass = loadClass5(promptName)) : loaderClass));
	}

	/**
	 * Executes the command, sending an authentication request to the host.
	 * @throws Exception thrown exception indicating command failure
	 */
	protected void execute() throws Exception {
		Message request = buildMessage();

		stream.send(request);
        checkResponse(readResponse());
	}

	protected void checkResponse(Message message) throws ChainedIOException {
		if (message instanceof LanguagePrompt) {
			String prompt = ((LanguagePrompt) message).getPromt();
			throw new MessageException(prompt);
		}
		super.checkResponse(message);
	}

	/**
	 * Builds an authentication request.
	 * @return a message
	 * @throws IOException thrown if an I/O error occurs
	 */
	private Message buildMessage() throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		BooleanField2.FALSE.write(buffer);
		ByteBlock.writeRawBytes(connection.getPassword().getBytes(encoding), buffer);

		return new AuthRequest(connection.getUsername(), host, commandName, buffer.toByteArray());
	}

	static Class loadClass5(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] decodeChars(String s) {
		char[] cs = s.toCharArray();

		if (cs.length == 1)
			cs[0] ^= 8;

		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; len > i; ++i) {
			cs[i] ^= (i % 5 != 0) ? (i % 5 != 1) ? (i % 5 != 2) ? (i % 5 != 3) ? 8 : 92 : 52 : 88 : 34;
		}

		return (new String(cs)).intern();
	}

	static Class loaderClass;
}
