package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream backed by a transport agnostic {@link Buffer buffer}.
 *
 */
public class BufferOutputStream extends OutputStream {
    private final Buffer buffer;

    public static boolean skipFlag = false;

    /**
     * Creates a new instance of the class.
	 *
     * @param buffer the buffer to write output into
     */
    public BufferOutputStream(Buffer buffer) {
        Assert.notNull(buffer);

        this.buffer = buffer;
    }

    /**
     * Returns the underlying buffer for this stream.
	 *
     * @return Buffer the buffer
     */
    public Buffer getBuffer() {
        return buffer;
    }

    /**
     * Writes a byte into the underlying buffer.
	 *
     * @param theByte the byte to write
     * @throws IOException if an error occurs writing into the buffer
     */
    public void write(int theByte) throws IOException {
        buffer.write(theByte);
    }

    /**
     * Writes bytes into the underlying buffer.
	 *
     * @param bytes the data to write
     * @param offset the starting offset in <code>bytes</code>
     * @param length the number of bytes to write
     * @throws IOException if an error occurs writing into the buffer
     */
    public void write(byte[] bytes, int offset, int length) throws IOException {
        buffer.write(bytes, offset, length);
    }
}
