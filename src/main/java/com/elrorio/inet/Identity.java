/*
 * Models a version identification line. read keeps any lines before the one starting with
 * startMarker as the name, and parses the marker line into version, status and optional trailing
 * text. toString rebuilds and caches the line when an instance was built from parts, and write
 * sends the name followed by that line. compareTo orders versions numerically, and
 * isCompatibleWith treats them as compatible when they are equal or when one is legacyVersion and
 * the other currentVersion.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Identity implements Comparable {

  private static final String legacyVersion;
  private static final String currentVersion;
  
  private static final String startMarker;
  private static final String EMPTY = "";
  private static final String SPACE = " ";

  private static final String lineEnd;
  
  private final String name;
  private final String version;
  private final String status;
  private final String text;
  /**
   * Stays null until toString first builds it; the header constructor sets it to the parsed line,
   * so toString returns that line unchanged.
   */
  private String raw = null;

  private static final String[] strings;
  static {
    String[] decoded = new String[6];
    legacyVersion = decrypt(toXorChars(""));
    currentVersion = decrypt(toXorChars(""));
    startMarker = decrypt(toXorChars(""));
    lineEnd = decrypt(toXorChars(""));
    decoded[0] = decrypt(toXorChars(""));
    decoded[1] = decrypt(toXorChars(""));
    decoded[2] = decrypt(toXorChars(""));
    decoded[3] = decrypt(toXorChars(""));
    decoded[4] = decrypt(toXorChars(""));
    decoded[5] = decrypt(toXorChars(""));
    strings = decoded;
  }

  
  public static Identity read(InputStream in) throws IOException {
    Assert.notNull(in);
    StringBuffer identity = new StringBuffer();
    String line;
    // Each earlier line is kept with lineEnd appended. The loop stops at the first marker line,
    // and reaching end of stream before one raises IOException.
    while ( (line = StreamUtils.readLine(in)) != null && !line.startsWith(startMarker) ) {
      identity.append(line).append(lineEnd);
    }
    if (line == null) {
      throw new IOException(strings[5]);
    }
    return new Identity(identity.toString(), line);
  }

  public Identity(String name, String version, String status, String text) {
    Assert.notNull(name);
    Assert.notNull(version);
    Assert.notNull(status);
    Assert.notNull(text);
    this.name = name;
    this.version = version;
    this.status = status;
    this.text = text;
  }

  /**
   * Supplies legacyVersion as the version.
   */
  public Identity(String name, String status, String text) {
    this(name, legacyVersion, status, text);
  }

  public Identity(String name, String header) {
    Assert.notNull(name);
    Assert.notNull(header);
    Assert.isTrue(header.startsWith(startMarker), strings[1]);
    this.name = name;
    int versionSep = header.indexOf("");
    Assert.greater(versionSep, 0L, strings[2]);
    int statusSep = header.indexOf("", versionSep + 1);
    Assert.greater(statusSep, 0L, strings[0]);
    // A space after the status separator starts the free text. Without one, status runs to the end
    // of the header and text is EMPTY.
    int textSep = header.indexOf(SPACE, statusSep + 1);

    this.version = header.substring(versionSep + 1, statusSep);
    this.status = header.substring(statusSep + 1, textSep > -1 ? textSep : header.length());
    this.text = textSep > -1 ? header.substring(textSep + 1) : EMPTY;
    this.raw = header;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public String getStatus() {
    return status;
  }

  public String getText() {
    return text;
  }

  /**
   * version, status and text are final, so the cached string can never go stale.
   */
  public String toString() {
    if (raw == null) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(startMarker).append(version).append("").append(status);
      // The space is left out when text is empty, which matches how the header constructor parses
      // a line that has no trailing space.
      if (text.length() > 0) buffer.append(SPACE).append(text);
      raw = buffer.toString();
    }
    return raw;
  }

  /**
   * The check is symmetric: equal versions match, and legacyVersion and currentVersion match each
   * other in either order. Any other pair fails.
   */
  public boolean isCompatibleWith(Identity identity) {
    if (this.version.equals(identity.version)) return true;
    if (this.version.equals(legacyVersion) && identity.version.equals(currentVersion)) return true;
    if (this.version.equals(currentVersion) && identity.version.equals(legacyVersion)) return true;
    return false;
  }

  /**
   * Depends only on version, so every instance with the same version shares a hash.
   */
  public int hashCode() {
    return version.hashCode();
  }

  public int compareTo(Object o) {
    Identity identity = (Identity)o;
    // Both versions are parsed as doubles, so "2.0" sorts after "1.99". A non-numeric version
    // throws NumberFormatException.
    return Double.valueOf(version).compareTo(Double.valueOf(identity.version));
  }

  public void write(OutputStream out) throws IOException {
    Assert.notNull(out);
    // With an empty name, only the identity line is written.
    if (name.length() > 0) {
      out.write(new StringBuffer().append(name).append(lineEnd).toString().getBytes(strings[4]));
    }
    out.write(new StringBuffer().append(toString()).append(lineEnd).toString().getBytes(strings[3]));
  }

  // a single character gets an extra XOR before decryption
  private static char[] toXorChars(String input) {
    char[] chars = input.toCharArray();
    chars = chars.length == 1 ? new char[] { (char) (chars[0] ^ (char)0x6D) } : chars;
    return chars;
  }

  // XOR with a repeating five-character key
  private static String decrypt(char[] input) {
    char[] chars = new char[input.length];
    for (int i = 0, count = chars.length; i < count; i++) {
      chars[i] = (char)(input[i] ^ (char)(i % 5 == 0 ? 0x01 : (i % 5 == 1 ? 0x2F : (
            (i % 5 == 2 ? 0x04 :(i % 5 == 3 ? 0x3E : 0x6D))))));
    }
    return new String(chars).intern();
  }
}
