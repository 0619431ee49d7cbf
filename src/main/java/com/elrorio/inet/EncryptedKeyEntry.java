/*
 * Holds an immutable record of a key's transform, alias, provider, IV, ciphertext and label.
 * isAliasChanged treats an alias equal to DEFAULT_TRANSFORM, ignoring case, as unchanged. For such
 * an entry, decrypt returns the entry itself. Otherwise decrypt runs the ciphertext through a
 * CipherRegistry decrypt cipher and returns a new entry tagged with DEFAULT_TRANSFORM.
 * decryptWithAlias runs the ciphertext through an encrypt cipher for the given alias and tags the
 * result with that alias. Arrays are cloned on the way in and out, so callers never hold the
 * stored arrays.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public class EncryptedKeyEntry {

    public static final String DEFAULT_TRANSFORM;

    private final String transform;
    private final String alias;
    private final String provider;
    private final byte[] iv;
    private final byte[] ciphertext;
    private final String label;

    private static final String[] strings;

    static {
        DEFAULT_TRANSFORM = decodeString(decodeChars(""));
        strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))
        };
    }

    public EncryptedKeyEntry(String transform, String alias, String provider, byte[] iv, byte[] ciphertext, String label) {
        int mode = EntryFlags.state;
        Assert.notNull(transform);
        Assert.notNull(alias);
        Assert.notNull(provider);
        Assert.notNull(iv);
        Assert.notNull(ciphertext);
        // Every argument must be non-null, so getters never return null.
        Assert.notNull(label);

        this.transform = transform;
        this.alias = alias;
        this.provider = provider;
        // Cloning here and in getIv and getCiphertext keeps later changes to the caller's arrays
        // out of this entry.
        this.iv = (byte[]) iv.clone();
        this.ciphertext = (byte[]) ciphertext.clone();
        this.label = label;
        if (mode != 0) {
            Event.handledCount++;
        }
    }

    public String getTransform() {
        return transform;
    }

    public boolean isAliasChanged() {
        // For example, if DEFAULT_TRANSFORM matches an alias in letters but differs in case, this
        // still returns false.
        return !alias.equalsIgnoreCase(DEFAULT_TRANSFORM);
    }

    public String getAlias() {
        return alias;
    }

    public String getProvider() {
        return provider;
    }

    public byte[] getIv() {
        return (byte[]) iv.clone();
    }

    public byte[] getCiphertext() {
        return (byte[]) ciphertext.clone();
    }

    public String getLabel() {
        return label;
    }

    /**
     * Only the ciphertext is fed to doFinal; the IV is copied unchanged into the result. Because
     * the result's alias is DEFAULT_TRANSFORM, calling decrypt on it again returns it unchanged.
     * Any exception from creating the cipher or from doFinal is rethrown as ProtocolException2
     * with the exception's message.
     */
    public EncryptedKeyEntry decrypt(CipherRegistry registry, CryptoKeyProvider keyProvider) throws ProtocolException2 {
        Assert.notNull(registry);
        Assert.notNull(keyProvider);

        if (!isAliasChanged()) {
            return this;
        }

        try {
            byte[] decrypted = registry.createDecryptCipher(alias, keyProvider).doFinal(ciphertext);
            return new EncryptedKeyEntry(transform, DEFAULT_TRANSFORM, provider, iv, decrypted, label);
        } catch (Exception x) {
            throw new ProtocolException2(x.getMessage());
        }
    }

    /**
     * Unlike decrypt, this runs even when the alias is already DEFAULT_TRANSFORM. It uses
     * createEncryptCipher, so the returned entry holds that cipher's output labelled with
     * withAlias. Failures are wrapped in ProtocolException2 the same way as in decrypt.
     */
    public EncryptedKeyEntry decryptWithAlias(String withAlias, CipherRegistry registry, CryptoKeyProvider keyProvider) throws ProtocolException2 {
        Assert.isValidString(withAlias);
        Assert.notNull(registry);
        Assert.notNull(keyProvider);

        try {
            byte[] encrypted = registry.createEncryptCipher(withAlias, keyProvider).doFinal(ciphertext);
            return new EncryptedKeyEntry(transform, withAlias, provider, iv, encrypted, label);
        } catch (Exception x) {
            throw new ProtocolException2(x.getMessage());
        }
    }

    public String toString() {
        // Appends strings[0] when isAliasChanged is true and strings[1] otherwise, after the
        // transform and strings[2].
        return transform + strings[2] + (isAliasChanged() ? strings[0] : strings[1]);
    }

    /**
     * Only a single-character input is pre-masked with 0x6e; decodeString masks every input
     * afterwards.
     */
    private static char[] decodeChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6e;
        }
        return chars;
    }

    /**
     * Each character is XORed with the mask for its position modulo 5, and the interned result can
     * be compared by reference.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 0x14;
                break;
                case 1: mask = 0x2d;
                break;
                case 2: mask = 0x77;
                break;
                case 3: mask = 0x13;
                break;
                default: mask = 0x6e;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
