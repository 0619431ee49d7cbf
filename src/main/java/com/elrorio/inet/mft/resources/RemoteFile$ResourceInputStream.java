/*
 * Input stream over a remote file that holds a pooled FileTransferResource while it is open and
 * returns it to the pool on close. Reads, marks, resets and skips pass straight to the client
 * stream opened at the path and offset.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.WrappedException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.InputStream;

final class RemoteFile$ResourceInputStream extends InputStream {
    private final FileTransferResource resource;
    private final InputStream in;
    private final ResourcePool pool;
    private boolean closed;

    /**
     * If opening the client stream throws, the constructor does not release the resource, so the
     * caller must.
     */
    public RemoteFile$ResourceInputStream(FileTransferResource resource, String path, long offset, ResourcePool pool) throws WrappedException {
        this.resource = resource;
        this.in = this.resource.asTransfer().getInputStream(path, offset);
        this.pool = pool;
    }

    public int available() throws IOException {
        return in.available();
    }

    public int read() throws IOException {
        return in.read();
    }

    /**
     * The closed flag makes later calls no-ops, so the resource is released once. The flag is set
     * last, so if release throws, a later close tries again.
     */
    public void close() {
        if (closed) return;
        IOTools.close(in);
        pool.releaseResource(resource);
        closed = true;
    }

    public void reset() throws IOException {
        in.reset();
    }

    public boolean markSupported() {
        return in.markSupported();
    }

    public void mark(int readlimit) {
        in.mark(readlimit);
    }

    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    public int read(byte[] b) throws IOException {
        return in.read(b);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }
}
