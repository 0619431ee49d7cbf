package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;

/**
 * Provides RAM only storage.
 * 
 *
 */
public class MemoryBuffer implements Buffer {

	private byte[] data;
	
	private int readIndex;
	private int writeIndex;
	
	private static final String[] messages = {xorToString(xorChars("")),
            xorToString(xorChars(""))};
	
	/**
	 * Creates a new instance of the buffer with a specified initial
	 * capacity. The amount of memory allocated can grow if greater than the
	 * specified capacity).
	 * 
	 * @param capacity the initial capacity for the buffer.
	 */
	public MemoryBuffer(int capacity) {
		super();
		this.data = new byte[capacity];
	}

    /**
     * Creates a new instance of the buffer with a default initial
     * capacity of 1024 bytes.
     */
    public MemoryBuffer() {
        this(1024);
    }

    /**
     * Returns the next byte of available data from this buffer.
     * @return int the next byte of data from this buffer.
     * @throws java.io.IOException if an I/O error occurred or this buffer is closed.
     */
	public int read() throws IOException {
		ensureOpen();
		return (available() > 0) ? (data[readIndex++] & 0xFF) : -1;
	}
	
    /**
     * Stores the bytes of data from this buffer into the buffer argument.
     * This method provided for convenience only, and calls {@link #read(byte[], int, int)}.
     * @param buffer the buffer to read data into.
     * @return int the number of bytes read from this buffer.
     * @throws java.io.IOException if an I/O error occurred or this buffer is closed.
     */
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

    /**
     * Stores the bytes of data from this buffer to the buffer argument.
     * @param buffer the buffer to read data into.
     * @param offset the start offset in the target
     * @param length the maximum number of bytes to read.
     * @return int the number of bytes read from this buffer.
     * @throws IOException if an I/O error occurred or this buffer is closed.
     */
	public int read(byte[] buffer, int offset, int length) throws IOException {
        boolean seenSkip = BufferOutputStream.skipFlag;
		ensureOpen();
		int available = (int) available();
		int len = (length > available) ? available : length;
		System.arraycopy(data, readIndex, buffer, offset, len);
		readIndex += len;
		// Returns -1 when no data is available.
		int read = (available > 0) ? len : -1;
        if(seenSkip) {
            Event.handledCount++;
        }
        return read;
	}

    /**
     * Returns the number of bytes of data that that may be read from this
     * buffer.  Returns 0 if no data is available (pending from the writer).
     * @return long the number of bytes available.
     */
	public long available() {
		return writeIndex - readIndex;
	}

    /**
     * Returns the offset within the buffer from which the next byte of data
     * will be read.
     * @return long the current read offset.
     */
	public long getReadIndex() {
		return readIndex;
	}
	
    /**
	 * Sets the offset within the buffer from which the next byte of data will
	 * be read. The offset must lie between zero and the write offset minus one.
	 *
     * @param offset the new read offset.
     */
	public void setReadIndex(long offset) {
		Assert.inRangeInclusive(offset, 0L, writeIndex - 1, messages[0]);
		readIndex = (int) offset;
	}
	
    /** Writes data to this buffer.
     * @param theByte the byte to write to this buffer.
     * @throws java.io.IOException if an I/O error occurred or this buffer is closed.
     */
    public void write(int theByte) throws IOException {
    	ensureOpen();
        if(free() == 0) {
        	reallocate(data.length);
        }
        data[writeIndex++] = (byte) theByte;
    }

    /**
     * Writes data from a buffer to this buffer.  Calls {@link #write(byte[], int, int)}.
     * @param buffer the buffer of data containing the source data.
     * @throws java.io.IOException if an I/O error occurred or this buffer is closed.
     */
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}
    
    /**
     * Writes data from a buffer to this buffer.
     * @param buffer the buffer of data containing the source data.
     * @param offset the start offset in the source
     * @param length the number of bytes to write
     * @throws java.io.IOException if an I/O error occurred or this buffer is closed.
     */
	public void write(byte[] buffer, int offset, int length) throws IOException {
        boolean seenSkip = BufferOutputStream.skipFlag;
		ensureOpen();
		if(free() < length) {
			reallocate(length - free());
		}
		System.arraycopy(buffer, offset, data, writeIndex, length);
		writeIndex += length;
        if(Event.handledCount != 0) {
            BufferOutputStream.skipFlag = !seenSkip;
        }
	}

    /**
     * Returns the offset within the buffer to which the next byte of data
     * will be written.
     * @return long the current write offset.
     */
    public long getWriteIndex() {
    	return writeIndex;
    }

    /**
     * Resets the offset to which the next written byte will be written,
     * back to zero.
     */
    public void resetWrite() {
    	writeIndex = 0;
    }

    /**
     * Closes this buffer and releases any resources held by the buffer.
     */
    public void close() {
    	data = null;
    }

    private int free() {
    	return data.length - writeIndex;
    }
    
    private void reallocate(int size) {
    	byte[] newData = new byte[data.length + size];
    	System.arraycopy(data, 0, newData, 0, data.length);
    	data = newData;
    }
    
    private void ensureOpen() throws IOException {
    	if(data == null) {
    		throw new IOException(messages[1]);
    	}
    }
    
    private static char[] xorChars(String buffer) {
        char[] data = buffer.toCharArray();
        if (data.length == 1) {
            data[0] ^= 103;
        }
        return data;
    }

    private static String xorToString(char[] data) {
        int len = data.length;
        char[] bytes = data;
        for (int i = 0; i < len; i++) {
            char b = bytes[i];
            switch (i % 5) {
                case 0: b ^= 105; break;
                case 1: b ^= 43; break;
                case 2: b ^= 66; break;
                case 3: b ^= 45; break;
                default: b ^= 103; break;
            }
            bytes[i] = (char) b;
        }
        return new String(bytes).intern();
    }

}
