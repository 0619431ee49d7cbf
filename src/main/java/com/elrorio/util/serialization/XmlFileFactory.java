package com.elrorio.util.serialization;

import com.elrorio.util.Assert;

import java.io.File;

import org.apache.commons.transaction.file.FileResourceManager;

/**
 * Creates XML data files that are written in transactions and encrypted with Blowfish under one
 * key.
 */
public class XmlFileFactory implements DataFileFactory {

    private final FileResourceManager manager;
    private final byte[] key;
    private final byte[] iv;

    public XmlFileFactory(FileResourceManager manager, byte[] key, byte[] iv) {
        Assert.notNull(manager);
        this.manager = manager;
        this.key = key;
        this.iv = iv;
    }

    public DataFile createDataFile(File file) {
        return new XmlFile(new TransactedFileSource(file, CipherStreamConverter.createBlowfishConverter(key, iv),
            manager));
    }
}
