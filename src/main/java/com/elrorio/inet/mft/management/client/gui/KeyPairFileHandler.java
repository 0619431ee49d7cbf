/*
 * Imports a key pair from a file. getKeyPair reads the whole file into memory, parses the bytes
 * with the configured KeyFileLoader using the password as a String, and wraps the result in a
 * KeyPairRecord. Export through setKeyPair always throws IOException. The provider and file
 * accessors are synchronized with getKeyPair, but the password accessors are not.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.hostkey.KeyFileLoader;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class KeyPairFileHandler implements KeyPairImporter, KeyPairExporter
{

    public KeyPairFileHandler(KeyFileLoader keyProvider, File keyFile, char[] keyPassword)
    {
        setKeyProvider(keyProvider);
        setKeyFile(keyFile);
        setKeyPassword(keyPassword);
    }

    public KeyPairFileHandler(KeyFileLoader keyProvider, File keyFile)
    {
        // A missing password becomes an empty char array, which passes the not-null check in
        // setKeyPassword.
        this(keyProvider, keyFile, new char[0]);
    }

    public synchronized KeyFileLoader getKeyProvider()
    {
        return keyProvider;
    }

    public synchronized void setKeyProvider(KeyFileLoader keyProvider)
    {
        // A null provider is rejected here, including when the constructor calls this setter.
        Assert.notNull(keyProvider);
        this.keyProvider = keyProvider;
    }

    public synchronized File getKeyFile()
    {
        return keyFile;
    }

    public synchronized void setKeyFile(File keyFile)
    {
        // A null file is rejected, so getKeyPair always has a file to open.
        Assert.notNull(keyFile);
        this.keyFile = keyFile;
    }

    public char[] getKeyPassword()
    {
        // Returns the stored array itself, so changes made by the caller affect later parses.
        return keyPassword;
    }

    public void setKeyPassword(char[] keyPassword)
    {
        Assert.notNull(keyPassword);
        // The caller's array is stored by reference, not copied.
        this.keyPassword = keyPassword;
    }

    public synchronized KeyPairRecord getKeyPair() throws IOException
    {
        // The stream is opened before the try; if the file cannot be opened, the exception
        // propagates and there is nothing to close.
        FileInputStream in = new FileInputStream(keyFile);
        try
        {
            // The buffer is sized from File.length cast to int; for example, a 0-byte file gives
            // an empty array that is still passed to parse.
            byte[] data = new byte[(int)keyFile.length()];
            IOTools.read(data, in);
            // The char array password is turned into a String for the loader's parse call.
            return new KeyPairRecord(keyProvider.parse(data, new String(keyPassword)));
        }
        finally
        {
            // The stream is closed whether parsing succeeds or throws.
            IOTools.close(in);
        }
    }

    public synchronized void setKeyPair(KeyPairRecord record) throws IOException
    {
        // Exporting is not supported: every call throws, whatever the record.
        throw new IOException(unsupportedMessage);
    }

    private static final String unsupportedMessage = unscrambleString(scrambleChars(""));
    protected File keyFile;
    protected char[] keyPassword;
    protected KeyFileLoader keyProvider;

    private static char[] scrambleChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 90;
        }
        return chars;
    }

    private static String unscrambleString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0: {
                    key = 44;
                    break;
                }
                case 1: {
                    key = 68;
                    break;
                }
                case 2: {
                    key = 63;
                    break;
                }
                case 3: {
                    key = 67;
                    break;
                }
                default: {
                    key = 90;
                    break;
                }
            }
            chars[i] = (char)(c ^ key);
        }
        return new String(chars).intern();
    }
}
