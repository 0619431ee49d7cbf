/*
 * Adapts a RandomAccessStream to java.io.OutputStream. It wraps a given handle or opens a FileNode
 * with open options 4 and 10 and access option 3, the flag LocalFileHandle checks, then seeks to
 * the offset. Writes go straight to the handle; close calls flush.
 */
package com.elrorio.inet.file;

import java.io.IOException;
import java.io.OutputStream;

public class FileHandleOutputStream extends OutputStream {

    private final RandomAccessStream handle;

    private static FileOpenOptions newOpenOptions() {
        FileOpenOptions options = new FileOpenOptions();
        options.setOption4(true);
        options.setOption10(true);
        return options;
    }

    private static FileAccessOptions newAccessOptions() {
        FileAccessOptions accessOptions = new FileAccessOptions();
        accessOptions.setOption3(true);
        return accessOptions;
    }

    public FileHandleOutputStream(FileNode file) throws IOException {
        this(file, 0);
    }

    /**
     * Writes start at initialOffset; with LocalFileHandle they overwrite bytes in place through
     * RandomAccessFile.
     */
    public FileHandleOutputStream(FileNode file, long initialOffset) throws IOException {
        this(file.open(newOpenOptions(), newAccessOptions()));
        handle.seek(initialOffset);
    }

    public FileHandleOutputStream(RandomAccessStream handle) {
        this.handle = handle;
    }

    /**
     * Closing releases the handle (LocalFileHandle closes its file), so later writes fail.
     */
    public synchronized void close() throws IOException {
        handle.flush();
    }

    public void write(int b) throws IOException {
        handle.writeByte(b);
    }

    public synchronized void write(byte[] bytes) throws IOException {
        handle.write(bytes);
    }

    public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
        handle.write(bytes, offset, length);
    }

}
