/*
 * Decompresses a zlib-wrapped stream as a resumable state machine over the input fields of a
 * ZInput. It parses the two-byte header and an optional four-byte dictionary id, hands the body to
 * a BlockDecoder, then compares the four-byte trailer checksum. initialize must run first to set
 * the window size and create the decoder. inflate can then be called repeatedly, returning when
 * input runs out and resuming from the saved state. sync, setDictionary and getAdler work on the
 * same fields, and end releases the decoder.
 */
package com.elrorio.inet;

final class ZlibInflater {
  private static final int MAX_WBITS = 15;
  private static final int FLAG_BIT = 32;
  static final int Z_NO_FLUSH = 0;
  static final int Z_PARTIAL_FLUSH = 1;
  static final int Z_SYNC_FLUSH = 2;
  static final int Z_FULL_FLUSH = 3;
  static final int Z_FINISH = 4;
  private static final int MIN_WBITS = 8;
  private static final int Z_OK = 0;
  private static final int Z_STREAM_END = 1;
  private static final int Z_NEED_DICT = 2;
  private static final int Z_ERRNO = -1;
  private static final int Z_STREAM_ERROR = -2;
  private static final int Z_DATA_ERROR = -3;
  private static final int Z_MEM_ERROR = -4;
  private static final int Z_BUF_ERROR = -5;
  private static final int Z_VERSION_ERROR = -6;
  private static final int MODE_HEAD = 0;
  private static final int MODE_FLAGS = 1;
  private static final int MODE_DICT_ID = 2;
  private static final int MODE_DICT = 3;
  private static final int MODE_BLOCK = 4;
  private static final int MODE_STORED = 5;
  private static final int MODE_TABLE = 6;
  private static final int MODE_CODES = 7;
  private static final int MODE_CHECK_OUTPUT = 8;
  private static final int MODE_SYNC = 9;
  private static final int MODE_CHECK4 = 10;
  private static final int MODE_CHECK3 = 11;
  private static final int MODE_CHECK2 = 12;
  private static final int MODE_DONE = 13;
  /**
   * Current MODE_* stage; each inflate call resumes from here.
   */
  int state;
  /**
   * First header byte, kept so the second byte can be checked against it.
   */
  int lastByte;
  /**
   * Slot handed to innerDecoder.reset once the body ends; its first element is compared with the
   * trailer value.
   */
  long[] checkBuffer = new long[1];
  /**
   * Accumulates four bytes, most significant first, for both the dictionary id and the trailer.
   */
  long checkValue;
  /**
   * Progress through the sync marker while in the error state; sync reads and updates it.
   */
  int markerIndex;
  /**
   * Non-zero after initialize gets a negative window size, meaning no header or trailer is
   * expected.
   */
  int noWrap;
  int windowBits;
  BlockDecoder innerDecoder;

  private static byte[] syncMarker = new byte[] {};

  private static final String[] messages = new String[] {
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars("")),
    xorDecode(xorChars(""))
  };

  /**
   * Restarts at the header stage, or at the block stage in raw mode. innerDecoder must exist, so
   * initialize has to have run.
   */
  int reset(ZInput z) {
    if (z == null || z.inflater == null) {
      return -2;
    }
    z.totalOut = z.totalIn = 0L;
    z.message = null;
    z.inflater.state = (z.inflater.noWrap != 0) ? 7 : 0;
    z.inflater.innerDecoder.reset(z, null);
    return 0;
  }

  int end(ZInput z) {
    if (this.innerDecoder != null) {
      this.innerDecoder.free(z);
    }
    this.innerDecoder = null;
    return 0;
  }

  /**
   * A negative w selects raw mode, and its magnitude is the window size. For example, -15 gives
   * noWrap 1 and windowBits 15, so the decoder gets a 32768-byte window. Values outside 8 to 15
   * release the decoder and return -2. The code writes through z.inflater, so that field must
   * already refer to this object.
   */
  int initialize(ZInput z, int w) {
    z.message = null;
    this.innerDecoder = null;

    this.noWrap = 0;
    if (w < 0) {
      w = -w;
      this.noWrap = 1;
    }

    if (w < 8 || w > 15) {
      end(z);
      return -2;
    }
    this.windowBits = w;

    z.inflater.innerDecoder = new BlockDecoder(z, (z.inflater.noWrap != 0) ? null : this, 1 << w);

    reset(z);
    return 0;
  }

  /**
   * Each stage takes at most one byte and falls through to the next. When input runs out it
   * returns r, which stays -5 until a byte has been taken during this call.
   */
  int inflate(ZInput z, int f) {
    boolean debug = BufferFactory.debugEnabled;
    if (z == null || z.inflater == null || z.nextIn == null) {
      return -2;
    }
    // result reported once input has been consumed
    int progress = (f == 4) ? -5 : 0;
    int r = -5;
    int k;
    while (true) {
      switch (z.inflater.state) {
        case 0:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          // The low nibble of the first byte is the compression method, and only 8 (deflate) is
          // accepted.
          if (((z.inflater.lastByte = z.nextIn[z.nextInIndex++]) & 0xF) != 8) {
            z.inflater.state = 13;
            z.message = messages[3];
            z.inflater.markerIndex = 5;
            if (!debug) {
              continue;
            }
          }
          // The high nibble plus 8 gives the stream's window bits. For example, byte 0x78 gives 7
          // + 8 = 15, which fails if initialize chose fewer bits.
          if ((z.inflater.lastByte >> 4) + 8 > z.inflater.windowBits) {
            z.inflater.state = 13;
            z.message = messages[2];
            z.inflater.markerIndex = 5;
            if (!debug) {
              continue;
            }
          }
          z.inflater.state = 1;

        case 1:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          k = z.nextIn[z.nextInIndex++] & 0xFF;
          // Both header bytes, read as one 16-bit big-endian number, must be a multiple of 31. For
          // example, 0x78 0x9C is 30876 = 31 * 996.
          if (((z.inflater.lastByte << 8) + k) % 31 != 0) {
            z.inflater.state = 13;
            z.message = messages[1];
            z.inflater.markerIndex = 5;
            if (!debug) {
              continue;
            }
          }
          // Bit 0x20 of the second byte announces a dictionary id; when it is clear, decoding goes
          // straight to blocks.
          if ((k & 0x20) == 0) {
            z.inflater.state = 7;
            if (!debug) {
              continue;
            }
          }
          z.inflater.state = 2;

        case 2:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          z.inflater.checkValue = (z.nextIn[z.nextInIndex++] & 0xFF) << 24 & 0xFF000000L;
          z.inflater.state = 3;

        case 3:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          z.inflater.checkValue += (z.nextIn[z.nextInIndex++] & 0xFF) << 16 & 0xFF0000L;
          z.inflater.state = 4;

        case 4:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          z.inflater.checkValue += (z.nextIn[z.nextInIndex++] & 0xFF) << 8 & 0xFF00L;
          z.inflater.state = 5;

        case 5:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          z.inflater.checkValue += z.nextIn[z.nextInIndex++] & 0xFFL;
          z.adler = z.inflater.checkValue;

          z.inflater.state = 6;

          // Returns -2's sibling code 2 with the id in z.adler; setDictionary must be called to
          // reach the block stage.
          return 2;

        // Reached when inflate runs again before setDictionary has succeeded, which is reported as
        // a stream error.
        case 6:
          z.inflater.state = 13;
          z.message = messages[0];
          z.inflater.markerIndex = 0;
          return -2;

        case 7:
          // A data error moves to the error state, and 0 is replaced by the progress value. Every
          // result except stream end (1) goes back to the caller.
          r = z.inflater.innerDecoder.process(z, r);

          if (r == -3) {
            z.inflater.state = 13;
            z.inflater.markerIndex = 0;
            if (!debug) {
              continue;
            }
          }
          if (r == 0) {
            r = progress;
          }

          if (r != 1) {
            return r;
          }
          r = progress;
          // The decoder is reset with checkBuffer. Raw streams then finish at once, while wrapped
          // streams read the trailer.
          z.inflater.innerDecoder.reset(z, z.inflater.checkBuffer);
          if (z.inflater.noWrap != 0) {
            z.inflater.state = 12;
            if (!debug) {
              continue;
            }
          }
          z.inflater.state = 8;

        case 8:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          z.inflater.checkValue = (z.nextIn[z.nextInIndex++] & 0xFF) << 24 & 0xFF000000L;
          z.inflater.state = 9;

        case 9:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          z.inflater.checkValue += (z.nextIn[z.nextInIndex++] & 0xFF) << 16 & 0xFF0000L;
          z.inflater.state = 10;

        case 10:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          z.inflater.checkValue += (z.nextIn[z.nextInIndex++] & 0xFF) << 8 & 0xFF00L;
          z.inflater.state = 11;

        case 11:
          if (z.availIn == 0) {
            return r;
          }
          r = progress;
          z.availIn--; z.totalIn++;
          z.inflater.checkValue += z.nextIn[z.nextInIndex++] & 0xFFL;
          // Only the low 32 bits of the two values are compared.
          if ((int)(z.inflater.checkBuffer[0]) != (int)(z.inflater.checkValue)) {
            z.inflater.state = 13;
            z.message = messages[4];
            z.inflater.markerIndex = 5;
            if (!debug) {
              continue;
            }
          }
          z.inflater.state = 12;

        // Done stage: later calls return stream end without reading input.
        case 12:
          return 1;

        case 13:
          return -3;
      }

      break;
    }

    return -2;
  }

  // Scans the input for the sync marker and resumes block decoding after it.
  int sync(ZInput z) {
    boolean debug = BufferFactory.debugEnabled;
    if (z == null || z.inflater == null) {
      return -2;
    }

    // The error state is forced. markerIndex is kept only if the state was already the error
    // state, so a scan can continue across calls.
    if (z.inflater.state != 13) {
      z.inflater.state = 13;
      z.inflater.markerIndex = 0;
    }
    int me;
    // With no input, it returns -5 and leaves every counter untouched.
    if ((me = z.availIn) == 0) {
      return -5;
    }
    int k = z.nextInIndex;
    int m = z.inflater.markerIndex;

    while (me != 0 && m < 4) {
      check: {
        if (z.nextIn[k] == syncMarker[m]) {
          m++;
          if (!debug) {
            break check;
          }
        }
        if (z.nextIn[k] != 0) {
          m = 0;
          if (debug) {
            m = 4 - m;
          }
        } else {
          m = 4 - m;
        }
      }
      k++; me--;
      if (debug) {
        break;
      }
    }
    // Scanned bytes are counted in totalIn and dropped from the input even when the marker is
    // incomplete.
    z.totalIn += (k - z.nextInIndex);
    z.nextInIndex = k;
    z.availIn = me;
    z.inflater.markerIndex = m;
    // A partial match returns -3, and markerIndex keeps the count for the next call.
    if (m != 4) {
      return -3;
    }
    // reset clears totalIn and totalOut, so both are saved and restored around it before block
    // decoding resumes.
    long r = z.totalIn;
    long w = z.totalOut;
    reset(z);
    z.totalIn = r;
    z.totalOut = w;
    z.inflater.state = 7;
    return 0;
  }

  private static char[] xorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] = (char)(chars[0] ^ 0x30);
    }
    return chars;
  }

  // Reverses the XOR masking of string constants.
  private static String xorDecode(char[] key) {
    for (int i = 0, j = key.length; i < j; ++i) {
      int k = 48;
      switch (i % 5) {
        case 0:
          k = 118;
          break;
        case 1:
          k = 122;
          break;
        case 2:
          k = 113;
          break;
        case 3:
          k = 125;
          break;
      }
      key[i] = (char)(key[i] ^ k);
    }
    return (new String(key)).intern();
  }

  /**
   * Valid only in state 6, right after inflate returned 2. The dictionary's checksum, started from
   * 1, must match the id from the header, or -3 is returned.
   */
  int setDictionary(ZInput z, byte[] dictionary, int dictLength) {
    int index = 0;
    int length = dictLength;
    if (z == null || z.inflater == null || z.inflater.state != 6) {
      return -2;
    }

    if (z.checksum.update(1L, dictionary, 0, dictLength) != z.adler) {
      return -3;
    }

    z.adler = z.checksum.update(0L, null, 0, 0);

    // Only the last (window size - 1) bytes are kept. For example, with windowBits 8 and a
    // 300-byte dictionary, length becomes 255 and index becomes 45.
    if (length >= 1 << z.inflater.windowBits) {
      length = (1 << z.inflater.windowBits) - 1;
      index = dictLength - length;
    }
    z.inflater.innerDecoder.setDictionary(dictionary, index, length);
    z.inflater.state = 7;
    return 0;
  }

  /**
   * Returns -2 when there is no decoder; otherwise it returns the decoder's running checksum.
   */
  int getAdler(ZInput z) {
    if (z == null || z.inflater == null || z.inflater.innerDecoder == null) {
      return -2;
    }
    return z.inflater.innerDecoder.getAdler();
  }
}
