/*
 * A message of type 80 carrying a request name, a want-reply flag and an opaque data tail.
 * readFrom parses the body that follows the type, and writeTo emits the type through super and
 * then the fields in the same order. accept hands the message to a MessageVisitor3. The name is
 * encoded and decoded with the charset named by strings[3].
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChannelRequest2 extends Message implements Acceptor {
  public static final int REQUEST_TYPE = 80;
  private final String name;
  private final boolean wantReply;
  private final byte[] data;

  public static ChannelRequest2 readFrom(InputStream input) throws IOException {
    Assert.notNull(input);
    String name = new String(ByteBlock.readRawBytes(input), strings[3]);
    boolean reply = BooleanField2.readFlag(input);
    // The tail length is taken from available(), so this reads the rest of the body only when the
    // stream reports all remaining bytes, as a ByteArrayInputStream holding just this message
    // does.
    byte[] data = new byte[input.available()];
    StreamUtils.readFully(data, input);
    return new ChannelRequest2(name, reply, data);
  }

  public ChannelRequest2(String name, boolean wantReply, byte[] data) {
    super(REQUEST_TYPE);
    Assert.notNull(name);
    this.name = name;
    this.wantReply = wantReply;
    // The data array is kept by reference, and getData returns that same array.
    this.data = data;
  }

  public void writeTo(OutputStream output) throws IOException {
    super.writeTo(output);
    ByteBlock.writeRawBytes(name.getBytes(strings[3]), output);
    BooleanField2.writeFlag(wantReply, output);
    // The data is written with no length prefix, so readFrom can recover it only as whatever
    // follows the flag.
    output.write(data);
  }

  public String getName() {
    return name;
  }

  public boolean wantReply() {
    return wantReply;
  }

  public byte[] getData() {
    return data;
  }

  public String toString() {
    // The data bytes are left out of the text form; only the name and the reply flag are shown.
    StringBuffer buf = new StringBuffer();
    buf.append(strings[2]);
    buf.append(strings[0] + name);
    buf.append(strings[1] + wantReply);
    return buf.toString();
  }

  public void accept(MessageVisitor3 visitor) {
    Assert.notNull(visitor);
    // This is a double dispatch: the visitor's overload for ChannelRequest2 is chosen at compile
    // time from this.
    visitor.visit(this);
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
      aC[0] = (char) (aC[0] ^ 0x30);
    }
    return aC;
  }


  private static String fromXorChars(char[] aC) {
    for (int i = 0, l = aC.length; i < l; i++) {
      int j = i % 5;
      int k = 0;
      switch (j) {
        case 0:
          k = 126;
          break;
        case 1:
          k = 77;
          break;
        case 2:
          k = 53;
          break;
        case 3:
          k = 86;
          break;
        default:
          k = 48;
      }
      aC[i] = (char) (aC[i] ^ k);
    }
    return new String(aC).intern();
  }
}
