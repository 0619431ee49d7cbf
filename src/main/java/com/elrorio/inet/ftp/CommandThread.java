/*
 * Sends one command on its own thread: run joins the class's fixed prefix with the argument and
 * hands the result to the connection's sendCommand. Any exception is passed to the transfer
 * manager together with both channels and the argument; run uses the fallback channel for nothing
 * else.
 */
package com.elrorio.inet.ftp;

public class CommandThread extends Thread {
	
    private FtpTransferManager	listener;
    private CommandChannel	connection;
    private CommandChannel	fallbackConnection;
    private String			argument;
    
    /**
     * Built once when the class loads, using the two helpers at the end of the class.
     */
    private static final String	commandPrefix	= xorDecode(xorChars(""));
    
    public CommandThread(FtpTransferManager listener, CommandChannel connection, CommandChannel fallbackConnection, String argument) {
        this.listener = listener;
        this.connection = connection;
        this.fallbackConnection = fallbackConnection;
        this.argument = argument;
    }
    
    public void run() {
        try {
            connection.sendCommand(new StringBuffer().append(commandPrefix).append(argument).toString());
        } catch (Exception exc) {
            // Every Exception is caught here, so a failed send ends the thread after this callback
            // and nothing propagates out of run.
            listener.fireTransferFailed(connection, fallbackConnection, argument, exc);
        }
    }

    /**
     * Flips the character with a fixed mask only when the input has exactly one character; empty
     * or longer inputs come back unchanged.
     */
    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x2a);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five masks chosen by index modulo 5, then interns
     * the result so equal constants share one String instance.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x0c : (i % 5 == 1 ? 0x4f : (i % 5 == 2 ? 0x6b : (i % 5 == 3 ? 0x71 : 0x2a)))));
		}
        return new String(chars).intern();
    }
}
