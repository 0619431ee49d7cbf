/*
 * A timed message with a byte payload. It is built either from raw bytes and an explicit
 * timestamp, or from a string that StringTools encodes with strings[2] plus a timestamp from
 * readTimestamp. getText decodes with the same argument, and getParametersString labels the
 * timestamp and the text. Dispatch calls handleFileRequest on a ResponseEventHandler3.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class MessageEvent2 extends TimedMessage {

  private final byte[] data;

  private static final String[] strings;

  static {
    strings = new String[] {
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars(""))
    };
  }

  public MessageEvent2(SessionContext context, long timestamp, byte[] data) {
    super(context, timestamp);
    Assert.notNull(data);
    this.data = data;
  }

  public MessageEvent2(SessionContext context, String value) {
    // readTimestamp and the encoding both run as arguments to this(...), before the main
    // constructor's null check on the bytes.
    this(context, readTimestamp(context), StringTools.encode(value, strings[2]));
  }

  public byte[] getData() {
    return data;
  }

  /**
   * Decodes on every call; the text is not cached.
   */
  public String getText() {
    return StringTools.decode(data, strings[2]);
  }

  public String getName() {
    return strings[3];
  }

  public String getParametersString() {
    return new StringBuffer().append(strings[1]).append(timestamp).append(strings[0]).append(getText()).toString();
  }

  protected void accept(EventHandler listener) {
    ((ResponseEventHandler3)listener).handleFileRequest(this);
  }

  // a single character gets an extra XOR before decryption
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    chars = chars.length == 1 ? new char[] { (char) (chars[0] ^ (char)0x65) } : chars;
    return chars;
  }

  // XOR with a repeating five-character key
  private static String decrypt(char[] input) {
    char[] chars = new char[input.length];
    for (int i = 0, count = chars.length; i < count; i++) {
      chars[i] = (char)(input[i] ^ (char)(i % 5 == 0 ? 0x62 : (i % 5 == 1 ? 0x01 : (
            (i % 5 == 2 ? 0x4E :(i % 5 == 3 ? 0x06 : 0x65))))));
    }
    return new String(chars).intern();
  }
}
