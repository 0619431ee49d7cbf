/*
 * Random-access stream over a remote file, identified by the handle bytes the client returns when
 * the file is opened. Each read or write sends the handle and the current position to the client,
 * then advances the position by the number of bytes moved. flush releases the handle through
 * sendBytes and clears it; after that, reads and writes fail in ensureOpen. Every public operation
 * except getEntry is synchronized on the instance, so calls that update the position do not
 * interleave.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.FileAttributes2;
import com.elrorio.inet.file.FileAccessOptions;
import com.elrorio.inet.file.FileNode;
import com.elrorio.inet.file.FileOpenOptions;
import com.elrorio.inet.file.RandomAccessStream;
import com.elrorio.util.Assert;

import java.io.IOException;

public class RemoteFileStream implements RandomAccessStream {
    protected final ProtocolClient client;
    /**
     * Handle of the open file; null once flush has released it.
     */
    protected byte data[];
    /**
     * Offset of the next read or write. seek keeps it non-negative, and reads and writes advance
     * it by the bytes they transfer.
     */
    protected long position;
    protected FileNode file;
    private static final String encodedStrings[] = {
            decode(toChars("")),
            decode(toChars(""))};

    /**
     * Opens the file with the given options and empty attributes, and returns the handle. It runs
     * inside the constructor's delegating call, so the handle exists before any field is set.
     */
    private static byte[] fetchBytes(RemoteFile2 file,
                                     FileOpenOptions openOptions, FileAccessOptions accessOptions)
            throws TransferException {
        Assert.notNull(file);
        Assert.notNull(openOptions);
        Assert.notNull(accessOptions);
        ProtocolClient client = (ProtocolClient) file.getFileSystem();
        return client.getHandle2(file.getPath2(), openOptions,
                accessOptions, new FileAttributes2());
    }

    public RemoteFileStream(RemoteFile2 file, FileOpenOptions openOptions,
                            FileAccessOptions accessOptions) throws TransferException {
        this(fetchBytes(file, openOptions, accessOptions),
                (ProtocolClient) file.getFileSystem());
        // Stored after delegation, because the protected constructor leaves file null; streams
        // built directly from a handle have no entry.
        this.file = file;
    }

    protected RemoteFileStream(byte data[], ProtocolClient client) {
        this.data = null;
        position = 0L;
        file = null;
        Assert.notNull(data);
        Assert.notNull(client);
        this.data = data;
        this.client = client;
    }

    /**
     * A second flush after a successful release does nothing. If the release fails, the handle is
     * kept, so flush can be called again.
     */
    public synchronized void flush() throws IOException {
        if (data == null) {
            return;
        } else {
            try {
                client.sendBytes(data);
                data = null;
            } catch (TransferException e) {
                throw new IOException(e.getMessage());
            }
            return;
        }
    }

    public synchronized long position() {
        return position;
    }

    public synchronized void seek(long position) {
        // Rejects negative offsets with a message made of a table prefix followed by the offset.
        // Offsets past the end of the file are not checked here.
        Assert.greaterOrEqual(position, 0L,
                (new StringBuffer()).append(encodedStrings[1]).append(
                        position).toString());
        this.position = position;
    }

    public synchronized int readByte() throws IOException {
        byte buffer[] = new byte[1];
        int count = read(buffer);
        // Gives -1 at end of data; otherwise it gives the byte as 0 to 255, so a stored byte 0xFF
        // comes back as 255 rather than -1.
        return count <= -1 ? count : buffer[0] & 0xff;
    }

    public synchronized int read(byte b[]) throws IOException {
        return read(b, 0, b.length);
    }

    public synchronized int read(byte b[], int offset, int len)
            throws IOException {
        ensureOpen();
        try {
            // Asks for up to len bytes at the current position; a null chunk means end of file. At
            // most len bytes are copied, and the position moves by the number copied: reading 100
            // bytes at position 0 when 40 come back leaves the position at 40.
            byte chunk[] = client.readData(data, position, len);
            if (chunk == null) {
                return -1;
            }
            int remaining = len <= chunk.length ? len : chunk.length;
            System.arraycopy(chunk, 0, b, offset, remaining);
            position += remaining;
            return remaining;
        } catch (TransferException e) {
            throw new IOException(e.getMessage());
        }
    }

    public synchronized void writeByte(int b) throws IOException {
        byte buffer[] = new byte[1];
        buffer[0] = (byte) (b & 0xff);
        write(buffer);
    }

    public synchronized void write(byte b[]) throws IOException {
        write(b, 0, b.length);
    }

    public synchronized void write(byte b[], int offset, int len)
            throws IOException {
        ensureOpen();
        // Copies exactly len bytes starting at offset into a new array for the client. The
        // position advances only after the client accepts the write.
        byte buffer[] = new byte[len];
        System.arraycopy(b, offset, buffer, 0, buffer.length);
        try {
            client.writeData(data, position, buffer);
            position += len;
        } catch (TransferException e) {
            throw new IOException(e.getMessage());
        }
    }

    public FileNode getEntry() {
        return file;
    }

    /**
     * Blocks reads and writes once flush has released the handle.
     */
    protected void ensureOpen() throws IOException {
        if (data != null) {
            return;
        } else {
            throw new IOException(encodedStrings[0]);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x28);
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            switch (i % 5) {
                case 0: // '\0'
                    chars[i] = (char) (chars[i] ^ 0x5b);
                    break;

                case 1: // '\001'
                    chars[i] = (char) (chars[i] ^ 0x6b);
                    break;

                case 2: // '\002'
                    chars[i] = (char) (chars[i] ^ 0x20);
                    break;

                case 3: // '\003'
                    chars[i] = (char) (chars[i] ^ 0x26);
                    break;

                default:
                    chars[i] = (char) (chars[i] ^ 0x28);
                    break;
            }
        }

        return (new String(chars)).intern();
    }

}
