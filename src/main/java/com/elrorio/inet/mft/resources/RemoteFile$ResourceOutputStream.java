/*
 * Output stream that writes to a remote file through a pooled FileTransferResource and returns it
 * to the pool on close. Writes and flushes pass straight to the client stream.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.WrappedException;
import com.elrorio.util.IOTools;
import com.elrorio.util.resources.ResourcePool;

import java.io.IOException;
import java.io.OutputStream;

final class RemoteFile$ResourceOutputStream extends OutputStream{
    private final FileTransferResource resource;
    private final OutputStream out;
    private final ResourcePool pool;
    private boolean closed;

    public RemoteFile$ResourceOutputStream(FileTransferResource resource, String path, long offset, ResourcePool pool) throws WrappedException {
        this.resource = resource;
        this.out = this.resource.asTransfer().getOutputStream(path, offset, false);
        this.pool = pool;
    }

    /**
     * The closed flag releases the resource once across repeated calls. The client stream is
     * closed before release, so no resource goes back to the pool with a write still open.
     */
    public void close() {
        if (closed) return;
        IOTools.close(out);
        pool.releaseResource(resource);
        closed = true;
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
