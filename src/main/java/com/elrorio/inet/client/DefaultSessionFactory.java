/*
 * Builds a client session by handing the connection details to FtpClient2.connect, then copies two
 * settings from the source FtpClient. configure sends the login-related commands that the TLS
 * subclasses reuse after their own setup.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Logger;

import javax.net.ssl.SSLContext;

class DefaultSessionFactory implements SessionFactory {

  private DefaultSessionFactory() {
    super();
  }

  public void configure(FtpClient2 client, String passiveCommand, String securityCommand, String charset) throws FtpException {
    // a reply code above 300 asks for the follow-up command
    if (client.sendUser(passiveCommand).getCode() > 300) {

      // Runs only for reply codes of 301 and up, such as 331; a reply of 230, or of exactly 300,
      // skips it.
      client.sendAccount(securityCommand);

    }
    if (charset != null) {
      client.sendSite(charset);
    }
  }

  public FtpClient2 connect(FtpClient connection, ConnectionParameters parameters, SSLContext context, String[] versions, Logger logger) throws FtpException {
    FtpClient2 client = FtpClient2.connect(connection, parameters, context, versions, logger);
    client.setIpv6Mode(connection.isAutoLogin());
    client.setExternalHost(connection.getProxyHostName());
    return client;
  }

  /**
   * The marker is ignored; subclasses pass null here from their private constructors to reach this
   * package-visible path.
   */
  DefaultSessionFactory(ConstructorMarker marker) {
    this();
  }
}
