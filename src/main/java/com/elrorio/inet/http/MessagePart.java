/*
 * A MimeEntity built from raw bytes that reads typed values out of its own headers. size and label
 * are plain fields set through protected setters. Content length, content type, three dates and
 * cookies are looked up by name constants on every call. A missing header gives -1 or null, and a
 * date that fails to parse becomes new Date(-1) rather than null.
 */
package com.elrorio.inet.http;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import com.elrorio.inet.mime.HeaderException;
import com.elrorio.inet.mime.MimeEntity;
import com.elrorio.inet.mime.ParameterizedHeader;

public class MessagePart extends MimeEntity implements Serializable {
  private int size;
  private String label;
  /**
   * Header names and the date pattern used by the getters, chosen by index.
   */
  private static final String[] STRINGS = {decode(prepare("")), decode(prepare("")),
      decode(prepare("")), decode(prepare("")),
      decode(prepare("")), decode(prepare("")), decode(prepare(""))};

  public MessagePart(byte[] data) throws HeaderException {
    super(data);
  }

  public int getSize() {
    return size;
  }

  protected void setSize(int size) {
    this.size = size;
  }

  public String getLabel() {
    return label;
  }

  protected void setLabel(String label) {
    this.label = label;
  }

  /**
   * Returns -1 when the header is absent. A present but non-numeric value makes Integer.parseInt
   * throw NumberFormatException.
   */
  public int getContentLength() {
    int length = -1;
    ParameterizedHeader header = findHeader(STRINGS[3]);
    if (header != null) {
      length = Integer.parseInt(header.getQuotedValue());
    }
    return length;
  }

  public String getContentType() {
    String type = null;
    ParameterizedHeader header = findHeader(STRINGS[0]);
    if (header != null) {
      type = header.getQuotedValue();
    }
    return type;
  }

  /**
   * Returns null only when the header is missing. An unparseable value yields a Date one
   * millisecond before the epoch. getDate and getSentDate follow the same rule with other header
   * names.
   */
  public Date getCreationDate() {
    ParameterizedHeader header = findHeader(STRINGS[1]);
    if (header == null) {
      return null;
    }
    return new Date(parseDate(header.getQuotedValue()));
  }

  public Date getDate() {
    ParameterizedHeader header = findHeader(STRINGS[6]);
    if (header == null) {
      return null;
    }
    return new Date(parseDate(header.getQuotedValue()));
  }

  public Date getSentDate() {
    ParameterizedHeader header = findHeader(STRINGS[5]);
    if (header == null) {
      return null;
    }
    return new Date(parseDate(header.getQuotedValue()));
  }

  // returns -1 when the date cannot be parsed
  private long parseDate(String date) {
    try {
      // A new SimpleDateFormat per call avoids sharing the non-thread-safe formatter. Catching
      // Throwable also covers a null date.
      return new SimpleDateFormat(STRINGS[2]).parse(date).getTime();
    } catch (Throwable e) {
      return -1L;
    }
  }

  /**
   * Scans every header and matches names case-insensitively. Each match is turned back into text
   * via toString, and its bytes are parsed into a Cookie. Wrapping is turned off on every header,
   * matched or not, before the name test.
   */
  public Enumeration getCookies() throws HeaderException {
    Vector cookies = new Vector();
    for (int x = 0; x < headers.size(); x++) {
      ParameterizedHeader header = (ParameterizedHeader) headers.elementAt(x);
      header.setWrapEnabled(false);
      if (header.getName().equalsIgnoreCase(STRINGS[4])) {
        Cookie cookie = new Cookie();
        cookie.parseBytes(header.toString().getBytes());
        cookies.addElement(cookie);
      }
    }
    return cookies.elements();
  }

  /**
   * Only one-character inputs are XORed with 0xa before decode.
   */
  private static char[] prepare(String source) {
    char[] chars = source.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xa;
    }
    return chars;
  }

  /**
   * Same scheme as in AttachmentMessage with its own five keys; for example, index 3 uses key 49.
   */
  private static String decode(char[] chars) {
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 76;
          break;
        case 1:
          key = 88;
          break;
        case 2:
          key = 115;
          break;
        case 3:
          key = 49;
          break;
        default:
          key = 10;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
