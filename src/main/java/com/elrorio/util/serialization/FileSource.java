package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A data source in a file.
 */
public class FileSource implements DataSource {

    protected final File file;

    public FileSource(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    public boolean isAvailable() {
        return file.isFile();
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }
}
