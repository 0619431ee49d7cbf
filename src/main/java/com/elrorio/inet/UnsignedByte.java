/*
 * Value object for an integer from 0 to 255, plus static helpers that read and write single bytes
 * on streams. Instances compare, hash and print by their int value. The static helpers work on
 * plain ints: readUnsigned and byteAt mask to 0 to 255, and writeUnsigned masks before writing.
 * write passes the int straight to OutputStream.write, which keeps only the low eight bits.
 */
package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UnsignedByte implements Comparable {
   public static final int MIN_VALUE = 0;
   public static final int MAX_VALUE = 255;
   public static final int ONE = 1;
   private final int value;
   private static final String ERROR_PREFIX = decode(toChars(""));

   public UnsignedByte(int value) {
      // Out-of-range values such as 256 or -1 fail the assertion, with the value appended to the
      // error text.
      Assert.inRangeInclusive(value, 0L, 255L, ERROR_PREFIX + value);
      this.value = value;
   }

   public int getValue() {
      return this.value;
   }

   public String toString() {
      return Integer.toString(this.value);
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof UnsignedByte)) {
         return false;
      } else {
         UnsignedByte that = (UnsignedByte)other;
         return this.value == that.value;
      }
   }

   /**
    * The hash equals the value, which is consistent with equals comparing the value alone.
    */
   public int hashCode() {
      return this.value;
   }

   public int compareTo(Object other) {
      // Casts without a null or type check. A non-UnsignedByte argument throws ClassCastException,
      // and null throws NullPointerException.
      UnsignedByte that = (UnsignedByte)other;
      if (this.value < that.value) {
         return -1;
      } else if (this.value > that.value) {
         return 1;
      } else {
         return 0;
      }
   }

   public void writeTo(OutputStream stream) throws IOException {
      writeUnsigned(this.value, stream);
   }

   public static int read(InputStream stream) throws IOException {
      // Returns whatever IOTools.read gives, with no masking or range check.
      return IOTools.read(stream);
   }

   public static void write(int value, OutputStream stream) throws IOException {
      stream.write(value);
   }

   public static int byteAt(byte[] bytes, int index) {
      // Masking turns a signed byte into 0 to 255, so byte -1 gives 255 and -128 gives 128.
      return bytes[index] & 255;
   }

   public static int readUnsigned(InputStream stream) throws IOException {
      Assert.notNull(stream);
      // The mask keeps the result within 0 to 255, so the range check in readValue holds for any
      // byte read.
      return StreamUtils.readByte(stream) & 255;
   }

   public static UnsignedByte readValue(InputStream stream) throws IOException {
      return new UnsignedByte(readUnsigned(stream));
   }

   public static void writeUnsigned(int value, OutputStream stream) throws IOException {
      Assert.notNull(stream);
      // Keeps only the low eight bits, so 300 writes 44 and -1 writes 255.
      stream.write(value & 255);
   }

   private static char[] toChars(String text) {
      char[] chars = text.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 115);
      }

      return chars;
   }

   // Reverses the XOR masking applied to the string constants.
   private static String decode(char[] chars) {
      int length = chars.length;

      for(int index = 0; length > index; ++index) {
         char current = chars[index];
         char mask;
         switch(index % 5) {
         case 0:
            mask = '!';
            break;
         case 1:
            mask = '#';
            break;
         case 2:
            mask = '\n';
            break;
         case 3:
            mask = ':';
            break;
         default:
            mask = 's';
         }

         chars[index] = (char)(current ^ mask);
      }

      return (new String(chars)).intern();
   }
}
