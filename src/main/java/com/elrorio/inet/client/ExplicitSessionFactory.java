/*
 * Puts a TLS step in front of the default login sequence. startTls runs first with messages[0].
 * The session's passive flag then decides between two paths: the inherited commands, allocate(0)
 * and protection level 'P' follow, or an FtpException carrying messages[1] is thrown.
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;

class ExplicitSessionFactory extends DefaultSessionFactory {

  private static final String[] messages = new String[]{
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars(""))};

  private ExplicitSessionFactory() {
    super(null);
  }

  public void configure(FtpClient2 client, String passiveCommand, String securityCommand, String charset) throws FtpException {
    client.startTls(messages[0]);

    // Starts as true, so a client with no session object carries on down the passive path.
    boolean usePassive = true;

    if (FtpClient2.getSession(client) != null) {
      usePassive = FtpClient2.getSession(client).isPassive();
    }

    if (usePassive) {

      super.configure(client, passiveCommand, securityCommand, charset);

      client.allocate(0);

      try {
        client.setProtectionLevel('P');

      } catch (FtpException e) {

        throw e;

      }
    } else {
      throw new FtpException(messages[1]);

    }
  }

  ExplicitSessionFactory(ConstructorMarker marker) {
    this();
  }

  /**
   * XORs each char in place with a key that repeats every five positions, then interns the result.
   */
  private static String unmaskString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= (i % 5 == 0 ? 0x71 : i % 5 == 1 ? 0x6e : i % 5 == 2 ? 0x4f : i % 5 == 3 ? 0x17 : 0x62);
    }
    return new String(chars).intern();
  }

  private static char[] unmaskChars(String s) {
    char[] result = s.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x62;
    }
    return result;
  }
}
