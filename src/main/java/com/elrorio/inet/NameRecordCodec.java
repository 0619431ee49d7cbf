/*
 * Converts a one-line text record into a StringValue and back, under type id 68. write emits 'D',
 * a command string, a space, a 0, a space, the value and a newline, encoding the whole line with a
 * charset name from the string table. read splits a line on spaces and keeps the token at index 2
 * as the value. That index is where write places the value, after the 'D'-prefixed command and the
 * 0 field. The payload class is resolved from the table on first use and cached in a static field.
 */
package com.elrorio.inet;

import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NameRecordCodec extends AbstractMessageCodec {
  
  private static final byte CODE = 68;
  private static final String command;
  static Class recordClass;
  private static final String[] strings;
  
  public byte getTypeId() {
    return CODE;
  }
  
  public Class getPayloadClass() {
    return recordClass == null ? (recordClass = loadClass(strings[1])) : recordClass;
  }
  
  public Command read(InputStream is) throws IOException {
    String line = readLine(is);
    String[] tokens = StringTools.split(line, " ", false);
    return new StringValue(tokens[2]);
  }

  public void write(Command record, OutputStream os) throws IOException {
    checkType(record);
    StringValue message = (StringValue) record;
    StringBuffer line = new StringBuffer();
    line.append('D');
    line.append(command);
    line.append(" ");
    // The middle field is always a literal 0, and read skips over it.
    line.append(0);
    line.append(" ");
    line.append(message.getValue());
    line.append('\n');
    os.write(line.toString().getBytes(strings[0]));
  }

  static {
    // command is assigned directly, while strings is published only after both of its entries are
    // filled.
    String[] temp = new String[2];
    command = decodeString(xorChars(""));
    temp[0] = decodeString(xorChars(""));
    temp[1] = decodeString(xorChars(""));
    strings = temp;
  } // clinit()
  
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x4B);
    return chars;
  } // xorChars(String)
  
  /**
   * XORs each character with one of five keys chosen by index modulo 5, then interns the result.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 74;
          break;
        case 2:
          key = 7;
          break;
        case 3:
          key = 22;
          break;
        default:
          key = 75;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  } // decodeString(char[])

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  } // loadClass(String)
  
}
