/*
 * Converts a KickUserMsg to and from a stream for message type 150. store writes the domain name,
 * then the account name, then the disable flag; restore reads them back in that same order and
 * builds the message from them plus the session context and id the caller passes in. The message
 * class is found lazily through a static cache kept on KickUserMsg. Both string constants are
 * built once, when the class is initialized, by running each through toChars and then decode.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.BooleanField2;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KickUserMsg$Assembler
  implements ManagerMsgAssembler
{
  /**
   * Index 0 is the class name passed to KickUserMsg.classForName. Index 1 is the second argument
   * used for every string read and write here.
   */
  private static final String[] strings = {decode(toChars("")),
          decode(toChars(""))};

  public int getMessageType() {
    return 150;
  }

  public Class getMessageClass()
  {
    // Reads and fills the static cache on KickUserMsg, so the name lookup runs only while the
    // cache is still null.
    return (KickUserMsg.kickUserMsgClass == null ? (KickUserMsg.kickUserMsgClass = KickUserMsg.classForName(strings[0])) : KickUserMsg.kickUserMsgClass);
  }

  public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
    KickUserMsg kickUserMsg = (KickUserMsg) managerMsg;
    // The stream carries no field tags, so this write order must match the read order in restore
    // exactly.
    ByteBlock.writeString(kickUserMsg.getDomainName(), strings[1], outputStream);
    ByteBlock.writeString(kickUserMsg.getAccountName(), strings[1], outputStream);
    BooleanField2.writeBit(kickUserMsg.getDisableAccount(), outputStream);
  }

  public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
    String domainName = ByteBlock.readString(inputStream, strings[1]);
    String accountName = ByteBlock.readString(inputStream, strings[1]);
    boolean disableAccount = BooleanField2.readBit(inputStream);
    // The id is not read from this payload; it comes from the caller.
    return new KickUserMsg(sessionContext, id, domainName, accountName, disableAccount);
  }

  // First step of decoding the obfuscated string constants.
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    // Only a one-character input is changed, by XOR with 'Z'. Empty or longer inputs go to decode
    // unchanged.
    if (chars.length == 1) {
      chars[0] ^= 'Z';
    }
    return chars;
  }

  // Second step of decoding the obfuscated string constants.
  private static String decode(char[] chars) {
    int length = chars.length;

    for (int i = 0; length > i; ++i) {
      char key;
      // Each char is XORed with one of five keys chosen by its index modulo 5. For example, index
      // 7 gives 7 % 5 = 2, which selects key 101.
      switch (i % 5) {
        case 0:
          key = 109;
          break;
        case 1:
          key = 1;
          break;
        case 2:
          key = 101;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 90;
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    // Interning returns the pooled canonical instance for the resulting text.
    return new String(chars).intern();
  }
}
