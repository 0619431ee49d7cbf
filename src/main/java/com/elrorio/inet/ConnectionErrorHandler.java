/*
 * Registers this handler with a client session and turns failures into coded error replies. handle
 * binds the handler to the client under a class resolved on first use, then registers the three
 * body codecs held in a shared static array. sendError chooses a reply code by exception kind and
 * sends an EncryptedPayload2 tagged with the failed message's id. The string table and the codec
 * array are both built in the static initializer, so they exist before any instance method runs.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

public class ConnectionErrorHandler extends UploadHandler {
  
  private static final BodyCodec[] codecs4;
  static Class eventClass;
  
  private static final String[] strings;
  
  public void handle(ContextEvent2 event) {
    SessionContext client = event.getClient();
    // The bind key class is resolved once and cached in the static eventClass for later calls.
    client.bind(eventClass == null ? (eventClass = loadClass(strings[0])) : eventClass, this);
    registerAll(client, codecs4);
  }
  
  protected void sendError(SessionContext client, long messageId, Throwable exception) {
    // HandleException failures get code 3 and one table entry; any other Throwable gets code 4 and
    // another. Both replies pass strings[1] as the last argument.
    if (exception instanceof HandleException) {
      new EncryptedPayload2(client, messageId, 3, strings[2], strings[1]).send();
    } else {
      new EncryptedPayload2(client, messageId, 4, strings[3], strings[1]).send();
    }
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked lookup failure into an unchecked NoClassDefFoundError that keeps it as
      // the cause.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  } // loadClass(String)

  static {
    String[] temp = new String[4];
    strings = temp;
    temp[0] = decodeString(xorChars(""));
    temp[1] = decodeString(xorChars(""));
    temp[2] = decodeString(xorChars(""));
    temp[3] = decodeString(xorChars(""));
    codecs4 = new BodyCodec[] {new ExtendedRecordCodec(), new DataMessageCodec(), new Codec22()};
  } // clinit()
  
  private static char[] xorChars(String string) {
    char[] chars = string.toCharArray();
    if (chars.length == 1)
      chars[0] = (char)(chars[0] ^ 0x25);
    return chars;
  } // xorChars(String)
  
  /**
   * XORs each character with one of five keys chosen by index modulo 5, then interns the result.
   * For example, index 7 uses key 79 because 7 % 5 = 2.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 1;
          break;
        case 1:
          key = 26;
          break;
        case 2:
          key = 79;
          break;
        case 3:
          key = 94;
          break;
        default:
          key = 37;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  } // decodeString(char[])
  
}
