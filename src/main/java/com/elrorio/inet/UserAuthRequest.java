/*
 * A TimedMessage that carries text as bytes for a session. The text constructor takes its
 * timestamp from readTimestamp(context) and encodes the text with the charset named by strings[1].
 * getText decodes with that same name, so text passed in comes back unchanged, and accept delivers
 * the message to a handler that must be a FrameListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class UserAuthRequest extends TimedMessage {
  private final byte[] data;

  public UserAuthRequest(SessionContext context, long timestamp, byte[] data) {
    super(context, timestamp);
    // Null data is rejected; the array is stored by reference, and getData returns that same
    // array.
    Assert.notNull(data);
    this.data = data;
  }

  public UserAuthRequest(SessionContext context, String text) {
    // The timestamp is read from the session at construction time, not supplied by the caller.
    this(context, readTimestamp(context), StringTools.encode(text, strings[1]));
  }

  public byte[] getData() {
    return data;
  }

  public String getText() {
    return StringTools.decode(data, strings[1]);
  }

  public String getName() {
    return strings[0];
  }

  public String getParametersString() {
    // The parameter text is the timestamp followed by the decoded text, each preceded by its own
    // label.
    return strings[2] + timestamp + strings[3] + getText();
  }

  protected void accept(EventHandler eventHandler) {
    ((FrameListener)eventHandler).onFrame(this);
  }

  private static final String[] strings = new String[]{
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars("")),
      fromXorChars(toXorChars(""))
  };
  private static char[] toXorChars(String s) {
    char[] aC = s.toCharArray();
    if (aC.length == 1) {
      aC[0] = (char) (aC[0] ^ 0x3d);
    }
    return aC;
  }

  /**
   * Each char is XORed with a key chosen by position modulo 5, cycling 89, 100, 21, 4, 61; for
   * example, position 8 uses key 4.
   */
  private static String fromXorChars(char[] aC) {
    for (int i = 0, l = aC.length; i < l; i++) {
      int j = i % 5;
      int k = 0;
      switch (j) {
        case 0:
          k = 89;
          break;
        case 1:
          k = 100;
          break;
        case 2:
          k = 21;
          break;
        case 3:
          k = 4;
          break;
        default:
          k = 61;
      }
      aC[i] = (char) (aC[i] ^ k);
    }
    return new String(aC).intern();
  }
}
