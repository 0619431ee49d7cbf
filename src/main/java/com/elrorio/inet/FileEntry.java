/*
 * Holds one directory entry as raw name bytes, raw listing-line bytes and a FileAttributes status.
 * An entry can be built from bytes directly, from strings encoded with one shared charset name, or
 * from a FileInfo whose listing line UnixFormat renders. The string getters decode the stored
 * bytes with that same charset name on each call. The bytes are the stored form, and the strings
 * are always derived from them.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;
import com.elrorio.util.StringTools;
import com.elrorio.util.UnixFormat;

public class FileEntry {

  private final byte[] nameBytes;
  private final byte[] listingBytes;
  private final FileAttributes status;
  private static final String[] strings;

  /**
   * The caller's arrays are stored without copying, so later changes to them show through
   * getNameBytes and getListingBytes.
   */
  public FileEntry(byte[] nameBytes, byte[] listingBytes, FileAttributes status) {
    Assert.notNull(nameBytes);
    this.nameBytes = nameBytes;
    Assert.notNull(listingBytes);
    this.listingBytes = listingBytes;
    Assert.notNull(status);
    this.status = status;
  }

  /**
   * Encodes with the charset name in strings[3], the same one getName and getListing decode with,
   * so text the charset can hold survives a round trip.
   */
  public FileEntry(String name, String listing, FileAttributes status) {
    this.nameBytes = StringTools.encode(name, strings[3]);
    this.listingBytes = StringTools.encode(listing, strings[3]);
    Assert.notNull(status);
    this.status = status;
  }

  /**
   * The name comes from info, the listing line from UnixFormat, and the status from a new
   * FileAttributes built on the same info.
   */
  public FileEntry(FileInfo info) {
    this(info.getName(), new UnixFormat().format(info), new FileAttributes(info));
  }

  public byte[] getNameBytes() {
    return nameBytes;
  }

  public String getName() {
    return StringTools.decode(nameBytes, strings[3]);
  }

  public byte[] getListingBytes() {
    return listingBytes;
  }

  public String getListing() {
    return StringTools.decode(listingBytes, strings[3]);
  }

  public FileAttributes getStatus() {
    return status;
  }

  /**
   * Decodes the bytes again through the getters to build the labelled text.
   */
  public String toString() {
    return new StringBuffer().append(strings[1]).append(getName()).append(strings[2]).append(getListing()).append(strings[0]).append(status).toString();
  }

  static {
    String[] temp = new String[4];
    strings = temp;
    temp[0] = decodeString(xorChars(""));
    temp[1] = decodeString(xorChars(""));
    temp[2] = decodeString(xorChars(""));
    temp[3] = decodeString(xorChars(""));
  } // clinit()

  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char) (chars[0] ^ 0x56);
    return chars;
  } // xorChars(String)

  /**
   * XORs each character with one of five keys picked by index modulo 5, then interns the result.
   * For example, index 3 uses 30 and index 5 wraps back to 69.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 69;
          break;
        case 1:
          key = 84;
          break;
        case 2:
          key = 34;
          break;
        case 3:
          key = 30;
          break;
        default:
          key = 86;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  } // decodeString(char[])

} // FileEntry
