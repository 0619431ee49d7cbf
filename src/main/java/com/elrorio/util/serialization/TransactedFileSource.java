package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.transaction.file.FileResourceManager;
import org.apache.commons.transaction.file.ResourceManagerException;

/**
 * A data source in a file that is written in a transaction of a <code>FileResourceManager</code>:
 * the new content replaces the file when the output stream is closed. An optional converter
 * encrypts the content.
 */
public class TransactedFileSource extends FileSource {

    private final CipherStreamConverter converter;
    private final FileResourceManager manager;

    public TransactedFileSource(File file, FileResourceManager manager) {
        this(file, null, manager);
    }

    public TransactedFileSource(File file, CipherStreamConverter converter, FileResourceManager manager) {
        super(file);
        Assert.notNull(manager);
        this.converter = converter;
        this.manager = manager;
    }

    public InputStream getInputStream() throws IOException {
        try {
            InputStream in = manager.readResource(getResourceId());
            return converter != null ? converter.convert(in) : in;
        } catch (ResourceManagerException e) {
            throw wrap(e);
        }
    }

    public OutputStream getOutputStream() throws IOException {
        final Object txId;
        try {
            txId = manager.generatedUniqueTxId();
            manager.startTransaction(txId);
        } catch (ResourceManagerException e) {
            throw wrap(e);
        }
        try {
            OutputStream out = new FilterOutputStream(manager.writeResource(txId, getResourceId())) {
                private boolean closed;

                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                public void close() throws IOException {
                    if (closed)
                        return;
                    closed = true;
                    try {
                        super.close();
                        manager.commitTransaction(txId);
                    } catch (ResourceManagerException e) {
                        rollback(txId);
                        throw wrap(e);
                    } catch (IOException e) {
                        rollback(txId);
                        throw e;
                    }
                }
            };
            return converter != null ? converter.convert(out) : out;
        } catch (ResourceManagerException e) {
            rollback(txId);
            throw wrap(e);
        } catch (IOException e) {
            rollback(txId);
            throw e;
        }
    }

    // the applications give the resource manager the root as its store directory, so ids are absolute paths
    private String getResourceId() {
        return file.getAbsolutePath();
    }

    private void rollback(Object txId) {
        try {
            manager.rollbackTransaction(txId);
        } catch (ResourceManagerException ignore) {
        }
    }

    private static IOException wrap(ResourceManagerException e) {
        return (IOException) new IOException(e.getMessage()).initCause(e);
    }
}
