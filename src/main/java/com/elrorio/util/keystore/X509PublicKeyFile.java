/*
 * Reads and writes a public key as the raw X.509 SubjectPublicKeyInfo bytes of a file.
 * getPublicKey reads the whole file, wraps it in an X509EncodedKeySpec and tries two KeyFactory
 * algorithms in turn, keeping the first key produced. setPublicKey writes the key's getEncoded()
 * bytes. An optional provider name, used only when StringTools.isValidString accepts it, applies
 * to every KeyFactory lookup.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

public class X509PublicKeyFile implements PublicKeyImporter, PublicKeyExporter {
    /**
     * May be null; unlike the file accessors, its getter and setter are not synchronized.
     */
    private String provider;
    protected File file;
    /**
     * Entries 0 and 1 are the algorithm names restoreKey tries in that order; entry 2 is the
     * message for a file neither accepts.
     */
    private static final String[] encodedStrings;
    static {
        encodedStrings = new String[] {
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars(""))
        };
    }

    public X509PublicKeyFile(String provider, File file) {
        setProvider(provider);
        setFile(file);
    }

    public X509PublicKeyFile(File file) {
        this(null, file);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Reads file.length() bytes into one buffer before decoding. An IOException is thrown when
     * neither algorithm accepts the bytes, and the stream is closed either way.
     */
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        byte[] buf = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            IOTools.read(buf, in);
            PublicKey key = restoreKey(buf);
            if (key == null) {
                throw new IOException(encodedStrings[2]);
            }
            return new PublicKeyRecord(key);
        } finally {
            IOTools.close(in);
        }
    }

    /**
     * Writes getEncoded() unchanged; for a key whose encoding is X.509, this is exactly the form
     * getPublicKey reads back.
     */
    public synchronized void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(publicKeyRecord.getKey().getEncoded());
        } finally {
            IOTools.close(out);
        }
    }

    /**
     * generateKey returns null on any failure, so a null from the first algorithm moves on to the
     * second. The outer catch turns any other exception into an IOException with its message.
     */
    private PublicKey restoreKey(byte[] encoded) throws IOException {
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
            PublicKey key = generateKey(keySpec, encodedStrings[0]);
            if (key == null) {
                key = generateKey(keySpec, encodedStrings[1]);
            }
            return key;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns null instead of throwing when the algorithm or provider is unknown or the spec is
     * rejected.
     */
    private PublicKey generateKey(KeySpec keySpec, String algorithm) {
        try {
            KeyFactory factory = StringTools.isValidString(provider) ? KeyFactory.getInstance(algorithm, provider) : KeyFactory.getInstance(algorithm);
            return factory.generatePublic(keySpec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the chars unchanged unless the string is exactly one char long, in which case that
     * char is XORed with 69 first.
     */
    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 69);
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String unscramble(char[] chars) {
        // Position i picks its key by i % 5: for example, index 9 uses 9 % 5 = 4 and is XORed with
        // 69. The result is interned.
        int i = 0;
        int j = chars.length;
        while (j > i) {
            int k = i;
            char m = chars[k];

            int n;
            switch (i % 5) {
                case 0:
                    n = 104;
                    break;
                case 1:
                    n = 23;
                    break;
                case 2:
                    n = 34;
                    break;
                case 3:
                    n = 11;
                    break;
                default:
                    n = 69;
                    break;
            }
            chars[k] = (char) (m ^ n);
            i++;
        }
        return new String(chars).intern();
    }
}
