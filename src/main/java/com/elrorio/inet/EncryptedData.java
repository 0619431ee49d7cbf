/*
 * Holds a named byte payload together with its cipher name and string parameters; NO_ALGORITHM,
 * compared ignoring case, marks data that is not encrypted. The constructor copies the parameter
 * map and clones the array, and getData clones it again, so callers never hold the internal array.
 * decrypt and encryptAs ask a CipherRegistry for a cipher built with the CryptoKeyProvider, run
 * doFinal over the whole payload, and return a new instance with the same name and parameters. Any
 * failure becomes a ProtocolException2 carrying only the original message.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Stores data, optionally encrypted using a particular cipher. */
public class EncryptedData {
    public static final String NO_ALGORITHM = decodeString(toScrambledChars(""));
    private final String name;
    private final String algorithm;
    /**
     * A private copy of the caller's map; its values must be Strings for getParameter's cast to
     * succeed.
     */
    private final Map parameters;
    private final byte[] data;
    /**
     * Fragments used only by toString, filled in by the static initializer.
     */
    private static final String[] strings;

    static {
        String[] s1 = new String[3];
        s1[0] = decodeString(toScrambledChars(""));
        s1[1] = decodeString(toScrambledChars(""));
        s1[2] = decodeString(toScrambledChars(""));
        strings = s1;
    }

    public EncryptedData(String name, String algorithm, Map parameters, byte[] data) {
        Assert.notNull(name);
        Assert.notNull(algorithm);
        Assert.notNull(parameters);
        Assert.notNull(data);
        this.name = name;
        this.algorithm = algorithm;
        this.parameters = new HashMap(parameters);
        this.data = (byte[]) data.clone();
    }

    /** Returns name. */
    public String getName() {
        return name;
    }

    /** Indicates whether encrypted data contains cipher identifier. */
    public boolean hasAlgorithm() {
        // True for any algorithm name other than NO_ALGORITHM, with letter case ignored.
        return !algorithm.equalsIgnoreCase(NO_ALGORITHM);
    }

    /** Returns algorithm name, identifying cipher used to decrypt data. */
    public String getAlgorithm() {
        return algorithm;
    }

    /** Returns encryption parameter associated with specified name. */
    public String getParameter(String name) {
        return (String) parameters.get(name);
    }

    /** Returns names of configured encryption parameters. */
    public Iterator getParameterNames() {
        // The iterator runs over the live key set of the internal copy, so removing through it
        // changes this instance.
        return parameters.keySet().iterator();
    }

    /** Returns encrypted data. */
    public byte[] getData() {
        return (byte[]) data.clone();
    }

    /**
    * Decrypts data using cypher registry and key provider.
    * 
    * @return decrypted data instance or <code>this</code> if data is not encrypted.
    */
    public EncryptedData decrypt(CipherRegistry cipherRegistry, CryptoKeyProvider keyProvider) throws ProtocolException2 {
        Assert.notNull(cipherRegistry);
        Assert.notNull(keyProvider);
        // Data that is not encrypted comes back as this same instance, not a copy.
        if (!hasAlgorithm()) return this;
        try {
            // The result is labelled NO_ALGORITHM, so calling decrypt on it again just returns it.
            byte[] decrypted = cipherRegistry.createDecryptCipher(algorithm, keyProvider).doFinal(data);
            return new EncryptedData(name, NO_ALGORITHM, parameters, decrypted);
        }
        catch (Exception e) {
            // Only the message survives; the exception type and cause are not attached.
            throw new ProtocolException2(e.getMessage());
        }
    }

    /** Encrypts data using specified cipher. */
    public EncryptedData encryptAs(String algorithm, CipherRegistry cipherRegistry, CryptoKeyProvider keyProvider)
        throws ProtocolException2 {
        // There is no check for data that is already encrypted, so such data would be encrypted
        // again under the new algorithm.
        Assert.isValidString(algorithm);
        Assert.notNull(cipherRegistry);
        Assert.notNull(keyProvider);
        try {
            byte[] encrypted = cipherRegistry.createEncryptCipher(algorithm, keyProvider).doFinal(data);
            // The new instance keeps the name and parameters but records the given algorithm, so
            // its decrypt would use that cipher.
            return new EncryptedData(name, algorithm, parameters, encrypted);
        }
        catch (Exception e) {
            throw new ProtocolException2(e.getMessage());
        }
    }

    public String toString() {
        // Joins the name, a separator fragment, and one of two fragments chosen by hasAlgorithm.
        return "" + name + strings[2] + (hasAlgorithm() ? strings[0] : strings[1]);
    }

    private static char[] toScrambledChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input has its character XORed; longer or empty inputs pass through
        // unchanged.
        if (chars.length == 1) {
            int tmp = chars[0];
            tmp ^= 52;
            chars[0] = (char) tmp;
        } 
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each character in place with a key picked by its position modulo 5, then interns
        // the result.
        for (int i = 0, len = chars.length; i < len; ++i) {
            int keyByte;
            switch (i % 5) {
                case 0:
                    keyByte = 67;
                    break;
                case 1:
                    keyByte = 52;
                    break;
                case 2:
                    keyByte = 11;
                    break;
                case 3:
                    keyByte = 1;
                    break;
                default:
                    keyByte = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ keyByte);
        }
        return new String(chars).intern();
    }
}
