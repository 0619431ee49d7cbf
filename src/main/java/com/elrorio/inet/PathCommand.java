/*
 * Packet of type 16 that carries one non-null path. writeTo lets Packet write its own part first
 * and then appends the path with ByteBlock.writeString. readFrom expects an id read by
 * LongCodec.readLong2 followed by the path text, then rebuilds the packet through the private
 * constructor that restores the id. accept hands the packet to a visitor, which returns the
 * resulting packet.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Packet;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A packet carrying a single path.
 */
public class PathCommand extends Packet implements Visitable2 {

   /** The packet type handled by this class ({@value}). */
   public static final int TYPE_ID = 16;

   private final String path;

   /**
    * Called only from readFrom: it runs the public constructor, which sets the type and checks the
    * path, and then stores the id read from the stream.
    */
   private PathCommand(long id, String path) {
      this(path);
      this.setValue(id);
   }

   public PathCommand(String path) {
      super(TYPE_ID);
      // A null path fails here, including one coming back from readFrom.
      Assert.notNull(path);
      this.path = path;
   }

   public String getPath() {
      return this.path;
   }

   public void writeTo(OutputStream output) throws IOException {
      super.writeTo(output);
      ByteBlock.writeString(this.path, output);
   }

   public Packet accept(PacketVisitor visitor) throws IOException {
      Assert.notNull(visitor);
      // The visitor's overload for PathCommand is chosen at compile time from this type.
      return visitor.visit(this);
   }

   public String toString() {
      // The decoded constant serves as a fixed prefix before the path.
      return strings + this.path;
   }

   public static Packet readFrom(InputStream input) throws IOException {
      long id = LongCodec.readLong2(input);
      String path = ByteBlock.readText(input);
      return new PathCommand(id, path);
   }
   private static final String strings = decode(toChars(""));

   /**
    * Only a one-character input gets this extra XOR with 0x43 before decode.
    */
   private static char[] toChars(String str) {
      char[] chars = str.toCharArray();
      if (chars.length == 1) {
         char next = (char) (chars[0] ^ 0x43);
         chars[0] = next;
      }
      return chars;
   }

   // Removes the repeating five-value XOR mask from the string.
   private static String decode(char[] chars) {
      // For example, index 7 (7 % 5 = 2) is XORed with 54 and index 1 with 92.
      for (int i = 0, len = chars.length; i < len; i++) {
         int mask;
         switch (i % 5) {
            case 0:
               mask = 99;
               break;

            case 1:
               mask = 92;
               break;

            case 2:
               mask = 54;
               break;

            case 3:
               mask = 107;
               break;

            default:
               mask = 67;
               break;
         }
         chars[i] ^= mask;
      }
      return new String(chars).intern();
   }

}
