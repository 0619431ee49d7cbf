/*
 * Decodes the zlib wrapper around deflate data as a resumable state machine. Sub-blocks are
 * delegated to InflateBlocks. init fixes the window size and raw or wrapped mode, then reset
 * positions the state. inflate consumes one input byte per step, and when input runs out it
 * returns while keeping its place in mode, so a later call resumes mid-header or mid-trailer.
 * Header, dictionary id and Adler trailer bytes are read here, and the trailer is compared against
 * the checksum kept in checkBuffer. setDictionary and sync are entry points that move a stream out
 * of the dictionary-wait or bad state back to block decoding.
 */
package com.elrorio.inet;

final class InflateEngine {
    private static final int MAX_WINDOW_BITS = 15;
    private static final int WINDOW_SIZE_LIMIT = 32;
    /**
     * Flush codes for inflate. Only Z_FINISH changes behaviour, making a call that makes progress
     * report Z_BUF_ERROR instead of Z_OK.
     */
    static final int Z_NO_FLUSH = 0, Z_PARTIAL_FLUSH = 1, Z_SYNC_FLUSH = 2, Z_FULL_FLUSH = 3, Z_FINISH = 4;
    private static final int Z_DEFLATED = 8;
    private static final int Z_OK = 0, Z_STREAM_END = 1, Z_NEED_DICT = 2, Z_ERRNO = -1, Z_STREAM_ERROR = -2, Z_DATA_ERROR = -3, Z_MEM_ERROR = -4, Z_BUF_ERROR = -5, Z_VERSION_ERROR = -6;
    /**
     * The states are ordered so that each case can fall through into the next one, from header
     * method through flags, dictionary id, blocks and trailer.
     */
    private static final int STATE_METHOD = 0, STATE_FLAG = 1, STATE_DICT4 = 2, STATE_DICT3 = 3, STATE_DICT2 = 4, STATE_DICT1 = 5, STATE_DICT0 = 6, STATE_BLOCKS = 7, STATE_CHECK4 = 8, STATE_CHECK3 = 9, STATE_CHECK2 = 10, STATE_CHECK1 = 11, STATE_DONE = 12, STATE_BAD = 13;
    int mode;
    /**
     * Holds the first header byte, which the flag check and the window-size check both read.
     */
    int lastByte;
    /**
     * One-slot holder. It is handed to the blocks reset, and its first element is what the stream
     * trailer is compared against.
     */
    long[] checkBuffer = new long[1];
    /**
     * Accumulates a big-endian 32-bit value, either the dictionary id or the trailer checksum.
     */
    long check;
    /**
     * Set to 5 on header or trailer errors. While sync runs, it instead holds how many marker
     * bytes have matched so far.
     */
    int lastStatus;
    int noWrap;
    int windowBits;
    InflateBlocks blocks;
    private static byte[] syncMarker;
    /**
     * The error texts assigned to z.message: 0 for window size, 1 for method, 2 for trailer
     * mismatch, 3 for a missing dictionary, and 4 for the header check.
     */
    private static final String[] messages = new String[] {
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))
    };

    /**
     * Requires blocks to exist, which init ensures before it calls here. Raw streams skip the
     * header and start at block decoding.
     */
    int reset(ZlibStream z) {
        if (z == null || z.inflateState == null) {
            return Z_STREAM_ERROR;
        } else {
            z.totalOutput = z.totalInput = 0;
            z.message = null;
            z.inflateState.mode = z.inflateState.noWrap != 0 ? STATE_BLOCKS : STATE_METHOD;
            z.inflateState.blocks.reset(z, null);
            return Z_OK;
        }
    }

    int end(ZlibStream z) {
        if (blocks != null) {
            blocks.free(z);
        }
        blocks = null;
        return Z_OK;
    }

    /**
     * A negative w selects raw deflate with no header or trailer. For example, w = -15 gives
     * noWrap 1, windowBits 15 and a 32768-byte window. Values outside 8 to 15 free any blocks and
     * fail. noWrap is set on this object but read back through z.inflateState, so z.inflateState
     * must be this engine. Wrapped streams pass this engine to InflateBlocks, while raw streams
     * pass null.
     */
    int init(ZlibStream z, int w) {
        z.message = null;
        blocks = null;
        noWrap = 0;
        if (w < 0) {
            w = -w;
            noWrap = 1;
        }
        if (w < 8 || w > MAX_WINDOW_BITS) {
            end(z);
            return Z_STREAM_ERROR;
        }
        windowBits = w;
        z.inflateState.blocks = new InflateBlocks(z, z.inflateState.noWrap != 0 ? null : this, 1 << w);
        reset(z);
        return Z_OK;
    }

    /**
     * r starts as Z_BUF_ERROR, so a call that consumes no input reports it. Each consumed byte
     * sets r to b. When ZlibStream.instanceCount is zero, each break leaves the switch and the
     * loop dispatches on the newly set mode.
     */
    int inflate(ZlibStream z, int f) {
        int i = ZlibStream.instanceCount;
        if (z == null || z.inflateState == null || z.inputBuffer == null) {
            return Z_STREAM_ERROR;
        }
        int b = f == Z_FINISH ? Z_BUF_ERROR : Z_OK;
        int r = Z_BUF_ERROR;
        while (true) {
            switch (z.inflateState.mode) {
                case STATE_METHOD:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    // The low nibble must be 8, the deflate method. The high nibble plus 8 gives
                    // the window bits. For example, 0x78 means 7 + 8 = 15, which is accepted only
                    // if windowBits is 15.
                    if (((z.inflateState.lastByte = z.inputBuffer[z.inputOffset++]) & 0xf) != Z_DEFLATED) {
                        z.inflateState.mode = STATE_BAD;
                        z.message = messages[1];
                        z.inflateState.lastStatus = 5;
                        if (i == 0)
                            break;
                    }
                    if ((z.inflateState.lastByte >> 4) + 8 > z.inflateState.windowBits) {
                        z.inflateState.mode = STATE_BAD;
                        z.message = messages[0];
                        z.inflateState.lastStatus = 5;
                        if (i == 0)
                            break;
                    }
                    z.inflateState.mode = STATE_FLAG;
                case STATE_FLAG:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    int b2 = (z.inputBuffer[z.inputOffset++]) & 0xff;
                    // The two header bytes read as a big-endian number must be divisible by 31.
                    // For example, 0x78 0x9C gives 30876, which is 31 × 996.
                    if ((((z.inflateState.lastByte << 8) + b2) % 31) != 0) {
                        z.inflateState.mode = STATE_BAD;
                        z.message = messages[4];
                        z.inflateState.lastStatus = 5;
                        if (i == 0)
                            break;
                    }
                    // Bit 0x20 marks a preset dictionary. Without it, decoding goes straight to
                    // the blocks.
                    if ((b2 & 0x20) == 0) {
                        z.inflateState.mode = STATE_BLOCKS;
                        if (i == 0)
                            break;
                    }
                    z.inflateState.mode = STATE_DICT4;
                case STATE_DICT4:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    // The int shift goes negative for bytes of 0x80 and above, and the long mask
                    // removes the sign extension. For example, 0x80 gives 0x80000000.
                    z.inflateState.check = (long)((z.inputBuffer[z.inputOffset++] & 0xff) << 24) & 0xff000000L;
                    z.inflateState.mode = STATE_DICT3;
                case STATE_DICT3:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    z.inflateState.check += (long)((z.inputBuffer[z.inputOffset++] & 0xff) << 16) & 0xff0000L;
                    z.inflateState.mode = STATE_DICT2;
                case STATE_DICT2:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    z.inflateState.check += (long)((z.inputBuffer[z.inputOffset++] & 0xff) << 8) & 0xff00L;
                    z.inflateState.mode = STATE_DICT1;
                case STATE_DICT1:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    z.inflateState.check += (z.inputBuffer[z.inputOffset++] & 0xff);
                    // The dictionary id is exposed in z.adler. Returning Z_NEED_DICT while in
                    // STATE_DICT0 is the only way setDictionary will accept a call.
                    z.adler = z.inflateState.check;
                    z.inflateState.mode = STATE_DICT0;
                    return Z_NEED_DICT;
                case STATE_DICT0:
                    // Calling inflate again without supplying the dictionary ends the stream as
                    // bad.
                    z.inflateState.mode = STATE_BAD;
                    z.message = messages[3];
                    z.inflateState.lastStatus = Z_OK;
                    return Z_STREAM_ERROR;
                case STATE_BLOCKS:
                    // Z_OK from the blocks maps to b. Any result other than stream end is returned
                    // as is, so only a finished block sequence moves on to the trailer.
                    r = z.inflateState.blocks.process(z, r);
                    if(r == Z_DATA_ERROR){
                        z.inflateState.mode = STATE_BAD;
                        z.inflateState.lastStatus = Z_OK;
                        if(i == 0) break;
                    }
                    if(r == Z_OK){ r = b; }
                    if(r != Z_STREAM_END) return r;
                    r = b;
                    // The blocks are reset with checkBuffer here, and checkBuffer[0] is the value
                    // the trailer is compared against below.
                    z.inflateState.blocks.reset(z, z.inflateState.checkBuffer);
                    if(z.inflateState.noWrap != 0) {
                        z.inflateState.mode = STATE_DONE;
                        if(i == 0) break;
                    }
                    z.inflateState.mode = STATE_CHECK4;
                case STATE_CHECK4:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    z.inflateState.check = (long)((z.inputBuffer[z.inputOffset++] & 0xff) << 24) & 0xff000000L;
                    z.inflateState.mode = STATE_CHECK3;
                case STATE_CHECK3:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    z.inflateState.check += (long)((z.inputBuffer[z.inputOffset++] & 0xff) << 16) & 0xff0000L;
                    z.inflateState.mode = STATE_CHECK2;
                case STATE_CHECK2:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    z.inflateState.check += (long)((z.inputBuffer[z.inputOffset++] & 0xff) << 8) & 0xff00L;
                    z.inflateState.mode = STATE_CHECK1;
                case STATE_CHECK1:
                    if(z.inputAvail == 0)
                        return r;
                    r = b;
                    z.inputAvail--;
                    z.totalInput++;
                    z.inflateState.check += (z.inputBuffer[z.inputOffset++] & 0xffL);
                    // Only the low 32 bits are compared, because the trailer is a 32-bit value.
                    if (((int)(z.inflateState.checkBuffer[0])) != ((int)(z.inflateState.check))) {
                        z.inflateState.mode = STATE_BAD;
                        z.message = messages[2];
                        z.inflateState.lastStatus = 5;
                        if (i == 0)
                            break;
                    }
                    z.inflateState.mode = STATE_DONE;
                // STATE_DONE and STATE_BAD return the same code on every later call.
                case STATE_DONE:
                    return Z_STREAM_END;
                case STATE_BAD:
                    return Z_DATA_ERROR;
                default:
                    return Z_STREAM_ERROR;
            }
        }
    }

    /**
     * Accepted only in STATE_DICT0 (mode 6). The dictionary's checksum, seeded with 1, must equal
     * the id read from the stream. z.adler is then reset to the checksum's starting value for the
     * data.
     */
    int setDictionary(ZlibStream z, byte[] dictionary, int dictLength) {
        int index = 0;
        int length = dictLength;
        if (z == null || z.inflateState == null || z.inflateState.mode != 6) {
            return Z_STREAM_ERROR;
        }
        if (z.checksum.update(1L, dictionary, 0, dictLength) != z.adler) {
            return Z_DATA_ERROR;
        }
        z.adler = z.checksum.update(0L, null, 0, 0);
        // A dictionary at least as large as the window keeps only its last window minus one bytes.
        // For example, with 15 bits and 40000 bytes, the length becomes 32767 and the start index
        // 7233.
        if (length >= (1 << z.inflateState.windowBits)) {
            length = (1 << z.inflateState.windowBits) - 1;
            index = dictLength - length;
        }
        z.inflateState.blocks.setDictionary(dictionary, index, length);
        z.inflateState.mode = STATE_BLOCKS;
        return Z_OK;
    }

    /**
     * Forces the bad state and scans the input for a marker. Match progress is saved in
     * lastStatus, so a marker split across input buffers still completes on a later call. With no
     * input, it returns Z_BUF_ERROR.
     */
    int sync(ZlibStream z) {
        int i = ZlibStream.instanceCount;
        int n;
        int p;
        int m;
        if (z == null || z.inflateState == null) {
            return Z_STREAM_ERROR;
        }
        if (z.inflateState.mode != STATE_BAD) {
            z.inflateState.mode = STATE_BAD;
            z.inflateState.lastStatus = Z_OK;
        }
        if ((n = z.inputAvail) == 0) {
            return Z_BUF_ERROR;
        }
        p = z.inputOffset;
        m = z.inflateState.lastStatus;
        // Scan the input for the four-byte sync marker
        while (n != 0 && m < 4) {
            // When instanceCount is zero, a matching byte advances m, a nonzero mismatch restarts
            // at 0, and a zero byte sets m to 4 - m.
            markerCheck: {
                if (z.inputBuffer[p] == syncMarker[m]) {
                    m++;
                    if (i == 0) {
                        break markerCheck;
                    }
                }
                if (z.inputBuffer[p] != 0) {
                    m = 0;
                    if (i != 0) {
                        m = 4 - m;
                    }
                } else {
                    m = 4 - m;
                }
            }
            p++;
            n--;
            if (i != 0) {
                break;
            }
        }
        // Skipped bytes count as consumed input, whether or not the marker was found.
        z.totalInput += p - z.inputOffset;
        z.inputOffset = p;
        z.inputAvail = n;
        z.inflateState.lastStatus = m;
        if (m != 4) {
            return Z_DATA_ERROR;
        }
        // reset clears the totals, so they are saved and restored so that the counts stay
        // continuous across the resync.
        long savedInput = z.totalInput;
        long savedOutput = z.totalOutput;
        reset(z);
        z.totalInput = savedInput;
        z.totalOutput = savedOutput;
        z.inflateState.mode = STATE_BLOCKS;
        return Z_OK;
    }

    /**
     * Delegates to the blocks, and gives Z_STREAM_ERROR if the stream, its state or its blocks are
     * missing.
     */
    int syncPoint(ZlibStream z) {
        if (z == null || z.inflateState == null || z.inflateState.blocks == null) {
            return Z_STREAM_ERROR;
        }
        return z.inflateState.blocks.syncPoint();
    }

    static {
        syncMarker = new byte[]{
        };
    }

    /**
     * Only one-character input is changed, by XOR with 23.
     */
    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 23);
        }
        return chars;
    }

    /**
     * XORs each character with a key chosen by index mod 5 (56, 118, 71, 89, 23), then interns the
     * result.
     */
    private static String charsToString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            char current = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (current ^ key);
        }
        return (new String(chars)).intern();
    }


}
