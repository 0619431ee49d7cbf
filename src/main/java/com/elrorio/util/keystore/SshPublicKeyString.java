/*
 * Uses the same RSA/DSA blob layout as SshPublicKeyFile but holds the Base64 text in a String
 * instead of a file. getPublicKey decodes the whole string and tries RSA, then DSA. setPublicKey
 * replaces the string with the Base64 blob of an RSA or DSA key. There is no space-separated
 * prefix handling here, so the string must be bare Base64. The class has its own string table,
 * with a different index order.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class SshPublicKeyString implements PublicKeyImporter, PublicKeyExporter {
    /**
     * Null after the no-argument constructor until setString or setPublicKey assigns it; setString
     * rejects null.
     */
    protected String string;
    /**
     * Entries 3 and 5 are the RSA and DSA type tags, and entry 1 is passed with every type string
     * to Data. Entries 2 and 6 are the KeyFactory algorithm names, and entries 4 and 0 are error
     * messages.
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

    public SshPublicKeyString() {
    }

    public SshPublicKeyString(String string) {
        setString(string);
    }

    public synchronized String getString() {
        return string;
    }

    public synchronized void setString(String string) {
        Assert.notNull(string);
        this.string = string;
    }

    /**
     * DSA is tried only when RSA decoding returned null; an IOException is thrown when both fail.
     */
    public synchronized PublicKeyRecord getPublicKey() throws IOException {
        byte[] data = Base64Format.parseData(string);
        PublicKey key = restoreRSAKey(data);
        if (key == null) {
            key = restoreDSAKey(data);
        }
        if (key == null) {
            throw new IOException(encodedStrings[4]);
        }
        return new PublicKeyRecord(key);
    }

    /**
     * The field is assigned directly, and only inside a successful branch, so the previous string
     * is kept whenever the IOException is thrown. When loopBreak is set, both branches skip the
     * assignment and the method throws.
     */
    public synchronized void setPublicKey(PublicKeyRecord publicKeyRecord) throws IOException {
        boolean loopBreak = KeyPairRecord.loopBreak;
        PublicKey key = publicKeyRecord.getKey();
        byte[] array;
        if (key instanceof RSAPublicKey) {
            array = storeRSAKey((RSAPublicKey) key);
            if (!loopBreak) {
                string = Base64Format.formatData(array);
                return;
            }
        }
        if (key instanceof DSAPublicKey) {
            array = storeDSAKey((DSAPublicKey) key);
            if (!loopBreak) {
                string = Base64Format.formatData(array);
                return;
            }
        }
        throw new IOException(encodedStrings[0]);
    }

    /**
     * The type tag is followed by the exponent, then the modulus; restoreRSAKey must read them in
     * this same order.
     */
    protected byte[] storeRSAKey(RSAPublicKey key) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Data.writeValue(encodedStrings[3], encodedStrings[1], baos);
        Data.writeValue(key.getPublicExponent().toByteArray(), baos);
        Data.writeValue(key.getModulus().toByteArray(), baos);
        return baos.toByteArray();
    }

    /**
     * Returns null on a type-tag mismatch or any Throwable, so the caller can try DSA next.
     */
    protected PublicKey restoreRSAKey(byte[] bits) {
        ByteArrayInputStream in = new ByteArrayInputStream(bits);
        try {
            String type = Data.readValue(in, encodedStrings[1]);
            if (type.equals(encodedStrings[3])) {
                BigInteger exponent = new BigInteger(Data.readValue(in));
                BigInteger modulus = new BigInteger(Data.readValue(in));
                RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
                return KeyFactory.getInstance(encodedStrings[2]).generatePublic(keySpec);
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }

    /**
     * The type tag is followed by p, q, g and y, matching the read order in restoreDSAKey.
     */
    protected byte[] storeDSAKey(DSAPublicKey key) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DSAParams params = key.getParams();
        Data.writeValue(encodedStrings[5], encodedStrings[1], baos);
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
            if (type.equals(encodedStrings[5])) {
                BigInteger p = new BigInteger(Data.readValue(in));
                BigInteger q = new BigInteger(Data.readValue(in));
                BigInteger g = new BigInteger(Data.readValue(in));
                BigInteger y = new BigInteger(Data.readValue(in));
                // DSAPublicKeySpec takes y first, then p, q and g.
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
     * char is XORed with 47 first.
     */
    private static char[] toScrambledChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 47);
        }
        return chars;
    }

    // XORs each char with a key cycling over five values
    private static String unscramble(char[] chars) {
        // Position i picks its key by i % 5: for example, index 6 uses 6 % 5 = 1 and is XORed with
        // 84. The result is interned.
        int i = 0;
        int j = chars.length;
        while (j > i) {
            int k = i;
            char m = chars[k];

            int n;
            switch (i % 5) {
                case 0:
                    n = 102;
                    break;
                case 1:
                    n = 84;
                    break;
                case 2:
                    n = 33;
                    break;
                case 3:
                    n = 42;
                    break;
                default:
                    n = 47;
                    break;
            }
            chars[k] = (char) (m ^ n);
            i++;
        }
        return new String(chars).intern();
    }
}
