package com.elrorio.inet.client;

/**
 * Thread that sends a command over an FTP connection and reports a failure
 * to an error handler.
 */
public class CommandThread extends Thread {
  private ErrorHandler handler;
  private FtpClient source;
  private FtpClient connection;
  private String command;

  /**
   * Creates an instance with the specified error handler and FTP
   * connections.
   * 
   * @param hand
   *          ErrorHandler instance to notify of command failure
   * @param src
   *          FtpClient reported as the source of the failure
   * @param conn
   *          FtpClient to use for sending the command
   * @param cmd
   *          command
   */
  public CommandThread(ErrorHandler hand, FtpClient src, FtpClient conn,
      String cmd) {
    super();
    handler = hand;
    source = src;
    connection = conn;
    command = cmd;
  }

  /**
   * Sends the command, then calls getServerInfo; any failure is passed to the
   * error handler.
   */
  @Override
  public void run() {
    try {
      connection.sendCommand(commandPrefix + command);
      connection.getServerInfo();
    } catch (Exception e) {
      handler.fireFailed(source, connection, command, e);
    }
  }

  private static String unmaskString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= (i % 5 == 0 ? 0x42 : i % 5 == 1 ? 0x50 : i % 5 == 2 ? 0x23 : i % 5 == 3 ? 0x2f : 0x0f);
    }
    return new String(chars).intern();
  }
  
  private static char[] unmaskChars(String s) {
    char[] result = s.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x0f;
    }
    return result;
  }
  
  private static final String commandPrefix = unmaskString(unmaskChars(""));
}
