package com.elrorio.util.buffers;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream backed by a transport agnostic {@link Buffer buffer}.
 *
 */
public class BufferInputStream extends InputStream {
    private final Buffer buffer;

    /**
     * Creates a new instance of the class.
	 *
     * @param buffer the buffer containing the input data
     */
    public BufferInputStream(Buffer buffer) {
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
     * Reads a byte from the underlying buffer.
	 *
     * @return int the read byte
     * @throws IOException if an error occurs reading from the buffer
     */
    public int read() throws IOException {
        return buffer.read();
    }

    /**
     * Reads data from the underlying buffer.
	 *
     * @param bytes   the array to read into
     * @param offset the starting offset in the array
     * @param len   the maximum number of bytes to read
     * @return the number of bytes read
     * @throws IOException if an error occurs reading from the buffer
     */
    public int read(byte[] bytes, int offset, int len) throws IOException {
        return buffer.read(bytes, offset, len);
    }

    /**
     * Returns the number of bytes available in the underlying buffer.
	 *
     * @return int the number of available bytes
     * @throws IOException if an I/O error occurs
     */
    public int available() throws IOException {
        return (int) buffer.available();
    }
}
