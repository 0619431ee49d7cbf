package com.elrorio.inet.file;

import com.elrorio.util.Assert;

/**
 * File type facade with constants to denote a file type. Mode constants are POSIX compliant.
 */
public class FileType {

  public static final FileType fifo = new FileType(0x1000, 'p', unmaskString(unmaskChars("")));

  public static final FileType charDevice = new FileType(0x2000, 'c', unmaskString(unmaskChars("")));

  public static final FileType directory = new FileType(0x4000, 'd', unmaskString(unmaskChars("")));

  public static final FileType blockDevice = new FileType(0x6000, 'b', unmaskString(unmaskChars("")));

  public static final FileType regular = new FileType(0x8000, '-', unmaskString(unmaskChars("")));

  public static final FileType symlink = new FileType(0xA000, 'l', unmaskString(unmaskChars("")));

  public static final FileType socket = new FileType(0xC000, 's', unmaskString(unmaskChars("")));

  public static final FileType unknown = new FileType(0x0000, ' ', unmaskString(unmaskChars("")));
  protected static final int typeMask = 0xF000;

  private static final String emptyMessage = unmaskString(unmaskChars(""));

  private final int mode;

  private final char typeChar;

  private final String symbol;

  /**
   * Returns the file type matching the given mode value.
   *
   * @param mode POSIX-compliant file mode value
   * @return instance of FileType matching the mode
   */
  public static FileType fromMode(int mode) {
    int type = mode & typeMask;

    if (type == fifo.getMode()) {
      return fifo;
    }

    if (type == charDevice.getMode()) {
      return charDevice;
    }

    if (type == directory.getMode()) {
      return directory;
    }

    if (type == blockDevice.getMode()) {
      return blockDevice;
    }

    if (type == regular.getMode()) {
      return regular;
    }

    if (type == symlink.getMode()) {
      return symlink;
    }

    if (type == socket.getMode()) {
      return socket;
    }

    return unknown;
  }

  /**
   * Returns the file type matching the first character of the given symbol.
   *
   * @param symbol symbol denoting the type
   * @return instance of FileType matching the symbol
   */
  public static FileType fromSymbol(String symbol) {
    Assert.notNull(symbol);
    Assert.greater(symbol.length(), 0L, emptyMessage);

    char c = symbol.charAt(0);

    if (c == fifo.getTypeChar()) {
      return fifo;
    }

    if (c == charDevice.getTypeChar()) {
      return charDevice;
    }

    if (c == directory.getTypeChar()) {
      return directory;
    }

    if (c == blockDevice.getTypeChar()) {
      return blockDevice;
    }

    if (c == regular.getTypeChar()) {
      return regular;
    }

    if (c == symlink.getTypeChar()) {
      return symlink;
    }

    if (c == socket.getTypeChar()) {
      return socket;
    }

    return unknown;
  }

  protected FileType(int mode, char typeChar, String symbol) {
    Assert.notNull(symbol);

    this.mode = mode;
    this.typeChar = typeChar;
    this.symbol = symbol;
  }

  /**
   * @return POSIX-compliant mode value
   */
  public int getMode() {
    return mode;
  }

  /**
   * @return character denoting the filetype
   */
  public char getTypeChar() {
    return typeChar;
  }

  public String toString() {
    return symbol;
  }
  
  private static String unmaskString(char[] chars) {
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= (i % 5 == 0 ? 0x0A : i % 5 == 1 ? 0x74 : i % 5 == 2 ? 0x21 : i % 5 == 3 ? 0x44 : 0x0D);
    }
    return new String(chars).intern();
  }
  
  private static char[] unmaskChars(String s) {
    char[] result = s.toCharArray();
    if (result.length == 1) {
      result[0] ^= 0x0D;
    }
    return result;
  }
}
