/*
 * Reads a file as an InputStream starting at a given byte offset, handing reads to a
 * RandomAccessFile that it owns and closes. If seeking to the offset fails, the file is closed
 * before the exception is rethrown, so a failed constructor leaves no open handle.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileInputStream extends InputStream {

    protected final RandomAccessFile file;

    public FileInputStream(String file, long offset) throws IOException {
        this(new File(file), offset);
    }

    public FileInputStream(File file, long offset) throws IOException {
        Assert.notNull(file);

        this.file = new RandomAccessFile(file, "");

        try {
            this.file.seek(offset);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public int available() throws IOException {
        return (int)(file.length() - file.getFilePointer());
    }

    public void close() {
        IOTools.close(file);
    }

    /**
     * Clamps the request into 0..available(). For example, skip(10) with 4 bytes left moves 4 and
     * returns 4, and a negative request moves nothing.
     */
    public long skip(long amount) throws IOException {
        if (amount < 0) {
            amount = 0;
        }

        int remaining = available();
        if (amount > remaining) {
            amount = remaining;
        }
        file.seek(file.getFilePointer() + amount);

        return amount;
    }

    public int read() throws IOException {
        return file.read();
    }

    public int read(byte[] buf, int offset, int len) throws IOException {
        return file.read(buf, offset, len);
    }
}
