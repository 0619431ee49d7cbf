/*
 * Reads one FTP server reply from a BufferedReader and holds it as an immutable code and text
 * pair. read skips leading blank lines, takes the code from the first three characters and the
 * text after the fourth, and when the fourth character is '-' gathers continuation lines up to the
 * line that begins with the same code and a space. Collected lines are joined with a separator
 * from the static table, and writeTo emits the reply with that separator after it.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents a single server reply, which may include 0..n lines.
 */
public final class ServerReply {
    /**
     * Preliminary completion code indicating server request execution has 
     * been invoked but shall not be initiated again.
     */
    public static final int INFORMATIONAL = 100;

    /**
     * Final code indicating server request execution complete. A new 
     * request may be initiated.
     */
    public static final int SUCCESS = 200;

    /**
     * Completed but requiring additional info to proceed.
     */
    public static final int INTERMEDIATE = 300;
    
    /**
     * Indicates error, but may be retried.
     */
    public static final int TRANSIENT_FAILURE = 400;
    
    /**
     * Indicates error, retry request will produce the same result.
     */
    public static final int PERMANENT_FAILURE = 500;
    
    /**
     * Four characters are needed before index 3 can be checked for the multiline '-' marker.
     */
    private static final int MIN_LINE_LENGTH = 4;
    
    private final int code;
    private final String text;


    public static ServerReply read(BufferedReader reader) 
            throws IOException, FtpException {
        String line = reader.readLine();
        
        // Skipping starts only when the first line is whitespace-only, and goes on only over lines
        // that are exactly empty; a null line falls through to parseCode, which throws.
        if (line != null) {
            if (line.trim().equals("")) {
                do {
                    line = reader.readLine();
                } while (line != null && line.equals(""));
            }
        }
        int code = parseCode(line);
        // For "220 Ready" the code is 220 and the text is "Ready"; a bare "220" yields empty text.
        StringBuffer text = new StringBuffer(extractText(line));
        if (isMultiline(line)) {
            readContinuation(reader, text, code);
        }
        return new ServerReply(code, text.toString());
    }
    
    private static boolean isMultiline(String line) {
        return line.length() >= MIN_LINE_LENGTH && line.charAt(3) == '-';
    }

    private static void readContinuation(BufferedReader reader, 
                                         StringBuffer text,
                                         int code) throws IOException {
        // For code 220 the terminator prefix is "220 "; for "220-Welcome", "hello", "220 Done" the
        // text becomes Welcome, hello and Done joined by the separator. Empty continuation lines
        // are left out.
        String prefix = code + " ";
        String currentLine = reader.readLine();
        
        while (currentLine != null && !currentLine.startsWith(prefix)) {
            if (currentLine.length() > 0) {
                text.append(strings[0]).append(currentLine);
            }
            currentLine = reader.readLine();
        }
        String finalLine = extractText(currentLine);
        if (finalLine.length() > 0) {
            text.append(strings[0]).append(finalLine);
        }
    }
    
    private static String extractText(String line) {
        final int REPLY_PREFIX_LENGTH = 4;
        return (line.length() > REPLY_PREFIX_LENGTH) ? 
            line.substring(REPLY_PREFIX_LENGTH, line.length()) : "";
    }

    /**
     * Null or shorter than three characters fails with one message; three characters that
     * Integer.parseInt rejects fail with another.
     */
    private static int parseCode(String line) throws FtpException {
        final int REPLY_CODE_LENGTH = 3;
        if (line == null || line.length() < REPLY_CODE_LENGTH) {
            throw new FtpException(strings[2]);
        }
        try {
            return Integer.parseInt(line.substring(0, REPLY_CODE_LENGTH));
        } catch (Exception e) {
            throw new FtpException(strings[1]);
        }
    }
    
    /**
     * The text must be non-null, as Assert.notNull checks; the code is stored without any range
     * check.
     */
    public ServerReply(int code, String text) {
        Assert.notNull(text);
        this.code = code;
        this.text = text;
    }
    
    public int getCode() {
        return code;
    }
    
    public String getText() {
        return text;
    }
    
    public String toString() {
        return code + " " + text;
    }
    
    /**
     * getBytes uses the platform default charset for both the reply and the trailing separator.
     */
    public void writeTo(OutputStream out) throws IOException {
        out.write(toString().getBytes());
        out.write(strings[0].getBytes());
    }
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServerReply)) {
            return false;
        }
        ServerReply other = (ServerReply) obj;
        // Equality and hashCode depend on the code alone, so two replies with different text
        // compare equal.
        return code == other.code;
    }
    
    public int hashCode() {
        return code;
    }
    
    /**
     * Any code of 400 or above counts as an error, covering both failure classes.
     */
    public boolean isError() {
        return code >= TRANSIENT_FAILURE;
    }
    
    public boolean isPreliminary() {
        // Codes up to 120 count as preliminary, so 110 and 120 do but 125 and 150 do not.
        return code <= 120;
    }
    
	/**
	 * Built when the class loads; entry 0 joins reply lines, entries 1 and 2 are the parse error
	 * messages.
	 */
	private static final String[] strings = { 
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")) };

	/**
	 * Only a one-character input is changed here, XORed with a single key.
	 */
	private static char[] toXorChars(String xorString) {
		char[] cstr = xorString.toCharArray();

		// Scramble strings of length 1.
		if (cstr.length == 1) {
			cstr[0] ^= (char) 90;
		}
		return cstr;
	}

	/**
	 * XORs each character in place with a five-entry key cycled by position, then interns the
	 * result.
	 */
	private static String xorDecode(char[] cstr) {
		char[] xorModifiers = { (char) 23, (char) 25, (char) 64, (char) 92,
				(char) 90 };

		int cnt = 0;
		for (int i = 0, length = cstr.length; i < length; ++i) {
			cstr[i] ^= xorModifiers[cnt++ % 5];
		}

		return new String(cstr).intern();
	}

}
