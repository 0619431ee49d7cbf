package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a path.
 */
public class PathMessage extends Packet implements Visitable2 {

  public static final int MESSAGE_ID = 15;

  /**
   * Prefix of the string representation.
   */
  private static final String prefix = decode(toChars(""));

  /**
   * The path.
   */
  private final String path;

  /**
   * Restores a instance from the input stream.
   *
   * @param stream input data stream
   * @return restored message
   * @throws IOException on I/O errors
   */
  public static Packet readFrom(InputStream stream) throws IOException {
    return new PathMessage(
        LongCodec.readFrom(stream),
        ByteBlock.readText(stream));
  }

  /**
   * Constructs a message with a preset packet value.
   *
   * @param value packet value
   * @param path path
   */
  private PathMessage(long value, String path) {
    this(path);
    setValue(value);
  }

  /**
   * Constructs a message.
   *
   * @param path path
   */
  public PathMessage(String path) {
    super(MESSAGE_ID);
    Assert.notNull(path);
    this.path = path;
  }

  /**
   * Returns the path.
   *
   * @return path
   */
  public String getPath() {
    return path;
  }

  public void writeTo(OutputStream stream) throws IOException {
    super.writeTo(stream);
    ByteBlock.writeString(path, stream);
  }

  public Packet accept(PacketVisitor visitor) throws IOException {
    Assert.notNull(visitor);
    return visitor.visit(this);
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(prefix).append(path);
    return buffer.toString();
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x48;
    return chars;
  }

  private static String decode(char[] s) {
    for (int i = 0, length = s.length; i < length; i++)
      s[i] ^= ((i % 5)) == (0) ? 31 : ((i % 5)) == (1) ? 90 : ((i % 5)) == (2) ? 115 : ((i % 5)) == (3) ? 112 : 72;
    return new String(s).intern();
  }
}
