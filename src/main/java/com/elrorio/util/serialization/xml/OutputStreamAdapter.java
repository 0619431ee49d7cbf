/*
 * Wraps an OutputStream and forwards every write and flush unchanged, but close reaches the
 * wrapped stream only when the adapter is marked as its owner. The one-argument constructor leaves
 * ownership off, so the adapter can be handed to code that closes it without closing the
 * underlying stream.
 */
package com.elrorio.util.serialization.xml;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamAdapter extends OutputStream {

    private final OutputStream out;
    private boolean owner;

    public OutputStreamAdapter(OutputStream out, boolean owner) {
        Assert.notNull(out);
        this.out = out;
        this.owner = owner;
    }

    public OutputStreamAdapter(OutputStream out) {
        this(out, false);
    }

    public OutputStream getOut() {
        return out;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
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

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        if (owner) out.close();
    }

}
