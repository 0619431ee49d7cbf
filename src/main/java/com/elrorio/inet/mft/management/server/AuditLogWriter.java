package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.audit.logging.AuditRecordFormatter;
import com.elrorio.inet.mft.audit.logging.LogFileSequence;
import com.elrorio.inet.mft.audit.logging.LogFormat;
import com.elrorio.inet.mft.audit.logging.LogRecordSource;
import com.elrorio.inet.mft.common.TransferRecord;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The audit log file of one domain: records are appended after a header, and read back from the
 * start of the file.
 */
class AuditLogWriter {

    private final File file;
    private final LogFormat format = new AuditRecordFormatter();
    private OutputStream out;

    public AuditLogWriter(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public synchronized void writeRecord(TransferRecord record) throws IOException {
        if (out == null) {
            boolean empty = file.length() == 0;
            out = new BufferedOutputStream(new FileOutputStream(file, true));
            if (empty) {
                format.writeHeader(out);
            }
        }
        format.writeRecord(record, out);
        out.flush();
    }

    public synchronized LogRecordSource openQuery() {
        return new LogFileSequence(format, file.exists() ? new File[] {file} : new File[0]);
    }

    public synchronized void close() {
        IOTools.close(out);
        out = null;
    }

    public synchronized void delete() throws IOException {
        close();
        if (file.exists() && !file.delete()) {
            throw new IOException(file.getAbsolutePath());
        }
    }
}
