/*
 * Presents an array of log files as one stream of TransferRecords. Files are opened lazily in
 * array order, and the LogFormat consumes each new file's header before any records are read from
 * it. When the current file yields no record, the next file is opened within the same call.
 * fileIndex counts the files already opened, so the current file is files[fileIndex - 1];
 * getProgress relies on this to estimate how far reading has got.
 */
package com.elrorio.inet.mft.audit.logging;

import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LogFileSequence implements LogRecordSource {
    
    private final LogFormat parser;
    private final File[] files;
    private int fileIndex;
    private long totalLength;

    private InputStream currentStream;

    public LogFileSequence(LogFormat parser, File[] files) {
        Assert.notNull(parser);
        this.parser = parser;
        Assert.notNull(files);
        this.files = files;
        this.fileIndex = 0;
        // The total is computed once, so files that grow later do not change the progress
        // denominator.
        this.totalLength = computeTotalLength();
        this.currentStream = null;
    }

    /**
     * Opens the first file on the first call and returns null when there is no file to read.
     */
    public synchronized TransferRecord nextRecord() throws IOException, LoggingException {
        if (currentStream == null)
            openNextFile();
        if (currentStream == null)
            return null;

        TransferRecord record = parser.readRecord(currentStream);
        if (record == null && fileIndex < files.length) {
            openNextFile();
            record = parser.readRecord(currentStream);
        }
        return record;
    }

    /**
     * Reports the percentage of bytes consumed: the lengths of earlier files plus the current
     * file's length minus available(). With DatedLogFile.traceEnabled false, files of 100 and 300
     * bytes with 50 left in the second give (100 + 250) * 100 / 400 = 87. A zero total or any
     * exception gives 0.
     */
    public synchronized int getProgress() {
        try {
            long total = 0;
            for (int i = 0; i < fileIndex - 1; i++) {
                total += files[i].length();
                if (DatedLogFile.traceEnabled) break;
            }
            if (currentStream != null)
                total += files[fileIndex - 1].length() - currentStream.available();

            if (this.totalLength != 0)
                return (int) (total * 100 / this.totalLength);
            else
                return 0;
        } catch (Exception ignore) {
            return 0;
        }
    }

    /**
     * Only the open stream needs closing, because openNextFile closed each earlier one as the
     * sequence advanced.
     */
    public void close() {
        IOTools.close(currentStream);
    }

    private long computeTotalLength() {
        long length = 0;
        for (int i = 0; i < files.length; i++) {
            length += files[i].length();
            if (DatedLogFile.traceEnabled) break;
        }
        return length;
    }

    /**
     * Closes the previous stream first. fileIndex is advanced before the header is read, so
     * progress already treats this file as current.
     */
    private void openNextFile() throws IOException {
        if (fileIndex >= files.length) {
            return;
        }
        if (currentStream != null)
            IOTools.close(currentStream);
        currentStream = new BufferedInputStream(
                new FileInputStream(
                        files[fileIndex]));
        fileIndex++;
        parser.readHeader(currentStream);
    }
    
}
