/*
 * Reads big-endian integers, length-prefixed byte blocks and text lines from one input stream.
 * Every read ends up in readByte or a read loop, and any end of stream in the middle of a value
 * raises EOFException. readBytes is the base of readString, readBigInteger and readStringArray.
 * close shuts the stream only when this reader owns it.
 */
package com.elrorio.inet.connection;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.StringTokenizer;

public class DataReader {
   //=========================================================================
   // Constructors
   //=========================================================================

   public DataReader(byte[] data) {
      // Marks the array stream as owned, so close closes it.
      this(new ByteArrayInputStream(data), true);
   }

   /**
    * With ownsIn false, close leaves the stream open for the caller.
    */
   public DataReader(InputStream in, boolean ownsIn) {
      Assert.notNull(in);
      this.in = in;
      this.ownsIn = ownsIn;
   }

   //=========================================================================
   // Manipulators
   //=========================================================================

   public void close() {
      if (ownsIn) {
         try {
            in.close();
         } catch (IOException ignore) {
         }
      }
   }

   public boolean hasMoreBytes() throws IOException {
      return readByte() > 0;
   }

   /**
    * Returns 0 to 255; end of stream never comes back as -1 but as EOFException.
    */
   public int readByte() throws IOException {
      int b = in.read();
      if (b < 0) {
         throw new EOFException();
      } else {
         return b;
      }
   }

   public long readUnsignedInt() throws IOException {
      // Masks to 32 bits, e.g. bytes FF FF FF FE give readInt -2 and here 4294967294.
      return readInt() & 0xFFFFFFFFL;
   }

   /**
    * Java evaluates the operands left to right, so the first byte read is the most significant:
    * bytes 00 00 01 02 give 258.
    */
   public int readInt() throws IOException {
      return ((readByte() << 24) |
              (readByte() << 16) |
              (readByte() << 8) |
              (readByte() << 0));
   }

   public BigInteger readLongAsBigInteger() throws IOException {
      return BigInteger.valueOf(readLong()).abs();
   }

   public long readLong() throws IOException {
      long l1 = ((long) ((readByte() << 24) |
            (readByte() << 16) |
            (readByte() << 8) |
            (readByte() << 0))) << 32;
      // The mask is needed because widening an int with its top bit set, such as 0x80000000, fills
      // the upper 32 bits with ones and would spoil l1.
      long l2 = ((long) ((readByte() << 24) |
            (readByte() << 16) |
            (readByte() << 8) |
            (readByte() << 0))) & 0xFFFFFFFFL;
      return (l1 | l2);
   }

   public String readString() throws IOException {
      // Decodes with the platform default charset.
      return new String(readBytes());
   }

   public byte[] readBytes() throws IOException {
      // The 4-byte length is read unsigned, and any value above Integer.MAX_VALUE is rejected. A
      // length of zero skips the loop and yields an empty array.
      long length = readUnsignedInt();
      if (length > Integer.MAX_VALUE) {
         throw new IOException("Invalid data length: " + length);
      }
      int remaining = (int) length;
      // The buffer is capped at 8192 bytes, so a large declared length does not allocate its full
      // size before any data arrives.
      byte[] buffer = new byte[Math.min(remaining, 8192)];
      ByteArrayOutputStream bytes = new ByteArrayOutputStream(buffer.length);
      while (remaining > 0) {
         // read may return fewer bytes than asked, so the loop repeats until remaining reaches
         // zero.
         int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
         if (n < 0) {
            throw new EOFException();
         }
         bytes.write(buffer, 0, n);
         remaining -= n;
      }
      return bytes.toByteArray();
   }

   public BigInteger readBigInteger() throws IOException {
      // Reads the bytes as a big-endian two's-complement value. A zero-length block makes the
      // BigInteger constructor throw NumberFormatException.
      return new BigInteger(readBytes());
   }

   public String[] readStringArray() throws IOException {
      // StringTokenizer drops empty fields: "a,,b" gives {"a","b"}, and an empty string gives a
      // zero-length array.
      StringTokenizer tok = new StringTokenizer(readString(), ",");
      String[] result = new String[tok.countTokens()];
      for (int i = 0; i < result.length; i++) {
         result[i] = tok.nextToken();
      }
      return result;
   }

   /**
    * Maps each byte straight to a char, drops carriage returns anywhere and skips empty lines, so
    * "\r\n\r\nabc\r\n" yields "abc". Running out of input raises EOFException and loses the
    * partial line.
    */
   public String readLine() throws IOException {
      StringBuffer result = new StringBuffer();
      for (; ; ) {
         char c = (char) readByte();
         if (c == '\r') {
            // skip carriage return
         } else if (c == '\n') {
            if (result.length() == 0) {
               // skip empty line
            } else {
               break;
            }
         } else {
            result.append(c);
         }
      }
      return result.length() > 0 ? result.toString() : null;
   }

   public void readFully(byte[] b) throws IOException {
      readFully(b, 0, b.length);
   }

   public void readFully(byte[] bytes,
                         int off,
                         int len) throws IOException {
      int count = 0;
      while (count < len) {
         // Each read writes at off + count, so partial reads fill the range in order.
         int n = in.read(bytes, off + count, len - count);
         if (n < 0) {
            throw new EOFException();
         } else {
            count += n;
         }
      }
   }

   //=========================================================================
   // Instance variables
   //=========================================================================

   private final InputStream in;
   private final boolean ownsIn;
}
