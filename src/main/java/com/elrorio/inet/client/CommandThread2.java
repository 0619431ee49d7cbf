/*
 * Runs one command against the source FTP client on its own thread, sending a fixed prefix from
 * the static table joined to the command and then reading the server's reply. Any exception is
 * passed to the owning ErrorHandler's fireFailed with both clients and the command, so run never
 * throws. ErrorHandler.transferFile starts one of these beside a CommandThread and polls until
 * both finish.
 */
package com.elrorio.inet.client;

public class CommandThread2 extends Thread {
    private ErrorHandler owner;
    private FtpClient primary;
    private FtpClient secondary;
    private String command;
    
    public CommandThread2(ErrorHandler owner,
                          FtpClient source,
                          FtpClient target,
                          String command) {
        this.owner = owner;
        primary = source;
        secondary = target;
        this.command = command;
    }
    
    public void run() {
        try {
            primary.sendCommand(strings + command);
            primary.getServerInfo();
        } catch (Exception e) {
            owner.fireFailed(primary, secondary, command, e);
        }
    }
    
	/**
	 * Built once when the class loads by running the key routines below over a literal.
	 */
	private static final String strings = xorDecode(toXorChars(""));

	/**
	 * Only a one-character input is changed here, XORed against a single key before xorDecode
	 * applies its own keys.
	 */
	private static char[] toXorChars(String xorString) {
		char[] cstr = xorString.toCharArray();

		// Scramble strings of length 1.
		if (cstr.length == 1) {
			cstr[0] ^= (char) 34;
		}
		return cstr;
	}

	/**
	 * XORs each character in place with a five-entry key chosen by position modulo 5, then interns
	 * the resulting string.
	 */
	private static String xorDecode(char[] cstr) {
		char[] xorModifiers = { (char) 9, (char) 1, (char) 25, (char) 43,
				(char) 34 };

		int cnt = 0;
		for (int i = 0, length = cstr.length; i < length; ++i) {
			cstr[i] ^= xorModifiers[cnt++ % 5];
		}

		return new String(cstr).intern();
	}
}
