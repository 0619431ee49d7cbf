/*
 * Converts a LicenseMsg to and from a stream for message type 17. store writes the product, owner,
 * type and host strings, then the expiration date as a byte block, then the descriptor classes as
 * a count followed by their names, then two permission bits, and finally the interfaces through
 * XmlObjectAssembler. restore reads the same fields in the same order and rebuilds the License and
 * the message. A missing host travels as an empty string and a missing date as an empty block, and
 * restore turns both back into null.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ByteBlock;
import com.elrorio.inet.LongCodec;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.inet.util.NetworkInterfaceInfo;
import com.elrorio.inet.BooleanField2;
import com.elrorio.util.BigEndianBits;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicenseMsg$Assembler
  implements ManagerMsgAssembler
{
  /**
   * Index 0 is the second argument for every string read and write. Index 1 is the class name
   * given to LicenseMsg.classForName.
   */
  private static final String[] strings = {decode(toChars("")),
          decode(toChars(""))};

  public int getMessageType() {
    return 17;
  }

  public Class getMessageClass()
  {
    // Uses the static cache on LicenseMsg, so the class is looked up only on the first call that
    // finds it null.
    return (LicenseMsg.licenseMsgClass == null ? (LicenseMsg.licenseMsgClass = LicenseMsg.classForName(strings[1])) : LicenseMsg.licenseMsgClass);
  }

  public void store(ManagerMsg managerMsg, OutputStream outputStream) throws IOException {
    int sequence = XmlObjectAssembler.sequence;
    LicenseMsg licenseMsg = (LicenseMsg) managerMsg;
    License license = licenseMsg.getLicense();
    // The four license strings go first, in a fixed order that restore mirrors.
    ByteBlock.writeString(license.getProduct(), strings[0], outputStream);
    ByteBlock.writeString(license.getOwner(), strings[0], outputStream);
    ByteBlock.writeString(license.getType(), strings[0], outputStream);

    // A missing host is written as an empty string.
    String s = license.getHost();
    ByteBlock.writeString(s != null ? s : "", strings[0], outputStream);
    // storeDate returns either zero or eight bytes, and restoreDate tells the two cases apart by
    // length alone.
    ByteBlock.writeBytes(storeDate(license.getExpirationDate()), outputStream);
    storeDescriptors(licenseMsg.getAllowedDescriptors(), outputStream);
    BooleanField2.writeBit(licenseMsg.isClientKeysAllowed(), outputStream);
    BooleanField2.writeBit(licenseMsg.isAccountQuotaAllowed(), outputStream);
    XmlObjectAssembler.store(licenseMsg.getInterfaces(), outputStream);
    if (Event.handledCount != 0) {
      sequence++;
      XmlObjectAssembler.sequence = sequence;
    }
  }

  public ManagerMsg restore(SessionContext sessionContext, long id, InputStream inputStream) throws IOException {
    int sequence = XmlObjectAssembler.sequence;
    String product = ByteBlock.readString(inputStream, strings[0]);
    String owner = ByteBlock.readString(inputStream, strings[0]);
    String type = ByteBlock.readString(inputStream, strings[0]);
    String host = ByteBlock.readString(inputStream, strings[0]);
    Date expirationDate = restoreDate(ByteBlock.readBytes(inputStream));
    // An empty host string becomes null. As a result, an empty host and a missing host both
    // restore as null.
    License license = new License(product, owner, type, host.length() > 0 ? host : null, expirationDate);
    Class[] allowedDescriptors = restoreDescriptors(inputStream);
    boolean clientKeysAllowed = BooleanField2.readBit(inputStream);
    boolean accountQuotaAllowed = BooleanField2.readBit(inputStream);
    // The cast expects the XML payload to hold a NetworkInterfaceInfo array; any other object type
    // throws ClassCastException.
    NetworkInterfaceInfo[] interfaces = (NetworkInterfaceInfo[]) XmlObjectAssembler.restore(inputStream);
    LicenseMsg licenseMsg = new LicenseMsg(sessionContext, id, license, allowedDescriptors, clientKeysAllowed, accountQuotaAllowed, interfaces);
    if (sequence != 0) {
      Event.handledCount++;
    }
    return licenseMsg;
  }

  // An absent date is stored as an empty block, otherwise as an 8-byte big-endian timestamp.
  private byte[] storeDate(Date date) {
    if (date == null) {
      return new byte[0];
    } else {
      byte[] bytes = new byte[8];
      // Fills all eight bytes with the millisecond timestamp, most significant byte first. For
      // example, time 256 becomes 00 00 00 00 00 00 01 00.
      BigEndianBits.putLong(date.getTime(), bytes, 0);
      return bytes;
    }
  }

  private Date restoreDate(byte[] bytes) {
    // A non-empty block is read as a long from its first eight bytes. An empty block means there
    // is no expiration date.
    return bytes.length > 0 ? new Date(BigEndianBits.getLong(bytes, 0)) : null;
  }

  private void storeDescriptors(Class[] descriptors, OutputStream outputStream) throws IOException {
    int sequence = XmlObjectAssembler.sequence;
    // The count is written first as a long so that restore knows how many names to read.
    LongCodec.writeLong((long) descriptors.length, outputStream);

    for (int i = 0; i < descriptors.length; ++i) {
      // Only the class name is sent, so restore needs a loadable class of that name on its side.
      ByteBlock.writeString(descriptors[i].getName(), strings[0], outputStream);
      if (sequence != 0) {
        break;
      }
    }

  }

  private Class[] restoreDescriptors(InputStream inputStream) throws IOException {
    int sequence = XmlObjectAssembler.sequence;
    try {
      long count = LongCodec.readLong(inputStream);
      // A negative count, or one above Integer.MAX_VALUE, is rejected as malformed before any name
      // is read.
      if (count < 0 || count > Integer.MAX_VALUE) {
        throw new IOException("Invalid descriptor count: " + count);
      }
      List<Class> descriptors = new ArrayList<Class>();
      // Loads classes with this class's own loader and with initialize=false, so descriptor
      // classes' static initializers do not run here.
      ClassLoader loader = LicenseMsg$Assembler.class.getClassLoader();

      for (long i = 0; i < count; ++i) {
        descriptors.add(Class.forName(ByteBlock.readString(inputStream, strings[0]), false, loader));
        if (sequence != 0) {
          break;
        }
      }

      return descriptors.toArray(new Class[descriptors.size()]);
    } catch (ClassNotFoundException e) {
      // A missing class becomes an IOException that carries only the message text, so callers see
      // a single exception type for a bad payload.
      throw new IOException(e.getMessage());
    }
  }

  // First step of decoding the obfuscated string constants.
  private static char[] toChars(String value) {
    char[] chars = value.toCharArray();
    if (chars.length == 1) {
      // Only a one-character input is XORed, here with '\b'. Any other length passes straight to
      // decode.
      chars[0] ^= '\b';
    }
    return chars;
  }

  // Second step of decoding the obfuscated string constants.
  private static String decode(char[] chars) {
    int length = chars.length;

    for (int i = 0; length > i; ++i) {
      char key;
      // The key is picked by index modulo 5. For example, index 8 gives 8 % 5 = 3, which selects
      // key 109.
      switch (i % 5) {
        case 0:
          key = 6;
          break;
        case 1:
          key = 44;
          break;
        case 2:
          key = 42;
          break;
        case 3:
          key = 109;
          break;
        default:
          key = 8;
      }

      chars[i] = (char) (chars[i] ^ key);
    }

    return new String(chars).intern();
  }
}
