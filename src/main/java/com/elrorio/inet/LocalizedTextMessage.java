package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper for Localized plain text SSH message.
 */
public final class LocalizedTextMessage extends Message {

  public static final int MESSAGE_ID = 53;

  private static final String[] names = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
  };

  /**
   * Message.
   */
  private final String message;

  /**
   * Language tag.
   */
  private final String languageTag;

  /**
   * Restores a instance from the input stream.
   *
   * @param stream input data stream
   * @return restored message
   * @throws IOException on I/O errors
   */
  public static LocalizedTextMessage readFrom(InputStream stream) throws IOException {
    Assert.notNull(stream);
    String message = new String(ByteBlock.readRawBytes(stream), names[4]);
    String languageTag = new String(ByteBlock.readRawBytes(stream), names[3]);
    return new LocalizedTextMessage(message, languageTag);
  }

  /**
   * Constructs a message.
   *
   * @param message     message to send
   * @param languageTag language tag
   */
  public LocalizedTextMessage(String message, String languageTag) {
    super(MESSAGE_ID);
    Assert.notNull(message);
    Assert.notNull(languageTag);
    this.message = message;
    this.languageTag = languageTag;
  }

  /**
   * Returns the message being transferred.
   *
   * @return message
   */
  public String getMessage() {
    return message;
  }

  /**
   * Returns the language tag.
   *
   * @return language tag
   */
  public String getLanguageTag() {
    return languageTag;
  }

  public void writeTo(OutputStream stream) throws IOException {
    super.writeTo(stream);
    ByteBlock.writeRawBytes(message.getBytes(names[4]), stream);
    ByteBlock.writeRawBytes(languageTag.getBytes(names[3]), stream);
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append(names[1]);
    result.append(names[0]).append(message);
    result.append(names[2]).append(languageTag).append("");
    return result.toString();
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x4d;
    return chars;
  }

  private static String decode(char[] s) {
    for (int i = 0, length = s.length; i < length; i++)
      s[i] ^= ((i % 5)) == (0) ? 110 : ((i % 5)) == (1) ? 76 : ((i % 5)) == (2) ? 42 : ((i % 5)) == (3) ? 106 : 77;
    return new String(s).intern();
  }
}
