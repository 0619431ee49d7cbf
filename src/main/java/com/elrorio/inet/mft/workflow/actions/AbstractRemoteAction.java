/*
 * Holds the connection settings shared by remote actions, namely host, port, credentials, transfer
 * mode and debug file path, plus helpers that turn them into a debug log stream and a regex.
 * Subclasses read the protected fields directly when building their FTP, FTPS, SFTP or SCP
 * clients. The public static flags are shared by every action in the JVM. skipRemaining is read by
 * the subclasses' mode-selection methods to decide whether matching falls through to later checks.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.StringTools;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.PositiveRegex;
import com.elrorio.util.regex.Regex;
import com.elrorio.util.regex.RegexFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractRemoteAction
extends AbstractAction {
  protected static final String AUTO
    = decodeString(toXorChars(""));
  protected static final String ASCII
    = decodeString(toXorChars(""));
  protected static final String BINARY
    = decodeString(toXorChars(""));
  /**
   * One factory shared by all instances, used by createRegex for non-empty patterns.
   */
  protected static final RegexFactory REGEX_FACTORY
    = new Perl5RegexFactory();
  protected String hostname;
  protected int port;
  protected String username;
  protected String password;
  protected String transferMode;
  protected String debugFile;
  /**
   * Read by setTransferMode, setConnectionStrategy and isEmptyDir. When true, those methods keep
   * checking after a match instead of returning.
   */
  public static boolean skipRemaining;
  public static boolean alternateFlow;
  public static boolean breakLoops;
  public static boolean bypassFlag;
  public static boolean controlFlag;
  public static boolean controlFlowFlag;
  public static boolean singleIteration;

  public String getHostname() {
    return hostname;
  }

  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getTransferMode() {
    return transferMode;
  }

  public void setTransferMode(String transferMode) {
    this.transferMode = transferMode;
  }

  public String getDebugFile() {
    return debugFile;
  }

  public void setDebugFile(String debugFile) {
    this.debugFile = debugFile;
  }

  /**
   * Opens debugFile in append mode, so each client created adds to the same log rather than
   * overwriting it. Each call opens a new stream, which belongs to the client it is handed to. The
   * result is null when StringTools rejects the path.
   */
  protected PrintStream createDebugStream()
  throws IOException {
    return StringTools.isValidString(debugFile)
      ? new PrintStream(new FileOutputStream(debugFile, true))
      : null;
  }

  /**
   * A pattern rejected by StringTools, such as null, gives a PositiveRegex instead of calling the
   * factory. Errors from the factory propagate to the caller.
   */
  protected Regex createRegex(String s)
  throws Exception {
    return StringTools.isValidString(s)
      ? REGEX_FACTORY.create(s)
      : new PositiveRegex();
  }
  /**
   * Only a one-character string has its character XORed with 0x36.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x36;
    }
    return chars;
  }

  // Reverses the XOR encoding of the string constants.
  private static String decodeString(char[] chars) {
    // The key cycles on i mod 5: 0 gives 0x71, 1 gives 0x0B, 2 gives 0x3D, 3 gives 0x1A and 4
    // gives 0x36. For example, index 7 has remainder 2 and uses 0x3D.
    for (int i = 0, l; i < (l = chars.length); i++) {
      chars[i] ^= (i % 5) == 0
          ? 0x71
          : (i % 5) == 2
          ? 0x3D
          : (i % 5) == 3
          ? 0x1A
          : (i % 5) == 4
          ? 0x36
          : 0xB;
    }
    return new String(chars).intern();
  }


}
