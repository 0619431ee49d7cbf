package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.crypto.StringCrypter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A data file that keeps <code>Properties</code>; the values of the given keys are stored encrypted
 * when a crypter is given.
 */
public class PropertiesFile implements DataFile {

    private final DataSource source;
    private final String[] encryptedKeys;
    private final StringCrypter crypter;

    public PropertiesFile(DataSource source, String[] encryptedKeys, StringCrypter crypter) {
        Assert.notNull(source);
        Assert.notNull(encryptedKeys);
        this.source = source;
        this.encryptedKeys = encryptedKeys;
        this.crypter = crypter;
    }

    public boolean isAvailable() {
        return source.isAvailable();
    }

    public Object read() throws IOException {
        Properties properties = new Properties();
        InputStream in = source.getInputStream();
        try {
            properties.load(in);
        } finally {
            IOTools.close(in);
        }
        for (int i = 0; crypter != null && i < encryptedKeys.length; i++) {
            String value = properties.getProperty(encryptedKeys[i]);
            if (value != null)
                properties.setProperty(encryptedKeys[i], crypter.decrypt(value));
        }
        return properties;
    }

    public void write(Object object) throws IOException {
        Properties properties = new Properties();
        properties.putAll((Properties) object);
        for (int i = 0; crypter != null && i < encryptedKeys.length; i++) {
            String value = properties.getProperty(encryptedKeys[i]);
            if (value != null)
                properties.setProperty(encryptedKeys[i], crypter.encrypt(value));
        }
        OutputStream out = source.getOutputStream();
        try {
            properties.store(out, null);
            out.close();
        } finally {
            IOTools.close(out);
        }
    }
}
