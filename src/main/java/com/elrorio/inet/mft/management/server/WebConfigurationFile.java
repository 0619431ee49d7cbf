package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.TransactedFileSource;
import com.elrorio.util.serialization.XmlFile;

import java.io.File;
import java.io.IOException;

import org.apache.commons.transaction.file.FileResourceManager;

/**
 * The file in which the web server keeps its configuration. Until the file is written, the
 * default configuration is read from it.
 */
class WebConfigurationFile implements DataFile {

    private final DataFile file;

    public WebConfigurationFile(String fileName, FileResourceManager fileResourceManager) {
        file = new XmlFile(new TransactedFileSource(new File(fileName), fileResourceManager));
    }

    public boolean isAvailable() {
        return file.isAvailable();
    }

    public Object read() throws IOException {
        return file.isAvailable() ? file.read() : new WebConfiguration();
    }

    public void write(Object object) throws IOException {
        file.write(object);
    }
}
