/*
 * Runs one request exchange on a session stream. onStart registers message type 60 against a class
 * resolved by name. execute then sends the request from buildRequest and loops reading responses.
 * Each PromptRequest is answered by the subclass's handleRequest and sent back, while any other
 * response goes to checkResponse and ends the loop. After a prompt round, the loop also ends once
 * canceled stops reporting false.
 */
package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base class for request commands that answer prompt requests
 * until a final response arrives.
 *
 */
public abstract class AbstractRequestCommand extends AbstractSessionTask {
    protected static final String tag = decrypt(toXorChars(""));
    public static final String headerTag = decrypt(toXorChars(""));
    /**
     * Filled on first use by onStart through loadClass and reused afterwards.
     */
    static Class cachedClass;
    private static final String[] strings = {decrypt(toXorChars(""))                          , decrypt(toXorChars(""))};

    protected AbstractRequestCommand() {
        super();
    }

    protected AbstractRequestCommand(AbstractRequestCommand copy) {
        super(copy);
    }

    protected void onStart() {
        super.onStart();
        // This runs during start, ahead of execute, so the type is registered before any response
        // is read.
        this.stream.registerMessageType(60
                      , cachedClass == null ? (cachedClass = loadClass(strings[1])) : cachedClass);
    }

    protected void execute() throws Exception {
        Message request = buildRequest();
        stream.send(request);

        for (; ; ) {
            Message response = readResponse();
            if (response instanceof PromptRequest) {
                Message challengeResponse = handleRequest((PromptRequest) response);
                stream.send(challengeResponse);
            } else {
                checkResponse(response);
                break;
            }
            // Cancellation is checked only after a challenge reply is sent, so a prompt round is
            // never cut short; a final non-prompt response always leaves through the break above.
            if (!canceled.isFalse()) {
                break;
            }
        }
    }

    protected abstract Message handleRequest(PromptRequest request) throws IOException;

    /**
     * Packs two strings into the payload, each as an int length followed by default-charset bytes
     * (ByteBlock.writeString), and wraps the payload with the user name, host and headerTag.
     */
    protected Message buildRequest() throws IOException {
        ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
        ByteBlock.writeString("", memoryStream);
        ByteBlock.writeString("", memoryStream);
        return new AuthRequest(connection.getUsername(), host, headerTag, memoryStream.toByteArray());
    }

    protected void checkResponse2(Message response) throws ChainedIOException {
        if (response instanceof PromptRequest) {
            ; // NOP
        } else {
            throw new ChainedIOException(new StringBuffer().append(strings[0]).append(response).toString());
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows as an Error so callers need no checked handler, keeping the original
            // exception as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] toXorChars(String c) {
        char[] chars = c.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 125;
        }
        return chars;
    }

    /**
     * Alters the passed array in place, XOR-ing each char with one of five keys chosen by index
     * mod 5 (index 7 uses 7 % 5 = 2, key 30), then returns the interned result.
     */
    private static String decrypt(char[] c) {
        char[] tmp = c;
        int len = c.length;
        for (int i = 0; i < len; i++) {
            tmp[i] ^= (char) (i % 5 == 0 ? 70 : i % 5 == 1 ? 54 : i % 5 == 2 ? 30 : i % 5 == 3 ? 111 : 125);
        }
        return new String(tmp).intern();
    }
}
