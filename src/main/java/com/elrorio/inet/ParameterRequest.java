/*
 * A timed command that carries an integer type plus a name and a value, both kept as raw bytes.
 * The two factories take their id from the session through different calls: lookupIdOf for byte
 * input and lookupAltIdOf for string input. The string factory encodes with the charset name in
 * strings[0], and the getters decode with that same name on each call. When the request is
 * dispatched, accept hands it to a SecondaryResponseEventHandler through onReply.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ParameterRequest extends AbstractTimedCommand {

  /**
   * Named codes 1 through 15 for the type field. The constructor does not check that a given type
   * is one of them.
   */
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int TYPE_4 = 4;
  public static final int TYPE_5 = 5;
  public static final int TYPE_6 = 6;
  public static final int TYPE_7 = 7;
  public static final int TYPE_8 = 8;
  public static final int TYPE_9 = 9;
  public static final int TYPE_10 = 10;
  public static final int TYPE_11 = 11;
  public static final int TYPE_12 = 12;
  public static final int TYPE_13 = 13;
  public static final int TYPE_14 = 14;
  public static final int TYPE_15 = 15;
  
  private final int type;
  private final byte[] nameBytes;
  private final byte[] valueBytes;
  private static final String[] strings;
  
  /**
   * Takes its id from lookupIdOf, while the String overload takes its id from lookupAltIdOf.
   */
  public static ParameterRequest create(SessionContext client, int type, byte[] nameBytes, byte[] valueBytes) {
    return new ParameterRequest(client, lookupIdOf(client), type, nameBytes, valueBytes);
  }
  
  public static ParameterRequest create(SessionContext client, int type, String name, String value) {
      return new ParameterRequest(client, lookupAltIdOf(client), type, StringTools.encode(name, strings[0]), StringTools.encode(value, strings[0]));
  }

  /**
   * The byte arrays are stored without copying, and the byte getters return those same arrays.
   */
  public ParameterRequest(SessionContext client, long id, int type, byte[] nameBytes, byte[] valueBytes) {
    super(client, id);
    this.type = type;
    Assert.notNull(nameBytes);
    this.nameBytes = nameBytes;
    Assert.notNull(valueBytes);
    this.valueBytes = valueBytes;
  }

  public int getType() {
    return type;
  }
  
  public byte[] getNameBytes() {
    return nameBytes;
  }
  
  public String getNameString() {
    return StringTools.decode(nameBytes, strings[0]);
  }
  
  public byte[] getValueBytes() {
    return valueBytes;
  }
  
  public String getValueString() {
    return StringTools.decode(valueBytes, strings[0]);
  }
  
  /**
   * Returns a fixed table entry, not the decoded name bytes; getNameString returns those.
   */
  public String getName() {
    return strings[1];
  }

  /**
   * Joins the id, type, decoded name and decoded value, each preceded by a label from the table.
   * For id 7 and type 3, the text reads label, 7, label, 3, then the name and value.
   */
  public String getParametersString() {
      return new StringBuffer().append(strings[5]).append(id).append(strings[4]).append(type).append(strings[3]).append(getNameString()).append(strings[2]).append(getValueString()).toString();
  }
  
  /**
   * The cast requires every handler reached through this event to implement
   * SecondaryResponseEventHandler.
   */
  protected void accept(EventHandler eventHandler) {
    ((SecondaryResponseEventHandler) eventHandler).onReply(this);
  }
  
  static {
    String[] temp = new String[6];
    strings = temp;
    temp[0] = decodeString(xorChars(""));
    temp[1] = decodeString(xorChars(""));
    temp[2] = decodeString(xorChars(""));
    temp[3] = decodeString(xorChars(""));
    temp[4] = decodeString(xorChars(""));
    temp[5] = decodeString(xorChars(""));
  } // clinit()
  
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x30);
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
          key = 34;
          break;
        case 1:
          key = 75;
          break;
        case 2:
          key = 122;
          break;
        case 3:
          key = 62;
          break;
        default:
          key = 48;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  } // decodeString(char[])
  
} // ParameterRequest
