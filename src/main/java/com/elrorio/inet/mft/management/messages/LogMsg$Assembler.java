/*
 * Writes and reads a LogMsg for message type 71 as a single string holding the log text. Both
 * directions pass the same second argument, so the bytes round-trip. The message class is found
 * lazily through the static cache on LogMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogMsg$Assembler
  implements ManagerMsgAssembler
{
  private static final String[] strings = {decode(toChars("")),
          decode(toChars(""))};

  public int getMessageType() {
    return 71;
  }

  public Class getMessageClass()
  {
    // Fills LogMsg's static cache on first use; later calls return the cached class.
    return (LogMsg.logMsgClass == null ? (LogMsg.logMsgClass = LogMsg.classForName(strings[1])) : LogMsg.logMsgClass);
  }

  public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
    LogMsg logMsg = (LogMsg) managerMsg;
    // The log text is the whole payload, so restore reads exactly one string.
    ByteBlock.writeString(logMsg.getLog(), strings[0], outputStream);
  }

  public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
    String log = ByteBlock.readString(inputStream, strings[0]);
    // The id comes from the caller, not from this payload.
    return new LogMsg(sessionContext, id, log);
  }

  // First step of decoding the obfuscated string constants.
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Only a one-character input is XORed, here with 'y'.
      chars[0] ^= 'y';
    }
    return chars;
  }

  // Second step of decoding the obfuscated string constants.
  private static String decode(char[] chars) {
    int length = chars.length;

    for (int i = 0; length > i; ++i) {
      char key;
      // Index modulo 5 picks the key. For example, index 4 uses key 121, and index 10 wraps back
      // to key 14.
      switch (i % 5) {
        case 0:
          key = 14;
          break;
        case 1:
          key = 25;
          break;
        case 2:
          key = 63;
          break;
        case 3:
          key = 78;
          break;
        default:
          key = 121;
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }
}
