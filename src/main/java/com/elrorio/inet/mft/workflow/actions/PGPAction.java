/*
 * Base for the PGP workflow actions. It resolves key aliases against the domain's key store, which
 * is loaded through ApplicationDataLoader, picks a usable encryption or signing key from a ring,
 * and derives output file paths. Subclasses store alias strings through their setters and call the
 * find methods from execute, then pass the keys to the shared FACTORY. Each lookup builds a new
 * loader for the inherited domain field, so no key state is kept between calls. The breakLoops
 * flag read from AbstractRemoteAction is static and shared, so its value at call time affects
 * every key search here.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.common.ApplicationDataLoader;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.PgpFactory;
import com.elrorio.util.StringTools;
import com.elrorio.PgpProvider;

import java.io.File;
import java.util.Iterator;

import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public abstract class PGPAction extends AbstractAction {

    /**
     * Prefix removed by stripAlias, which checks it only after PUBLIC_KEY_PREFIX fails to match.
     */
    public static final String SECRET_KEY_PREFIX = decodeString(toXorChars(""));
    public static final String PUBLIC_KEY_PREFIX = decodeString(toXorChars(""));
    /**
     * A single provider instance is shared by every subclass and every execution, so it must not
     * hold per-file state.
     */
    protected static final PgpProvider FACTORY = new PgpFactory();


    /**
     * A usable destination is returned exactly as given. Otherwise the output sits in the source's
     * directory with the extension appended to the full name, so /in/report.csv becomes
     * /in/report.csv followed by the extension and keeps its old suffix.
     */
    protected File createDestinationFile(File sourceFile, String destination, String extension) {
        if (StringTools.isValidString(destination))
            return new File(destination);

        return new File(sourceFile.getParent(), new StringBuffer().append(sourceFile.getName()).append(extension).toString());
    }

    /**
     * Returns null for an unusable alias, for an unknown ring, or when no key qualifies. Otherwise
     * it returns the first key in ring order whose isEncryptionKey is true. When breakLoops is
     * true at entry, only the ring's first key is tested.
     */
    protected PGPPublicKey findEncryptionKey(String encryptionKey) {
        boolean breakLoops = AbstractRemoteAction.breakLoops;
        if (!StringTools.isValidString(encryptionKey))
            return null;

        PGPPublicKeyRing ring = new ApplicationDataLoader(domain).fireRequired().getResource().getPublicKeyRing(stripAlias(encryptionKey));
        if (ring == null)
            return null;

        for (Iterator<PGPPublicKey> iterator = ring.getPublicKeys(); iterator.hasNext(); ) {
            PGPPublicKey publicKey = iterator.next();
            if (publicKey.isEncryptionKey()) {
                return publicKey;
            }
            if (breakLoops) {
                break;
            }
        }

        return null;
    }

    /**
     * Returns the whole secret ring rather than one key. The result is null when the alias is
     * blank or the store has no such ring.
     */
    protected PGPSecretKeyRing findDecryptionKeys(String decryptionKeys) throws Exception {
        if (!StringTools.isValidString(decryptionKeys))
            return null;

        return new ApplicationDataLoader(domain).fireRequired().getResource().getSecretKeyRing(stripAlias(decryptionKeys));
    }

    /**
     * Searches like findEncryptionKey, but over secret keys using isSigningKey. If breakLoops is
     * true at entry, only the first key is tested.
     */
    protected PGPSecretKey findSigningKey(String signingKey) throws Exception {
        boolean breakLoops = AbstractRemoteAction.breakLoops;
        if (!StringTools.isValidString(signingKey))
            return null;

        PGPSecretKeyRing ring = new ApplicationDataLoader(domain).fireRequired().getResource().getSecretKeyRing(stripAlias(signingKey));
        if (ring == null)
            return null;

        for (Iterator<PGPSecretKey> iterator = ring.getSecretKeys(); iterator.hasNext(); ) {
            PGPSecretKey secretKey = iterator.next();
            if (secretKey.isSigningKey()) {
                return secretKey;
            }
            if (breakLoops) {
                break;
            }
        }

        return null;
    }

    /**
     * Returns the entire public ring rather than a single key. The result is null when the alias
     * is blank or unknown.
     */
    protected PGPPublicKeyRing findVerificationKeys(String verificationKeys) {
        if (!StringTools.isValidString(verificationKeys))
            return null;

        return new ApplicationDataLoader(domain).fireRequired().getResource().getPublicKeyRing(stripAlias(verificationKeys));
    }

    /**
     * Removes at most one prefix, and the public prefix is tested first. A null key would throw
     * from startsWith, so every caller here passes the key only after StringTools.isValidString
     * accepted it.
     */
    protected String stripAlias(String key) {
        if (key.startsWith(PUBLIC_KEY_PREFIX)) {
            return key.substring(PUBLIC_KEY_PREFIX.length());
        }

        if (key.startsWith(SECRET_KEY_PREFIX)) {
            return key.substring(SECRET_KEY_PREFIX.length());
        }

        return key;
    }

    /**
     * The loop body returns on its first pass, so the result is the first user ID in iterator
     * order, or an empty string when the key has none.
     */
    protected String getUserId(PGPPublicKey publicKey) {
        for (Iterator<String> iterator = publicKey.getUserIDs(); iterator.hasNext(); ) {
            return iterator.next();
        }

        return "";
    }

    // Decodes the XOR-masked string constants
    private static char[] toXorChars(String s) {
        // toCharArray yields a new array that decodeString then changes in place. Only a
        // one-character input is XORed here, with 0x34, and longer inputs pass through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    /**
     * Each character is XORed with a mask picked by index modulo 5, so indices 0, 5 and 10 use 25
     * and index 6 uses 112. Running the same pass twice restores the input. A one-character input
     * is XORed with 0x34 and then with 25. intern makes equal results share one instance.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 50;
                    break;
                case 3:
                    mask = 22;
                    break;
                default:
                    mask = 52;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
