/*
 * Same sequence as the explicit factory, but with the message slots swapped. startTls gets
 * messages[1], and the non-passive failure carries messages[0].
 */
package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;

class SecureSessionFactory extends DefaultSessionFactory {

  private static final String[] messages = new String[]{
      unmaskString(unmaskChars("")),
      unmaskString(unmaskChars(""))};

  private SecureSessionFactory() {
    super(null);
  }

  public void configure(FtpClient2 client, String passiveCommand, String securityCommand, String charset) throws FtpException {
    client.startTls(messages[1]);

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
      throw new FtpException(messages[0]);

    }
  }

  SecureSessionFactory(ConstructorMarker marker) {
    this();
  }

  /**
   * XORs each char in place with a key that repeats every five positions, then interns the result.
   */
  private static String unmaskString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= (i % 5 == 0 ? 0x12 : i % 5 == 1 ? 0x75 : i % 5 == 2 ? 0x45 : i % 5 == 3 ? 0x06 : 0x66);
    }
    return new String(chars).intern();
  }

  private static char[] unmaskChars(String s) {
    char[] result = s.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x66;
    }
    return result;
  }
}
