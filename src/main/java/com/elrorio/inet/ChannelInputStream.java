/*
 * Hands blocks of bytes from a feeding thread to reading threads. feed swaps in a new block,
 * records its sequence number and wakes waiters, while read blocks in awaitData until bytes are
 * available or close is called. All buffer access is synchronized on the stream itself, which is
 * also the monitor that wait and notifyAll use.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.ByteArrayStream;

import java.io.InputStream;

public final class ChannelInputStream extends InputStream {

    /**
     * Starts at 1, and is volatile so getSequenceNumber can read it without taking the lock.
     */
    private volatile long sequenceNumber;
    private ByteArrayStream buffer;
    private boolean closed;
    private final AbstractSession2 owner;

    protected ChannelInputStream(AbstractSession2 owner) {
        super();
        this.sequenceNumber = 1;
        this.buffer = new ByteArrayStream();
        this.closed = false;
        this.owner = owner;
    }

    public long getSequenceNumber() {
        return this.sequenceNumber;
    }

    public synchronized void close() {
        this.closed = true;
        this.notifyAll();
    }

    public synchronized int available() {
        return this.buffer.available();
    }

    /**
     * Replaces rather than appends, so bytes not yet read from the previous block are dropped.
     */
    public synchronized void feed(long n, byte[] data) {
        this.sequenceNumber = n;
        this.buffer = new ByteArrayStream(data);
        this.notifyAll();
    }

    public synchronized int read() {
        this.awaitData();
        return this.buffer.read();
    }

    public synchronized int read(byte[] tgt, int offset, int limit) {
        Assert.isValidArray(tgt, offset, limit);
        this.awaitData();
        return this.buffer.read(tgt, offset, limit);
    }

    /**
     * Loops because wait can return without new data. An interrupt is swallowed and the wait
     * resumes, so only data or close ends it.
     */
    protected synchronized void awaitData() {
        while (this.available() == 0 && !this.closed) {
            try {
                this.wait();
            }
            catch (InterruptedException ie) {
            }
        }
    }

}
