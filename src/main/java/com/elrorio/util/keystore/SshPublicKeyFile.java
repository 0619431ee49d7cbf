/*
 * Imports and exports an RSA or DSA public key as a file holding a Base64 key blob. getPublicKey
 * reads the file through loadData, then tries restoreRSAKey and, when that yields null,
 * restoreDSAKey. setPublicKey picks storeRSAKey or storeDSAKey by the key's interface and hands
 * the bytes to saveData. Subclasses such as PuttyPublicKeyFile override only loadData and saveData
 * to change the text framing, so the blob layout is defined in this class alone. Type tags,
 * algorithm names and error messages come from a string table built once at class load.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class SshPublicKeyFile implements PublicKeyImporter, PublicKeyExporter {
    /**
     * Protected so that subclasses can reach it; it is set only through setFile, which rejects
     * null.
     */
    protected File file;
    /**
     * Entries 0 and 4 are the RSA and DSA type tags in the blob, and entry 1 is passed with every
     * type string to Data. Entries 2 and 6 are the KeyFactory algorithm names, and entries 3 and 5
     * are error messages.
     */
    private static final String[] encodedStrings;

    static {
        encodedStrings = new String[] {
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars("")),
                unscramble(toScrambledChars(""))
        };
    }

    public SshPublicKeyFile(File file) {
        setFile(file);
    }

    public synchronized File getFile() {
        return file;
    }

    public synchronized void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Each restore method returns null on a type-tag mismatch or any failure, so the DSA attempt
     * runs only when RSA decoding gave nothing. An IOException is thrown when neither matches, and
     * the reader is closed in every case.
     */
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            byte[] data = loadData(reader);
            PublicKey key = restoreRSAKey(data);
            if (key == null) {
                key = restoreDSAKey(data);
            }
            if (key == null) {
                throw new IOException(encodedStrings[3]);
            }
            return new PublicKeyRecord(key);
        } finally {
            IOTools.close(reader);
        }
    }

    /**
     * The FileWriter is opened, and so the file truncated, before the key type is checked. When
     * loopBreak is set, neither branch writes or returns, so the method ends in the IOException.
     */
    public synchronized void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException {
        boolean loopBreak = KeyPairRecord.loopBreak;
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            PublicKey key = publicKeyRecord.getKey();
            byte[] array;
            if (key instanceof RSAPublicKey) {
                array = storeRSAKey((RSAPublicKey) key);
                if (!loopBreak) {
                    saveData(array, writer);
                    return;
                }
            }
            if (key instanceof DSAPublicKey) {
                array = storeDSAKey((DSAPublicKey) key);
                if (!loopBreak) {
                    saveData(array, writer);
                    return;
                }
            }
            // Reached for keys that are neither RSAPublicKey nor DSAPublicKey, and in the
            // loopBreak case.
            throw new IOException(encodedStrings[5]);
        } finally {
            IOTools.close(writer);
        }
    }

    /**
     * Joins every trimmed line with no separator, splits the result on spaces, and decodes the
     * second token, or the first if there is only one. For "<type> <base64> <comment>" token 1 is
     * the Base64 part, while a bare Base64 line gives only token 0. Trimming before joining lets a
     * Base64 body wrapped over several lines rejoin without gaps.
     */
    protected byte[] loadData(BufferedReader reader) throws IOException {
        boolean loopBreak = KeyPairRecord.loopBreak;
        StringBuffer data = new StringBuffer();
        String str;
        while ((str = reader.readLine()) != null) {
            data.append(str.trim());
            if (loopBreak) {
                break;
            }
        }
        String[] token = StringTools.split(data.toString(), " ", false);
        return Base64Format.parseData(token[token.length < 2 ? 0 : 1]);
    }

    /**
     * Writes the Base64 text alone on one line. loadData reads it back as a single token.
     */
    protected void saveData(byte[] bits, BufferedWriter writer) throws IOException {
        writer.write(Base64Format.formatData(bits));
        writer.newLine();
    }

    /**
     * Blob layout is the type tag, then the public exponent, then the modulus, each written by
     * Data.writeValue; restoreRSAKey reads them in the same order. BigInteger.toByteArray gives
     * two's-complement big-endian bytes, adding a leading zero byte when the top bit is set, so
     * new BigInteger(byte[]) reads the value back as positive.
     */
    protected byte[] storeRSAKey(RSAPublicKey key) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Data.writeValue(encodedStrings[0], encodedStrings[1], baos);
        Data.writeValue(key.getPublicExponent().toByteArray(), baos);
        Data.writeValue(key.getModulus().toByteArray(), baos);
        return baos.toByteArray();
    }

    /**
     * Returns null rather than throwing when the type tag differs or anything fails, which lets
     * getPublicKey fall through to DSA. Catching Throwable also swallows Errors.
     */
    protected PublicKey restoreRSAKey(byte[] bits) {
        ByteArrayInputStream in = new ByteArrayInputStream(bits);
        try {
            String type = Data.readValue(in, encodedStrings[1]);
            if (type.equals(encodedStrings[0])) {
                BigInteger exponent = new BigInteger(Data.readValue(in));
                BigInteger modulus = new BigInteger(Data.readValue(in));
                // RSAPublicKeySpec takes the modulus first, the reverse of the blob order.
                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
                return KeyFactory.getInstance(encodedStrings[2]).generatePublic(keySpec);
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    /**
     * DSA layout is the type tag, then p, q, g and y, in the order restoreDSAKey reads them.
     */
    protected byte[] storeDSAKey(DSAPublicKey key) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DSAParams params = key.getParams();
        Data.writeValue(encodedStrings[4], encodedStrings[1], baos);
        Data.writeValue(params.getP().toByteArray(), baos);
        Data.writeValue(params.getQ().toByteArray(), baos);
        Data.writeValue(params.getG().toByteArray(), baos);
        Data.writeValue(key.getY().toByteArray(), baos);
        return baos.toByteArray();
    }

    protected PublicKey restoreDSAKey(byte[] bits) {
        ByteArrayInputStream in = new ByteArrayInputStream(bits);
        try {
            String type = Data.readValue(in, encodedStrings[1]);
            if (type.equals(encodedStrings[4])) {
                BigInteger p = new BigInteger(Data.readValue(in));
                BigInteger q = new BigInteger(Data.readValue(in));
                BigInteger g = new BigInteger(Data.readValue(in));
                BigInteger y = new BigInteger(Data.readValue(in));
                // DSAPublicKeySpec takes y first, then p, q and g, unlike the blob order.
                DSAPublicKeySpec keySpec = new DSAPublicKeySpec(y, p, q, g);
                return KeyFactory.getInstance(encodedStrings[6]).generatePublic(keySpec);
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    /**
     * Returns the chars unchanged unless the string is exactly one char long, in which case that
     * char is XORed with 98 first.
     */
    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 98);
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String unscramble(char[] chars) {
        // Position i picks its key by i % 5: for example, index 5 uses 5 % 5 = 0 and is XORed with
        // 91. The result is interned.
        int i = 0;
        int j = chars.length;
        while (j > i) {
            int k = i;
            char m = chars[k];

            int n;
            switch (i % 5) {
                case 0:
                    n = 91;
                    break;
                case 1:
                    n = 19;
                    break;
                case 2:
                    n = 15;
                    break;
                case 3:
                    n = 42;
                    break;
                default:
                    n = 98;
                    break;
            }
            chars[k] = (char) (m ^ n);
            i++;
        }
        return new String(chars).intern();
    }
}
