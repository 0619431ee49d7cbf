/*
 * Reads big-endian fields from a stream: 32-bit ints, byte strings with a 4-byte length prefix,
 * strings decoded with a fixed charset, and BigIntegers prefixed by their bit length. Negative
 * lengths and failed allocations are turned into an IOException carrying one shared message, and
 * bytes are gathered in bounded chunks so that a declared length alone never causes one large
 * allocation.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

  private static final String charset;
  private final DataInputStream input;
  private static final String errorMessage = fromXorChars(toXorChars(""));

  static {
    charset = fromXorChars(toXorChars(""));
  }

  public DataReader(InputStream input) {
    Assert.notNull(input);
    this.input = new DataInputStream(input);
  }

  public int readInt() throws IOException {
    return input.readInt();
  }

  public byte[] readBytes() throws IOException {
    try {
      // A negative size is already rejected inside readExactly; the catches here turn allocation
      // failures into an IOException.
      int size = input.readInt();
      return readExactly(size);
    } catch (NegativeArraySizeException error) {
      throw new IOException(errorMessage);
    } catch (OutOfMemoryError error) {
      throw new IOException(errorMessage);
    }
  }

  public String readString() throws IOException {
    return new String(readBytes(), charset);
  }

  public BigInteger readBigInteger() throws IOException {
    // Converts a bit count to whole bytes, rounding up: 9 bits gives (9+7)/8 = 2 bytes. A count
    // near Integer.MAX_VALUE wraps negative after adding 7, so readExactly rejects it with an
    // IOException.
    int size = (readInt() + 7) / 8;
    if (size == 0) {
      // A zero bit count consumes no bytes and yields the value zero.
      return new BigInteger(new byte[1]);
    }
    try {
      byte[] bytes = readExactly(size);
      return new BigInteger(withSignByte(bytes));
    } catch (NegativeArraySizeException error) {
      throw new IOException(errorMessage);
    } catch (OutOfMemoryError error) {
      throw new IOException(errorMessage);
    }
  }

  private byte[] readExactly(int size) throws IOException {
    if (size < 0) {
      throw new IOException(errorMessage);
    }
    // Reading in chunks of at most 8192 bytes means memory grows only as data actually arrives;
    // for example, 20000 bytes come in reads of up to 8192, 8192 and 3616 bytes.
    int chunkSize = Math.min(size, 8192);
    ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = size;
    while (remaining > 0) {
      int count = input.read(chunk, 0, Math.min(remaining, chunk.length));
      // If the stream ends before size bytes have arrived, the read fails with EOFException
      // instead of returning a short array.
      if (count < 0) {
        throw new EOFException();
      }
      out.write(chunk, 0, count);
      remaining -= count;
    }
    return out.toByteArray();
  }

  private byte[] withSignByte(byte[] bytes) {
    // A leading zero byte is added when the top bit is set, so BigInteger reads the bytes as a
    // positive magnitude: {0x80} becomes {0x00, 0x80}, which is 128 rather than -128.
    if (bytes.length < 1 || bytes[0] >= 0) {
      return bytes;
    }
    byte[] bytesOfs = new byte[bytes.length + 1];
    System.arraycopy(bytes, 0, bytesOfs, 1, bytes.length);
    return bytesOfs;
  }

  private static char[] toXorChars(String s) {
    char[] aC = s.toCharArray();
    if (aC.length == 1) {
      aC[0] = (char) (aC[0] ^ 0x3d);
    }
    return aC;
  }


  private static String fromXorChars(char[] aC) {
    for (int i = 0, l = aC.length; i < l; i++) {
      int j = i % 5;
      int k = 0;
      switch (j) {
        case 0:
          k = 71;
          break;
        case 1:
          k = 48;
          break;
        case 2:
          k = 110;
          break;
        case 3:
          k = 5;
          break;
        default:
          k = 61;
      }
      aC[i] = (char) (aC[i] ^ k);
    }
    return new String(aC).intern();
  }
}
