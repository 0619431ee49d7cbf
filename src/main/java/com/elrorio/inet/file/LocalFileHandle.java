/*
 * RandomAccessStream over a RandomAccessFile opened on the node's absolute path, with the mode
 * taken from access option 3. Position, seek, reads and writes delegate one to one. flush closes
 * the file, so a handle is used once and then released.
 */
package com.elrorio.inet.file;

import com.elrorio.util.Assert;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LocalFileHandle implements RandomAccessStream {

    private RandomAccessFile randomAccessFile;
    private FileNode node;

    /**
     * A file that can't be opened throws FileNotFoundException from RandomAccessFile, before node
     * is stored.
     */
    public LocalFileHandle(FileNode node, FileOpenOptions openOptions, FileAccessOptions accessOptions) throws FileNotFoundException {
        Assert.notNull(node);
        Assert.notNull(openOptions);
        String mode = "";
        if (accessOptions.getOption3()) {
            mode = mode + "";
        }

        this.randomAccessFile = new RandomAccessFile(node.getPath2(), mode);
        this.node = node;
    }

    public void flush() throws IOException {
        // Closes rather than just flushing; after this, every other call throws IOException from
        // the closed file.
        this.randomAccessFile.close();
    }

    public long position() throws IOException {
        return this.randomAccessFile.getFilePointer();
    }

    public void seek(long filePointer) throws IOException {
        this.randomAccessFile.seek(filePointer);
    }

    public int readByte() throws IOException {
        // A value from 0 to 255, or -1 at end of file.
        return this.randomAccessFile.read();
    }

    public int read(byte[] bytes) throws IOException {
        return this.randomAccessFile.read(bytes);
    }

    public int read(byte[] bytes, int offset, int length) throws IOException {
        // May return fewer than length bytes, and -1 at end of file.
        return this.randomAccessFile.read(bytes, offset, length);
    }

    public void writeByte(int val) throws IOException {
        // RandomAccessFile.write keeps only the low eight bits of val.
        this.randomAccessFile.write(val);
    }

    public void write(byte[] bytes) throws IOException {
        this.randomAccessFile.write(bytes);
    }

    public void write(byte[] bytes, int offset, int length) throws IOException {
        this.randomAccessFile.write(bytes, offset, length);
    }

    /**
     * The node passed to the constructor.
     */
    public FileNode getEntry() {
        return this.node;
    }

}
