package com.elrorio.util.buffers;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Provides a file storage mechanism.  Uses a {@link java.io.RandomAccessFile}
 * for reading and writing to a temporary file.  (Temporary files are created
 * using the {@link java.io.File#createTempFile(String, String)} method.)  The temporary file is
 * deleted when this buffer is deleted using {@link #close()}, or when this
 * object is garbage collected.
 * 
 * @see java.io.File#createTempFile(String, String)
 *
 */
public class FileBuffer implements Buffer {

    private final File file;
    private final RandomAccessFile data;
    private long readIndex;
    private long writeIndex;
    private static final String[] messages;

    static {
        {
            messages = new String[]{xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars("")),
                    xorToString(xorChars(""))};
        }

    }
    
    /**
     * Creates a new temporary buffer.
     * @throws IOException if an error occurs creating the buffer.
     */
    public FileBuffer() throws IOException {
        super();
        this.file = File.createTempFile(messages[2], messages[3]);
        this.file.deleteOnExit();
        this.data = new RandomAccessFile(file, messages[1]);
    }
	
	/**
     * Returns the next byte of available data from this buffer.
     * @return int the next byte of data from this buffer.
     * @throws IOException if an I/O error occurred.
     */
	public int read() throws IOException {
        data.seek(readIndex);
        int b = data.read();
        if(b != -1) {
        	readIndex++;
        }
        return b;
	}
	
    /**
     * Stores the bytes of data from this buffer into the buffer argument.
     * This method provided for convenience only, and calls {@link #read(byte[], int, int)}.
     * @param buffer the buffer to read data into.
     * @return int the number of bytes read from this buffer.
     * @throws IOException if an I/O error occurred.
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
     * @throws IOException if an I/O error occurred.
     */
	public int read(byte[] buffer, int offset, int length) throws IOException {
        data.seek(readIndex);
		int read = data.read(buffer, offset, length);
		if(read != -1) {
			readIndex += read;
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
     * @param readIndex the new read offset.
     */
	public void setReadIndex(long readIndex) {
		Assert.inRangeInclusive(readIndex, 0L, writeIndex - 1, messages[0]);
		this.readIndex = readIndex;
	}
	
    /** Writes data to this buffer.
     * @param theByte the byte to write to this buffer.
     * @throws java.io.IOException if an I/O error occurred.
     */
    public void write(int theByte) throws IOException {
        data.seek(writeIndex);
        data.write(theByte);
        writeIndex++;
    }

    /**
     * Writes data from a buffer to this buffer.  Calls {@link #write(byte[], int, int)}.
     * @param buffer the buffer of data containing the source data.
     * @throws java.io.IOException if an I/O error occurred.
     */
	public void write(byte[] buffer) throws IOException {
		write(buffer, 0, buffer.length);
	}
    
    /**
     * Writes data from a buffer to this buffer.
     * @param buffer the buffer of data containing the source data.
     * @param offset the start offset in the source
     * @param length the number of bytes to write
     * @throws java.io.IOException if an I/O error occurred.
     */
	public void write(byte[] buffer, int offset, int length) throws IOException {
        data.seek(writeIndex);
        data.write(buffer, offset, length);
        writeIndex += length;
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
    	this.writeIndex = 0;
    }

    /**
     * Closes this buffer and releases any resources held by the buffer.
     * The file used to back this buffer is deleted.
     */
    public void close() {
        IOTools.close(data); // close before trying to delete the file
        file.delete();
    }

    /**
     * Ensures the buffer is closed on GC, freeing any resources held by the buffer.
     *
     * @throws Throwable if an error occurs calling {@link #close()} or
     * {@link Object#finalize()} on the superclass.
     */
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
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
                case 0: b ^= 81; break;
                case 1: b ^= 125; break;
                case 2: b ^= 51; break;
                case 3: b ^= 97; break;
                default: b ^= 103; break;
            }
            bytes[i] = (char) b;
        }
        return new String(bytes).intern();
    }	
}
