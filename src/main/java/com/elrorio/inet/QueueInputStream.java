package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * InputStream that queues up individual byte arrays
 * to be made available for reading.
 *  
 */
public class QueueInputStream extends InputStream {
    private final List chunks = new ArrayList();
    private int offset;
    private boolean closed;

    
    /**
     * Returns the number of queued bytes that have not been read yet.
     */
    public synchronized int available() {
        int chunkCount = chunks.size();
        
        int bytes = 0;
        for (int i = 0; i < chunkCount; ++i) {
            byte[] chunk = (byte[]) chunks.get(i);
            
            bytes += (i == 0)
                ? (chunk.length - offset)
                : chunk.length;
        }
        return bytes;
    }

    /**
     * Reads the next byte of data from the input stream. 
     * The value byte is returned as an int in the range 0 to 255. If the
     * stream is closed and no data is queued, the value -1 is returned.
     * This method blocks until data is queued or the stream is closed.
     */
    public synchronized int read() {
        boolean open = awaitData();
        if (!open) {
            return -1;
        }
        
        byte[] chunk = (byte[]) chunks.get(0);
        int b = chunk[offset++] & 0xFF;
        
        discardConsumed();
        return b;
    }


    /**
     * Reads up to len bytes from the first queued array into b, starting at
     * off, and returns the number of bytes read. Returns -1 if the stream is
     * closed and no data is queued. This method blocks until data is queued
     * or the stream is closed.
     */
    public synchronized int read(byte[] b, int off, int len) {
        Assert.isValidArray(b, off, len);
        
        boolean open = awaitData();
        if (!open) {
            return -1;
        }
      
        byte[] chunk = (byte[]) chunks.get(0);
        int available = chunk.length - offset;
        
        int bytesToRead = (len > available)
            ? available
            : len;
        
        System.arraycopy(chunk, offset, b, off, bytesToRead);
        this.offset += bytesToRead;
        
        discardConsumed();
        
        return bytesToRead;
    }

    /**
     * Enqueue byte array for reading. Empty arrays and arrays passed
     * after closing are ignored.
     *                    
     * @param data byte array to be enqueued.
     */
    public synchronized void enqueue(byte[] data) {
        Assert.notNull(data);
        
        if (closed || data.length == 0) {
            return;
        }
       
        chunks.add(data);
        notifyAll();
    }
    
    /**
     * Closes the stream and wakes up waiting readers.
     */
    public synchronized void close() {
        closed = true;
        notifyAll();
    }
    
    private void discardConsumed() {
        byte[] chunk = (byte[]) chunks.get(0);
        if (offset < chunk.length) {
            return;
        } 
        chunks.remove(0);
        offset = 0;
    }

    private boolean awaitData() {
        int chunkCount = chunks.size();
       
        while (!closed && chunkCount == 0) {
            try {
                wait();
            } catch (Exception e) {
                // ignore
            }
            chunkCount = chunks.size();
        }
        return chunkCount > 0;
    }
}
