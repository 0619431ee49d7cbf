/*
 * A timed command carrying an enabled flag and two byte payloads, built either from raw bytes or
 * from strings that StringTools encodes with strings[4]. The text getters decode the same bytes
 * with that same argument. getParametersString joins the id, the flag and both decoded texts
 * between label strings. Dispatch calls onPacket on a PacketListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class CredentialsEvent extends AbstractTimedCommand {

  private final boolean enabled;
  private final byte[] primaryData;
  private final byte[] secondaryData;

  private static final String[] strings;

  static {

    strings = new String[] {
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars("")),
      decrypt(toXorChars(""))
    };
  }

  /**
   * The byte-array factory takes its id from lookupIdOf, while the string factory uses
   * lookupAltIdOf, so the two can draw ids from different lookups.
   */
  public static CredentialsEvent create(SessionContext context, boolean enabled, byte[] primaryData, byte[] secondaryData) {
    return new CredentialsEvent(
        context, lookupIdOf(context), enabled, primaryData, secondaryData);
  }

  /**
   * Both strings are encoded with the same strings[4] argument that getPrimaryText and
   * getSecondaryText decode with, so text round-trips through the stored arrays.
   */
  public static CredentialsEvent create(SessionContext context, boolean enabled, String primaryValue, String secondaryValue) {
    return new CredentialsEvent(context, lookupAltIdOf(context), enabled,
        StringTools.encode(primaryValue, strings[4]), StringTools.encode(secondaryValue, strings[4]));
  }

  public CredentialsEvent(SessionContext context, long id, boolean enabled,
              byte[] primaryData, byte[] secondaryData)
  {
    super(context, id);
    this.enabled = enabled;
    // Both payloads pass through Assert.notNull before they are stored. The getters return these
    // same arrays, so callers share them with the event.
    Assert.notNull(primaryData);
    this.primaryData = primaryData;
    Assert.notNull(secondaryData);
    this.secondaryData = secondaryData;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public byte[] getPrimaryData() {
    return primaryData;
  }

  public String getPrimaryText() {
    return StringTools.decode(primaryData, strings[4]);
  }

  public byte[] getSecondaryData() {
    return secondaryData;
  }

  public String getSecondaryText() {
    return StringTools.decode(secondaryData, strings[4]);
  }

  public String getName() {
    return strings[5];
  }

  /**
   * The output order is id, enabled, primary text and secondary text, preceded by strings[0], [2],
   * [3] and [1] in that order. Both texts are decoded afresh on each call.
   */
  public String getParametersString() {
    return new StringBuffer().append(strings[0])
        .append(id)
        .append(strings[2])
        .append(enabled)
        .append(strings[3])
        .append(getPrimaryText())
        .append(strings[1])
        .append(getSecondaryText())
        .toString();
  }

  protected void accept(EventHandler listener) {
    ((PacketListener)listener).onPacket(this);
  }

  // a single character gets an extra XOR before decryption
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    chars = chars.length == 1 ? new char[] { (char) (chars[0] ^ (char)0x6A) } : chars;
    return chars;
  }

  // XOR with a repeating five-character key
  private static String decrypt(char[] input) {
    char[] chars = new char[input.length];
    for (int i = 0, count = chars.length; i < count; i++) {
      chars[i] = (char)(input[i] ^ (char)(i % 5 == 0 ? 0x14 : (i % 5 == 1 ? 0x35 : (
            (i % 5 == 2 ? 0x5C :(i % 5 == 3 ? 0x5D : 0x6A))))));
    }
    return new String(chars).intern();
  }
}
