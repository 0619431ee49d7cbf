/*
 * An OutputStream that pushes each write through a ZInput codec and sends the produced bytes to a
 * target stream, using a 512-byte buffer per pass. The one-argument constructor sets the codec up
 * to inflate and the two-argument one to deflate at a level, and the compressing flag chosen there
 * decides which codec calls write, finish and end make. write passes count as the codec's mode
 * argument, finish drains with mode 4, and end releases the codec. close runs finish, end and the
 * target's close in that order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

class DeflatingOutputStream extends OutputStream {

    private static final String strings[] = {
            decodeText(toXorChars("")), decodeText(toXorChars("")), decodeText(toXorChars(""))
    };
    /**
     * Keeps the input and output positions and the running totals between calls; end sets it to
     * null, so end must be the last call that uses the codec.
     */
    protected ZInput encoder;
    protected int bufferSize;
    /**
     * Handed to the codec as its mode argument on every write; it starts at 0 and changes only
     * through setCount.
     */
    protected int count;
    /**
     * Reused output window of bufferSize bytes; each codec pass fills it from index 0.
     */
    protected byte buffer[];
    /**
     * One-byte scratch array that lets write(int) reuse the array path without allocating.
     */
    protected byte singleByte[];
    protected boolean compressing;
    private OutputStream out;


    public DeflatingOutputStream(OutputStream out) {
        encoder = new ZInput();
        bufferSize = 512;
        count = 0;
        buffer = new byte[bufferSize];
        singleByte = new byte[1];
        this.out = out;
        encoder.inflateInit();
        compressing = false;
    }

    public DeflatingOutputStream(OutputStream out, int level) {
        encoder = new ZInput();
        bufferSize = 512;
        count = 0;
        buffer = new byte[bufferSize];
        singleByte = new byte[1];
        this.out = out;
        encoder.deflateInit(level);
        compressing = true;
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 87;
        return chars;
    }

    private static String decodeText(char[] chars) {
        int j = chars.length;
        for (int i = 0; (j = j) > i; i++) {
            char c = chars[i];
            chars[i] = (char) (c ^ (
                    i % 5 == 0 ? 66 :
                            i % 5 == 1 ? 3 :
                                    i % 5 == 2 ? 50 :
                                            i % 5 == 3 ? 125 : 87));
        }

        return (new String(chars)).intern();
    }

    public void write(int i)
            throws IOException {
        // The cast keeps only the low eight bits of i.
        singleByte[0] = (byte) i;
        write(singleByte, 0, 1);
    }

    public void write(byte[] data, int offset, int length)
            throws IOException {
        boolean debug = RuntimeFlags.debugEnabled;
        // A zero length returns before any codec state is touched, so no empty pass reaches the
        // target.
        if (length == 0)
            return;
        encoder.nextIn = data;
        encoder.nextInIndex = offset;
        encoder.availIn = length;
        // Each pass resets the window and writes bufferSize minus availOut bytes. The loop repeats
        // while input remains or the buffer came back full, because a full buffer may hide more
        // output; for example, 1200 bytes of output take passes of 512, 512 and 176.
        do {
            encoder.nextOut = buffer;
            encoder.nextOutIndex = 0;
            encoder.availOut = bufferSize;
            int result;
            if (compressing) {
                result = encoder.deflate(count);
                if (debug)
                    result = encoder.inflate(count);
            } else {
                result = encoder.inflate(count);
            }
            // Any non-zero result becomes a ProtocolIOException that names the direction and
            // carries the codec's message.
            if (result != 0)
                throw new ProtocolIOException((new StringBuffer()).append(compressing ? strings[1] : strings[2])
                        .append(strings[0]).append(encoder.message).toString());
            out.write(buffer, 0, bufferSize - encoder.availOut);
        } while (encoder.availIn > 0 || encoder.availOut == 0);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int i) {
        count = i;
    }

    /**
     * Drains the codec with mode 4 until no input is left and a pass ends with spare room, then
     * flushes the target.
     */
    public void finish()
            throws IOException {
        boolean debug = RuntimeFlags.debugEnabled;
        do {
            encoder.nextOut = buffer;
            encoder.nextOutIndex = 0;
            encoder.availOut = bufferSize;
            int result;
            if (compressing) {
                result = encoder.deflate(4);
                if (debug)
                    result = encoder.inflate(4);
            } else {
                result = encoder.inflate(4);
            }
            // Both 0 and 1 count as success here, while write accepts only 0.
            if (result != 1 && result != 0)
                throw new ProtocolIOException((new StringBuffer()).append(compressing ? strings[1] : strings[2])
                        .append(strings[0]).append(encoder.message).toString());
            // Passes that produced nothing write nothing to the target.
            if (bufferSize - encoder.availOut > 0)
                out.write(buffer, 0, bufferSize - encoder.availOut);
        } while (encoder.availIn > 0 || encoder.availOut == 0);
        try {
            // A failed flush is swallowed, so finish still returns normally after draining.
            flush();
        } catch (IOException ignored) {
        }
    }

    /**
     * Releases the codec for the direction chosen in the constructor, then frees it and drops the
     * reference.
     */
    public void end() {
        if (compressing) {
            encoder.deflateEnd();
            if (RuntimeFlags.debugEnabled)
                encoder.inflateEnd();
        } else {
            encoder.inflateEnd();
        }
        encoder.free();
        encoder = null;
    }

    public void close()
            throws IOException {
        // Errors from finish are ignored so that end and the target's close still run in the
        // finally block.
        try {
            finish();
        } catch (IOException ignored) {
        } finally {
            end();
            out.close();
            out = null;
        }
    }

    /**
     * Reads from encoder, so it works only before end or close.
     */
    public long getTotalIn() {
        return encoder.totalIn;
    }

    public long getTotalOut() {
        return encoder.totalOut;
    }

    public void flush()
            throws IOException {
        out.flush();
    }
}
