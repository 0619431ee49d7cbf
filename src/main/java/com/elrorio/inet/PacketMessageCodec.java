package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * java.io based serialization codec for range records.
 */
public final class PacketMessageCodec implements MessageCodec5 {

  /**
   * Message type.
   */
  public int getType() {
    return 91;
  }

  /**
   * Target message classes.
   *
   * @return the handled message class
   */
  public Class[] getMessageClasses() {
    return new Class[]{messageClass == null ? messageClass = loadClass(className) : messageClass};
  }

  /**
   * Writes the message to the output stream.
   *
   * @param command command to write
   * @param stream output stream
   * @throws IOException on I/O errors
   */
  public void write(AbstractTimedCommand command, OutputStream stream) throws IOException {
    RangeRecord message = (RangeRecord) command;
    LongCodec.writeLong(message.getStartTime(), stream);
    LongCodec.writeLong(message.getEndTime(), stream);
    LongCodec.writeLong(message.getOffset(), stream);
    LongCodec.writeLong(message.getLength(), stream);
    stream.write(message.getData());
  }

  /**
   * Builds an instance by reading the data from the input stream.
   *
   * @param c session context
   * @param stream input stream
   * @return target instance
   * @throws IOException on I/O errors
   */
  public AbstractTimedCommand read(SessionContext c, InputStream stream) throws IOException {
    long startTime = LongCodec.readLong(stream);
    long endTime = LongCodec.readLong(stream);
    long offset = LongCodec.readLong(stream);
    long length = LongCodec.readLong(stream);
    byte[] data = new byte[stream.available()];
    IOTools.read(data, stream);
    return RangeRecord.newRecord(c, startTime, endTime, offset, length, data);
  }

  static Class messageClass;

  private static final String className = decode(toChars(""));

  static Class loadClass(String type) {
    try {
      return Class.forName(type);
    }
    catch (ClassNotFoundException exception) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 0x1b;
    return chars;
  }

  private static String decode(char[] s) {
    for (int i = 0, length = s.length; i < length; i++)
      s[i] ^= ((i % 5)) == (0) ? 120 : ((i % 5)) == (1) ? 122 : ((i % 5)) == (2) ? 41 : ((i % 5)) == (3) ? 127 : 27;
    return new String(s).intern();
  }
}
