/*
 * Handles the opening exchange on a new connection. onResponse first applies the timeout, then
 * reads lines from the session's input until one starts with "SSH-", then runs prepareRead and
 * process. Only when all of these succeed does it mark the connector handled. The version line is
 * wrapped in a VersionInfo and announced through a ResultEvent3. Both that version and the text
 * read before it are stored as session options. Any failure closes the session, and only failures
 * other than SecurityException are logged.
 */
package com.elrorio.inet;

import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HandshakeHandler extends TimeoutHandlerBase {

    /**
     * This instance initializer runs after the static block at the bottom of the class, so
     * strings[5] is already set when the logger is created.
     */
    private final Logger logger = Logger.getLogger(strings[5]);

    private static final String[] strings;
    private static final byte[] versionPrefix = {'S', 'S', 'H', '-'};

    public HandshakeHandler(long timeout) {
        super(timeout);
    }

    public void onResponse(Connector2 connector) {
        SessionContext session = connector.getConnection();
        try {
        	// Applied before the first read so that it governs the handshake reads as well.
        	session.getConnection().setTimeout(timeout);
            readHandshake(session);
            prepareRead(session);
            process(session);
            // Reached only if all three steps above returned normally.
            connector.setHandled();
        } catch (SecurityException se) {
            // A SecurityException closes the session without logging. Every other Throwable is
            // logged at WARNING first.
            session.close();
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[0], t);
            session.close();
        }
    }

    private void readHandshake(SessionContext session) throws IOException {
        Buffer buffer = new Buffer(100);
        InputStream in = session.getConnection().getInputStream();
        StringBuffer handshake = new StringBuffer();
		while (true) { 
			// Emptied on each pass so the buffer holds only the line just read.
			buffer.reset();
			IOTools.readSequence(in, buffer, LF, true);
			if (buffer.startsWith(versionPrefix)) {
				// Only the version line is stripped; earlier lines are appended below exactly as
				// read.
				stripLineTerminator(buffer);
				VersionInfo version = new VersionInfo(
						new String(buffer.getBuffer(), 0, buffer.getLength(), 
								strings[3]));
				ResultEvent3 serverCheck = new ResultEvent3(session, version);
				// The event is dispatched before the options are set. If a handler throws, neither
				// option is stored and onResponse closes the session.
				serverCheck.dispatch();
				session.setOption(strings[1], handshake.toString());
				session.setOption(strings[4], version);
				break;
			}
			handshake.append(new String(buffer.getBuffer(), 0, buffer.getLength(), 
					strings[2]));
		}
    }

	private void prepareRead(SessionContext session) throws IOException {
		@SuppressWarnings("unused")
		Buffer junk = new Buffer(100);
	}
	
    private static char[] toChars(String s) {
    	char[] temp = s.toCharArray();
    	if (temp.length == 1) {
    		temp[0] = (char)(temp[0] ^ 0x47);
    	}
    	return temp;
    }

    // removes the XOR mask from a string constant
    private static String decode(char[] s) {
    	char[] temp = s;
    	for (int i = 0, n = temp.length; i < n; i++) {
    		temp[i] = (char)(temp[i] ^ 	(i % 5 == 0 ? (char)0x67 :
    									(i % 5 == 1 ? (char)0x6c :
    									(i % 5 == 2 ? (char)0x10 :
    									(i % 5 == 3 ? (char)0x72 :
    									(char)0x47)))));
    	}
    	return new String(temp).intern();
    }

    static {
    	String[] values = new String[6];
		values[0] = decode(toChars(""));
		values[1] = decode(toChars(""));
		values[2] = decode(toChars(""));
		values[3] = decode(toChars(""));
		values[4] = decode(toChars(""));
		values[5] = decode(toChars(""));
		strings = values;
    }
}
