package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferListener;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies characters one at a time from a Reader to a Writer, flushing the Writer once input ends.
 * It keeps a running total and a batch counter. Whenever the batch reaches threshold, it calls the
 * listener with the batch size and total and resets the batch. For example, threshold 3 and 7
 * characters gives calls with (3, 3) and (3, 6).
 */
class StreamCopier {

    private final Reader reader;
    private final Writer writer;

    private final TransferListener listener;
    private final int threshold;
    private long totalBytes;
    /**
     * Characters counted since the last listener call; reset to zero after each report.
     */
    private int pendingBytes;

    private final CompressedTransfer owner;

    public StreamCopier(CompressedTransfer owner, Reader reader, Writer writer, TransferListener listener, int threshold) {
        this.owner = owner;
        this.reader = reader;
        this.writer = writer;
        this.listener = listener;
        this.threshold = threshold;
    }

    public void copy() throws IOException {
        int b;
        // Reader.read returns -1 only at end of input, which ends the loop.
        while ((b = readByte()) != -1) {
            writer.write(b);
            reportProgress();
        }
        writer.flush();
    }

    private int readByte() throws IOException {
        int b = reader.read();
        // Only real characters are counted; the end-of-input marker is not.
        if (b != -1) {
            totalBytes++;
            pendingBytes++;
        }
        return b;
    }

    private void reportProgress() {
        // A threshold of 1 or less reports after every character.
        if (pendingBytes >= threshold) {
            listener.dataTransferred(owner, pendingBytes, totalBytes);
            pendingBytes = 0;
        }
    }

}
