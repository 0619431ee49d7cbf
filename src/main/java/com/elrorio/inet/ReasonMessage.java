/*
 * Holds message type 1, which carries a reason code, a description and a language tag. It has two
 * wire forms. In the raw-stream form, both strings are byte blocks in a named charset. In the
 * DataReader/DataWriter form, those classes encode strings themselves. Each writeTo lets the
 * superclass write its part first, then writes the three fields in the order the matching readFrom
 * reads them. It also takes part in visitor dispatch.
 */
package com.elrorio.inet;

import com.elrorio.inet.connection.DataReader;
import com.elrorio.inet.connection.DataWriter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReasonMessage extends Message implements RecordFilter {
  public static final int TYPE = 1;
  private final long reasonCode;
  private final String description;
  private final String languageTag;

  /**
   * Indices 0 to 3 are the prefixes used by toString. Indices 4 and 5 are the charset names for
   * the description and tag bytes.
   */
  private static final String[] labels = new String[] {
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars(""))
  };

  /**
   * Reads only the body: the code, then two ByteBlock blocks decoded with the charsets at labels 4
   * and 5. The caller must already have consumed what super.writeTo wrote.
   */
  public static ReasonMessage readFrom(InputStream is) throws IOException {
    Assert.notNull(is);
    int reasonCode = LongCodec.readInt(is);
    String description = new String(ByteBlock.readRawBytes(is), labels[4]);
    String languageTag = new String(ByteBlock.readRawBytes(is), labels[5]);
    return new ReasonMessage(reasonCode, description, languageTag);
  }

  public static Message readFrom(DataReader reader) throws IOException {
    Assert.notNull(reader);
    long reasonCode = reader.readUnsignedInt();
    String description = reader.readString();
    String languageTag = reader.readString();
    return new ReasonMessage(reasonCode, description, languageTag);
  }

  /**
   * Passes type 1 to the superclass, matching TYPE. Null strings are rejected, so the write paths
   * call getBytes and writeString without null checks.
   */
  public ReasonMessage(long reasonCode, String description, String languageTag) {
    super(1);
    Assert.notNull(description);
    Assert.notNull(languageTag);
    this.reasonCode = reasonCode;
    this.description = description;
    this.languageTag = languageTag;
  }

  public long getReasonCode() {
    return this.reasonCode;
  }

  public String getDescription() {
    return this.description;
  }

  public String getLanguageTag() {
    return this.languageTag;
  }

  public void writeTo(OutputStream os) throws IOException {
    super.writeTo(os);
    LongCodec.writeInt(this.reasonCode, os);
    ByteBlock.writeRawBytes(this.description.getBytes(labels[4]), os);
    ByteBlock.writeRawBytes(this.languageTag.getBytes(labels[5]), os);
  }

  /**
   * Mirrors readFrom(DataReader): the code as an unsigned int, then the description, then the
   * language tag.
   */
  public void writeTo(DataWriter writer) throws IOException {
    super.writeTo(writer);
    writer.writeUnsignedInt(this.reasonCode);
    writer.writeString(this.description);
    writer.writeString(this.languageTag);
  }

  /**
   * Double dispatch: the visitor's overload for this class decides the boolean result.
   */
  public boolean accept(MessageVisitor messageVisitor) {
    return messageVisitor.visit(this);
  }

  /**
   * Output order is label 1, then label 0 with the code, label 2 with the description and label 3
   * with the tag.
   */
  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append(labels[1]);
    result.append(labels[0]).append(this.reasonCode);
    result.append(labels[2]).append(this.description);
    result.append(labels[3]).append(this.languageTag).append("");
    return result.toString();
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 'S');
    }
    return chars;
  }

  // Reverses the XOR masking of string constants.
  private static String xorDecode(char[] key) {
    for (int i = 0, j = key.length; i < j; ++i) {
      int k = 83;
      switch (i % 5) {
        case 0:
          k = 115;
          break;
        case 1:
          k = 58;
          break;
        case 2:
          k = 64;
          break;
        case 3:
          k = 3;
          break;
      }
      key[i] = (char)(key[i] ^ k);
    }
    return (new String(key)).intern();
  }
}
