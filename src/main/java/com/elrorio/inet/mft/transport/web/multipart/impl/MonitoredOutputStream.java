/*
 * Forwards writes to another stream and reports each written byte count to a listener. It calls
 * start on construction, bytesRead after every write and done after close.
 */
package com.elrorio.inet.mft.transport.web.multipart.impl;

import com.elrorio.inet.mft.transport.web.multipart.OutputStreamListener;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class MonitoredOutputStream extends OutputStream {

    private OutputStream out;
    private OutputStreamListener listener;

    public MonitoredOutputStream(OutputStream out, OutputStreamListener listener) {
        Assert.notNull(out);
        Assert.notNull(listener);
        this.out = out;
        this.listener = listener;
        // Calling start here means the listener starts as soon as the stream exists, before any
        // byte is written.
        this.listener.start();
    }

    public void write(int b) throws IOException {
        out.write(b);
        fireBytesRead(1);
    }

    public void write(byte[] bytes) throws IOException {
        // Writes to the wrapped stream directly rather than through this class's other overloads,
        // so each byte is counted once.
        out.write(bytes);
        fireBytesRead(bytes.length);
    }

    public void write(byte[] bytes, int off, int len) throws IOException {
        out.write(bytes, off, len);
        // Counts len, not the array length, since only that slice was written.
        fireBytesRead(len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
        // done fires only if close on the wrapped stream did not throw.
        listener.done();
    }

    private void fireBytesRead(int bytesRead) {
        listener.bytesRead(bytesRead);

    }
}
