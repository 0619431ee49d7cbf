/*
 * An OutputStream that pushes every written byte through a ZlibStream and forwards the produced
 * bytes to a wrapped stream. The one-argument constructor sets up inflate and the level
 * constructor sets up deflate, and wrapped records which one was chosen. write and drain both
 * loop, refilling the same 512-byte buffer and forwarding whatever was produced, until the input
 * is used up and the buffer was not left full. offset is passed as the mode argument on each
 * write, while drain always passes 4. close drains, then releases the ZlibStream, then closes the
 * wrapped stream, in that order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.OutputStream;

public class CompressingOutputStream extends OutputStream {

    /**
     * Owned by this stream. release sets it to null, so no method that touches it may be called
     * afterwards.
     */
    protected ZlibStream state;
    protected int bufferSize;
    /**
     * Passed as the mode argument to deflate or inflate on every write. It starts at 0 and is
     * changed only through setOffset.
     */
    protected int offset;
    protected byte buffer[];
    /**
     * A reused one-byte array for write(int). Concurrent writes on one instance therefore share
     * it.
     */
    protected byte singleByte[];
    /**
     * True only for the level constructor. It decides whether write, drain and release take the
     * deflate path.
     */
    protected boolean wrapped;
    private OutputStream out;
    private static final String strings[] = {
        decrypt(toKeyedChars("")), decrypt(toKeyedChars("")), decrypt(toKeyedChars(""))
    };

    public CompressingOutputStream(OutputStream out) {
        state = new ZlibStream();
        bufferSize = 512;
        offset = 0;
        buffer = new byte[bufferSize];
        singleByte = new byte[1];
        this.out = out;
        // With no level the stream runs inflate, so written data is decompressed before it reaches
        // out.
        state.inflateInit();
        wrapped = false;
    }

    public CompressingOutputStream(OutputStream out, int level) {
        state = new ZlibStream();
        bufferSize = 512;
        offset = 0;
        buffer = new byte[bufferSize];
        singleByte = new byte[1];
        this.out = out;
        // level is forwarded unchanged to deflateInit.
        state.deflateInit(level);
        wrapped = true;
    }

    public void write(int b) throws IOException {
        singleByte[0] = (byte) b;
        write(singleByte, 0, 1);
    }

    /**
     * Zero-length writes return before any ZlibStream fields are set. Any nonzero return code
     * throws ClientIOException, with the ZlibStream message appended to the error text.
     */
    public void write(byte b[], int off, int len) throws IOException {
        int rc;
        boolean hasInstances = ZlibStream.instanceCount != 0;
        if (len == 0) {
            return;
        }

        state.inputBuffer = b;
        state.inputOffset = off;
        state.inputAvail = len;
        do {
            // The output window is reset each pass, so one buffer is reused for every chunk
            // written to out.
            state.outputBuffer = buffer;
            state.outputOffset = 0;
            state.outputAvail = bufferSize;
            if (wrapped) {
                rc = state.deflate(offset);
                if (hasInstances) {
                    rc = state.inflate(offset);
                }
            } else {
                rc = state.inflate(offset);
            }
            if (rc != 0) {
                throw new ClientIOException((new StringBuffer()).append(wrapped ? strings[2] : strings[1]).append(strings[0]).append(state.message).toString());
            }
            // Forwards only the bytes produced in this pass, which is bufferSize minus the space
            // left.
            out.write(buffer, 0, bufferSize - state.outputAvail);
        } while (state.inputAvail > 0 || state.outputAvail == 0);
        return;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Runs with mode 4 and accepts return codes 0 and 1, unlike write, which accepts only 0. An
     * empty pass writes nothing to out.
     */
    public void drain() throws IOException {
        int rc;
        boolean hasInstances = ZlibStream.instanceCount != 0;
        do {
            state.outputBuffer = buffer;
            state.outputOffset = 0;
            state.outputAvail = bufferSize;
            if (wrapped) {
                rc = state.deflate(4);
                if (hasInstances) {
                    rc = state.inflate(4);
                }
            } else {
                rc = state.inflate(4);
            }
            if ((rc != 1) && (rc != 0)) {
                throw new ClientIOException((new StringBuffer()).append(wrapped ? strings[2] : strings[1]).append(strings[0]).append(state.message).toString());
            }
            if (bufferSize - state.outputAvail > 0) {
                out.write(buffer, 0, bufferSize - state.outputAvail);
            }
        } while (state.inputAvail > 0 || state.outputAvail == 0);
        // Any failure to flush the wrapped stream is ignored.
        try {
            flush();
        } catch (IOException ignored) {
        }
    }

    public void release() {
        if (wrapped) {
            state.deflateEnd();
            if (ZlibStream.instanceCount != 0) {
                state.inflateEnd();
            }
        } else {
            state.inflateEnd();
        }
        // After this the instance holds no ZlibStream. getTotalIn, getTotalOut, write and drain
        // must not be called afterwards.
        state.release();
        state = null;
    }

    /**
     * An IOException from drain is swallowed. The finally block still ends the ZlibStream and
     * closes the wrapped stream, then drops the reference to it.
     */
    public void close() throws IOException {
        try {
            drain();        // drain me normally
        } catch (IOException ignored) {
        } finally {
            release();  // but always release my resources
	    out.close(); // and close out
	    out = null;
        }
    }

    public long getTotalIn() {
        return state.totalInput;
    }

    public long getTotalOut() {
        return state.totalOutput;
    }

    /**
     * This flushes only the wrapped stream. Output still held inside the ZlibStream is pushed out
     * by drain, not by this call.
     */
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Only a one-character input is XORed with '_' before decrypt. Other lengths pass through
     * unchanged.
     */
    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '_';    // single characters carry an extra mask
        }
        return chars;
    }

    /**
     * XORs each char in place using the key cycle '>', '\'', '=', 'q', '_' chosen by position mod
     * 5, then interns the result.
     */
    private static String decrypt(char[] chars) {
        int i = 0;
        // XOR each character with a five-value rotating key
        for (int l = chars.length; i < l; i++) {
            int index = i;
            char current = chars[index];
            int targetIndex = i;
            char source = current;
            char[] target = chars;
            int key;
            switch (i % 5) {
                case 0: // '\0'
                    key = '>';
                    break;

                case 1: // '\001'
                    key = '\'';
                    break;

                case 2: // '\002'
                    key = '=';
                    break;

                case 3: // '\003'
                    key = 'q';
                    break;

                default:
                    key = '_';
                    break;
            }
            target[targetIndex] = (char) (source ^ key);
        }

        return (new String(chars)).intern();
    }
}
