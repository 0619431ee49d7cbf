/*
 * A FilterInputStream that pulls raw bytes from the wrapped stream into a 512-byte buffer and runs
 * them through a ZInput to fill the caller's array. One constructor sets up inflation; the other
 * sets up deflation at a given level and sets nowrap, which read then uses to pick the deflate
 * step. read keeps refilling and stepping the ZInput until output appears, the status stops the
 * loop, or the source is exhausted. Byte totals and the flush mode pass straight through to the
 * ZInput.
 */
package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class InflaterInput extends FilterInputStream {

    protected ZInput stream = new ZInput();
    protected int bufferSize = 512;
    protected int flushMode = 0;
    protected byte[] buffer = new byte[bufferSize];
    protected byte[] singleByte = new byte[1];
    protected boolean nowrap;
    private InputStream input = null;
    private boolean endOfInput = false;

    public InflaterInput(InputStream in) {
        super(in);
        input = in;
        stream.inflateInit();
        nowrap = false;
        // The ZInput reads from this class's own buffer, and inputAvail starts at 0 so the first
        // read call refills it from the source.
        stream.inputBuffer = buffer;
        stream.inputOffset = 0;
        stream.inputAvail = 0;
    }

    public InflaterInput(InputStream in, int level) {
        super(in);
        input = in;
        stream.deflateInit(level);
        nowrap = true;
        stream.inputBuffer = buffer;
        stream.inputOffset = 0;
        stream.inputAvail = 0;
    }

    public int read() throws IOException {
        // The byte is masked to the range 0 to 255, so -1 can only mean end of stream.
        if (read (singleByte, 0, 1) == -1) return (-1);
        return (singleByte[0] & 0xff);
    }

    public int read(byte[] target, int off, int len) throws IOException {
        boolean password = BufferFactory.debugEnabled;
        int j, k;
        // A zero-length request returns at once, without reading from the source or stepping the
        // ZInput.
        if (len == 0) {
            return 0;
        }
        stream.outputBuffer = target;
        stream.outputOffset = off;
        stream.outputAvail = len;

        do {
            // The buffer is refilled only after the ZInput has used up its bytes. When the source
            // reports -1, inputAvail is reset to 0 and endOfInput stops any further reads.
            if ((stream.inputAvail == 0) && (!endOfInput)) {
                stream.inputOffset = 0;
                stream.inputAvail = input.read(this.buffer, 0, this.bufferSize);
                if (stream.inputAvail == -1) {
                    stream.inputAvail = 0;
                    endOfInput = true;
                }
            }

            if (nowrap) {
                j = stream.deflate(flushMode);
                if (password) {
                    j = stream.inflate(flushMode);
                }
            } else {
                j = stream.inflate(flushMode);
            }

            // A -5 status after the source has ended ends the stream with -1.
            if ((endOfInput) && (j == -5)) {
                return -1;
            }
            // Any status other than 0 or 1 raises a ProtocolIOException that names the mode and
            // includes the ZInput message.
            if (j != 0 && j != 1) {
                throw new ProtocolIOException((nowrap ? strings[1] : strings[2]) + strings[0] + stream.message);
            }
            // When the source has ended and nothing was written to the caller's array, the result
            // is -1.
            if (endOfInput && stream.outputAvail == len) {
                return -1;
            }
        } while (stream.outputAvail == len && j == 0);
        
        // The count is the requested length minus the space left: with len 100 and outputAvail 40,
        // the result is 60.
        k = len - stream.outputAvail;
        return k;
    }

    public long skip(long n) throws IOException {
        // At most 512 bytes are read into a scratch array per call, so skipping 2000 bytes takes
        // several calls; the return value is whatever read returns.
        int initialSize = 512;
        if (n < initialSize) {
            initialSize = (int) n;
        }
        return (read(new byte[initialSize]));
    }

    public int getFlushMode() {
        return flushMode;
    }

    /**
     * Sets the flush mode passed to each inflate or deflate call.
     *
     * @param flushMode the flush mode
     */
    public void setFlushMode(int flushMode) {
        this.flushMode = flushMode;
    }

    public long getTotalIn() {
        return stream.totalIn;
    }

    public long getTotalOut() {
        return stream.totalOut;
    }

    public void close() throws IOException {
        // Only the wrapped stream is closed here.
        input.close();
    }
    
    private static final String[] strings = new String[]{
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars(""))
    };

    private static char[] toXorChars(String s) {
        char[] aC = s.toCharArray();
        if (aC.length == 1) {
            aC[0] = (char) (aC[0] ^ 0x50);
        }
        return aC;
    }
    
    private static String fromXorChars(char[] aC) {
        for (int i = 0, l = aC.length; i < l; i++) {
            int j = i % 5;
            int k = 0;
            switch (j) {
                case 0:
                    k = 84;
                    break;
                case 1:
                    k = 32;
                    break;
                case 2:
                    k = 67;
                    break;
                case 3:
                    k = 38;
                    break;
                default:
                    k = 80;
            }
            aC[i] = (char) (aC[i] ^ k);
        }
        return new String(aC).intern();
    }
}
