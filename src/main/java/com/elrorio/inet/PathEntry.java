/*
 * A packet of type 9 that pairs a path with its FileAttributes2. readFrom reads a long id, then
 * the path text and the attributes, builds the entry, and stores the id through setValue. writeTo
 * writes the base packet through super.writeTo, then the path and the attributes. accept hands the
 * entry to the visitor's visit method, which returns the resulting packet.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathEntry extends Packet implements Visitable2 {

  public static final int TYPE = 9;
  private final String path;
  private final FileAttributes2 attrs;

  private static final String[] strings = {
      decode(toChars("")),
      decode(toChars("")),
      decode(toChars("")),
  };

  public static Packet readFrom(java.io.InputStream i) throws IOException {
    // The id comes first on the stream and is not a constructor argument, so it is held here and
    // set after construction.
    long id = LongCodec.readLong(i);
    // Arguments are evaluated left to right, so the path text is read before the attributes.
    Packet p = new PathEntry(ByteBlock.readText(i), FileAttributes2.readFrom(i));
    p.setValue(id);

    return p;
  }

  public PathEntry(String path, FileAttributes2 attrs) {
    super(TYPE);
    Assert.notNull(path);
    Assert.notNull(attrs);
    this.path = path;
    this.attrs = attrs;
  }

  public String getPath() {
    return path;
  }

  public FileAttributes2 getAttrs() {
    return attrs;
  }

  public void writeTo(OutputStream o) throws IOException {
    super.writeTo(o);
    // The path and attributes follow the base packet in the same order that readFrom reads them
    // after the id.
    ByteBlock.writeString(path, o);
    attrs.writeTo(o);
  }

  public Packet accept(PacketVisitor v) throws IOException {
    Assert.notNull(v);
    // This double dispatch lets the visitor pick its overload for PathEntry without any type test.
    return v.visit(this);
  }

  /**
   * Labels 0, 1 and 2 frame the path and the attributes in the text.
   */
  public String toString() {
    StringBuffer b = new StringBuffer();
    b.append(strings[0]);
    b.append(strings[1]).append(path);
    b.append(strings[2]).append(attrs);
    return b.toString();
  }

  private static char[] toChars(String s){
    char[] chars = s.toCharArray();
    if (chars.length == 1){
      chars[0] =(char)(chars[0] ^ 0x70);
    }
    return chars;
  }

  /**
   * The masks cycle 2, 78, 36, 6, 112 by index mod 5.
   */
  private static String decode(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      char c = chars[i];
      int mask;
      switch (i % 5) {
        case 0:
          mask = 2;
          break;
        case 1:
          mask = 78;
          break;
        case 2:
          mask = 36;
          break;
        case 3:
          mask = 6;
          break;
        default:
          mask = 112;
      }

      chars[i] = (char) (c ^ mask);
    }

    return (new String(chars)).intern();
  }
}
