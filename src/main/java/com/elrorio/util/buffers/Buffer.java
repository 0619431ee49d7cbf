package com.elrorio.util.buffers;

import java.io.IOException;

/**
 * A buffer of data made available through an interface similar to a standard
 * {@link java.nio.channels.ByteChannel}.
 *
 *
 */
public interface Buffer {
    /**
     * Returns the next byte of available data from this buffer.
     * @return int the next byte of data from this buffer.
     * @throws IOException if an I/O error occurred.
     */
    int read() throws IOException;

    /**
     * Stores the bytes of data from this buffer into the buffer argument.
     * This method provided for convenience only, and calls {@link #read(byte[], int, int)}.
     * @param buffer the buffer to read data into.
     * @return int the number of bytes read from this buffer.
     * @throws IOException if an I/O error occurred.
     */
    int read(byte[] buffer) throws IOException;

    /**
     * Stores the bytes of data from this buffer to the buffer argument.
     * @param buffer the buffer to read data into.
     * @param offset the start offset in the target
     * @param length the maximum number of bytes to read.
     * @return int the number of bytes read from this buffer.
     * @throws IOException if an I/O error occurred.
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * Returns the number of bytes of data that that may be read from this
     * buffer.  Returns 0 if no data is available (pending from the writer).
     * @return long the number of bytes available.
     */
    long available();

    /**
     * Returns the offset within the buffer from which the next byte of data
     * will be read.
     * @return long the current read offset.
     */
    long getReadIndex();

    /**
     * Sets the offset within the buffer from which the next byte of data will
     * be read.
     *
     * @param offset the new read offset.
     */
    void setReadIndex(long offset);

    /** Writes data to this buffer.
     * @param theByte the byte to write to this buffer.
     * @throws IOException if an I/O error occurred.
     */
    void write(int theByte) throws IOException;

    /**
     * Writes data from a buffer to this buffer.  Calls {@link #write(byte[], int, int)}.
     * @param buffer the buffer of data containing the source data.
     * @throws IOException if an I/O error occurred.
     */
    void write(byte[] buffer) throws IOException;

    /**
     * Writes data from a buffer to this buffer.
     * @param buffer the buffer of data containing the source data.
     * @param offset the start offset in the source
     * @param length the number of bytes to write
     * @throws IOException if an I/O error occurred.
     */
    void write(byte[] buffer, int offset, int length) throws IOException;

    /**
     * Returns the offset within the buffer to which the next byte of data
     * will be written.
     * @return long the current write offset.
     */
    long getWriteIndex();

    /**
     * Resets the offset to which the next written byte will be written,
     * back to zero.
     */
    void resetWrite();

    /**
     * Closes this buffer and releases any resources held by the buffer.
     */
    void close();
}
