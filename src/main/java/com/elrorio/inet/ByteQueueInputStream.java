/*
 * An InputStream fed by whole byte arrays that producer threads push with write, while readers
 * take bytes from the oldest queued array. Readers block while the queue is empty and the stream
 * is open. All public methods synchronize on the instance, and write and close wake waiting
 * readers through notifyAll. offset marks how far the head array has been consumed; once it
 * reaches that array's length the array is dropped and offset goes back to zero. After close,
 * queued bytes can still be read, and -1 is returned only when nothing remains.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ByteQueueInputStream extends InputStream {
    public ByteQueueInputStream() {
        chunks = new ArrayList();
    }

    public synchronized void write(byte abyte0[]) {
        Assert.notNull(abyte0);
        // Empty arrays are ignored so every queued chunk holds at least one unread byte, which
        // read relies on; writes after close are dropped without error.
        if (closed || abyte0.length == 0)
            return;

        chunks.add(abyte0);
        notifyAll();
    }

    public synchronized int available() {
        int i = 0;
        int j = chunks.size();

        for (int k = 0; k < j; k++) {
            byte abyte0[] = (byte[]) (byte[]) chunks.get(k);
            // Only the head chunk can be partly consumed, so offset is subtracted from it alone:
            // chunks of 5 and 3 bytes with offset 2 give 3 + 3 = 6.
            i += k != 0 ? abyte0.length : abyte0.length - offset;
        }

        return i;
    }

    public synchronized int read() {
        if (!waitForData())
            return -1;

        byte abyte0[] = (byte[]) (byte[]) chunks.get(0);
        int i = abyte0[offset++] & 255;
        discardConsumedChunk();
        return i;
    }

    public synchronized int read(byte abyte0[], int i, int j) {
        Assert.isValidArray(abyte0, i, j);
        if (!waitForData())
            return -1;

        byte abyte1[] = (byte[]) (byte[]) chunks.get(0);
        int k = abyte1.length - offset;
        // Copies at most what remains of the head chunk, so one call never spans two chunks and
        // can return fewer than j bytes even when more are queued.
        int l = j <= k ? j : k;
        System.arraycopy(abyte1, offset, abyte0, i, l);
        offset += l;
        discardConsumedChunk();
        return l;
    }

    public synchronized void close() {
        closed = true;
        notifyAll();
    }

    private void discardConsumedChunk() {
        byte abyte0[] = (byte[]) (byte[]) chunks.get(0);
        // Runs after every read so chunk 0, when present, always has a byte at offset; a 4-byte
        // chunk with offset 4 is removed and offset returns to 0.
        if (offset >= abyte0.length) {
            chunks.remove(0);
            offset = 0;
        }
    }

    // Blocks until a chunk is queued or the stream is closed.
    private boolean waitForData() {
        // Loops because wait can return spuriously or after another reader took the data;
        // exceptions from wait, interrupts included, are swallowed and the reader keeps waiting.
        while (!closed) {
            if (chunks.size() != 0) {
                break;
            }
            try {
                this.wait();
            } catch (Exception exception) {
            }
        }
        // True whenever data is queued, even after close, so buffered bytes drain before end of
        // stream is reported.
        return chunks.size() > 0;
    }

    private final List chunks;
    private int offset;
    private boolean closed;
}
