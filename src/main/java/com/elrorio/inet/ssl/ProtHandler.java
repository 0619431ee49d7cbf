/*
 * Adds a command on top of the AUTH TLS handling that stores the event's value as a session
 * option. It succeeds with reply 331 only when the control connection is already an
 * SSLSocketConnection, and otherwise answers 530.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.SessionContext;
import com.elrorio.inet.SingleValueEvent;
import com.elrorio.inet.util.connection.SSLSocketConnection;

public class ProtHandler
  extends AuthTlsHandler
{
  private static final String protOption = xorToString(toXorChars(""));
  
  public ProtHandler(SslSettings settings) { super(settings); }
  
  public void handleProtLevel(SingleValueEvent event)
  {
    SessionContext context = event.getSession();
    // The account is cleared before the connection check, so it is reset on success and on refusal
    // alike.
    clearAccount(context);
    if ((context.getConnection() instanceof SSLSocketConnection)) {
      context.setOption(protOption, event.getValue());
      sendLocalizedMessage(context, 331);
    } else {
      sendLocalizedMessage(context, 530);
    }
    event.setHandled();
  }
  


  /**
   * A one-character input is first XORed with its own constant before the shared key pass.
   */
  private static char[] toXorChars(String s) { char[] cArr = s.toCharArray();
    if (cArr.length == 1) {
      cArr[0] = ((char)(cArr[0] ^ 0x59));
    }
    return cArr;
  }
  
  // decodes a string by XOR with a repeating five-character key
  private static String xorToString(char[] cArr) {
    for (int i = 0; i < cArr.length; i++) {
      cArr[i] ^= 
        (char)("r[^!Y".charAt(i % 5));
    }
    return new String(cArr).intern();
  }
}
