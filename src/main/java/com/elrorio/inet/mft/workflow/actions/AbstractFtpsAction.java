/*
 * Adds FTPS setup to the FTP action. A connection type string picks the session factory a new
 * FtpClient gets, and the transfer mode string switches SSL or compression. createFtps registers
 * this object as listener, so the inherited upload and download handlers receive the client's
 * events. connectionType starts as AUTH_TLS and is read inside createFtps, so it must be set
 * before that call.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.client.FtpClient;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.PrintStream;

public abstract class AbstractFtpsAction
extends AbstractFtpAction {
  protected static final String IMPLICIT_SSL
    = decodeString(
      toXorChars("")
    );
  protected static final String AUTH_TLS
    = decodeString(
      toXorChars("")
    );
  protected static final String AUTH_SSL
    = decodeString(
      toXorChars("")
    );
  protected String connectionType;
  /**
   * Compared against transferMode, not connectionType, in setTransferMode(FtpClient).
   */
  private static final String[] connectionTypes
    = new String[] {
      decodeString(
          toXorChars("")
      ),
      decodeString(
          toXorChars("")
      ), decodeString(
        toXorChars("")
      )
    };

  public AbstractFtpsAction() {
    connectionType = AUTH_TLS;
  }

  public String getConnectionType() {
    return connectionType;
  }

  public void setConnectionType(String connectionType) {
    Assert.isValidString(connectionType);
    this.connectionType = connectionType;
  }

  /**
   * The connection strategy is applied before the client is returned. When a debug stream exists,
   * auto login is also switched on together with the debug stream.
   */
  protected FtpClient createFtps() throws IOException {
    FtpClient ftps = new FtpClient(hostname, username, password, port);
    ftps.addListener(this);
    setConnectionStrategy(ftps);
    PrintStream logStream = createDebugStream();
    if (logStream != null) {
      ftps.setAutoLogin(true);
      ftps.setDebugStream(logStream);
    }
    return ftps;
  }

  /**
   * Checks transferMode against entries 1, 0 and 2 in that order, calling enableSsl, disableSsl or
   * setCompressed(true). With skipRemaining false the first match returns, and with it true the
   * later checks still run.
   */
  protected void setTransferMode(FtpClient ftp)
  throws FtpException {
    boolean b = AbstractRemoteAction.skipRemaining;
    if (connectionTypes[1].equals(transferMode)) {
      ftp.enableSsl();
      if (!b) {
        return;
      }
    }
    if (connectionTypes[0].equals(transferMode)) {
      ftp.disableSsl();
      if (!b) {
        return;
      }
    }
    if (connectionTypes[2].equals(transferMode)) {
      ftp.setCompressed(true);
    }
  }

  /**
   * AUTH_SSL selects SECURE_SESSION_FACTORY, IMPLICIT_SSL selects SECURE_TRANSFER_FACTORY, and
   * anything else gets EXPLICIT_SESSION_FACTORY. When skipRemaining is true, every path reaches
   * the last call, so the explicit factory is the one left set.
   */
  protected void setConnectionStrategy(FtpClient ftps) {
    boolean b = AbstractRemoteAction.skipRemaining;
    if (AUTH_SSL.equals(connectionType)) {
      ftps.setSessionFactory(FtpClient.SECURE_SESSION_FACTORY);
      if (!b) {
        return;
      }
    }
    if (IMPLICIT_SSL.equals(connectionType)) {
      ftps.setSessionFactory(FtpClient.SECURE_TRANSFER_FACTORY);
      if (!b) {
        return;
      }
    }
    ftps.setSessionFactory(FtpClient.EXPLICIT_SESSION_FACTORY);
  }
  /**
   * Only a one-character string has its character XORed with 1; others are returned as plain
   * character arrays.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 1;
    }
    return chars;
  }

  // Reverses the XOR encoding of the string constants.
  private static String decodeString(char[] chars) {
    // The key cycles on i mod 5: 0 gives 0x75, 1 gives 0x66, 2 gives 0x14, 3 gives 0x47 and 4
    // gives 0x01. For example, index 5 has remainder 0 and uses 0x75.
    for (int i = 0, l; i < (l = chars.length); i++) {
      chars[i] ^= (i % 5) == 0
        ? 0x75
        : (i % 5) == 2
        ? 0x14
        : (i % 5) == 3
        ? 0x47
        : (i % 5) == 4
        ? 0x1
        : 0x66;
    }
    return new String(chars).intern();
  }


}
