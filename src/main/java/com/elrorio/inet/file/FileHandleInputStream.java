/*
 * Adapts a RandomAccessStream to java.io.InputStream. It either wraps a handle the caller supplies
 * or opens a FileNode with open options 3 and 9 and access option 1, then seeks to the start
 * offset. Each read goes straight to the handle, and close calls flush, which for LocalFileHandle
 * closes the file.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;

public class FileHandleInputStream extends InputStream {

    protected final RandomAccessStream handle;

    /**
     * A fresh options object per open, so handles never share a flags object.
     */
    private static FileOpenOptions newOpenOptions() {
        FileOpenOptions options = new FileOpenOptions();
        options.setOption3(true);
        options.setOption9(true);
        return options;
    }

    private static FileAccessOptions newAccessOptions() {
        FileAccessOptions accessOptions = new FileAccessOptions();
        accessOptions.setOption1(true);
        return accessOptions;
    }

    public FileHandleInputStream(FileNode file) throws IOException {
        this(file, 0);
    }

    /**
     * The handle must exist before seek can run, so opening happens in the this(...) call; the
     * one-argument constructor passes offset 0.
     */
    public FileHandleInputStream(FileNode file, long initialOffset) throws IOException {
        this(file.open(newOpenOptions(), newAccessOptions()));
        handle.seek(initialOffset);
    }

    public FileHandleInputStream(RandomAccessStream handle) {
        Assert.notNull(handle);
        this.handle = handle;
    }

    /**
     * The stream is single-use: after flush the handle's file is closed, so later reads fail.
     */
    public synchronized void close() throws IOException {
        handle.flush();
    }

    /**
     * Gives back the handle's result as is, so end of file is -1 when the handle follows
     * RandomAccessFile.read.
     */
    public synchronized int read() throws IOException {
        return handle.readByte();
    }

    public synchronized int read(byte[] bytes) throws IOException {
        return handle.read(bytes);
    }

    public synchronized int read(byte[] bytes, int offset, int length) throws IOException {
        return handle.read(bytes, offset, length);
    }

}
