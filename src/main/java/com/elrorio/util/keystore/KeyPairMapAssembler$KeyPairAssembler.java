/*
 * Stores a key pair as two length-prefixed blocks, the public key's encoding followed by the
 * private key's. It rebuilds the keys by wrapping those bytes in X509EncodedKeySpec and
 * PKCS8EncodedKeySpec. Each key is tried against algorithms[0] first, and against algorithms[1]
 * only if the first attempt returns null. The helpers swallow every factory failure as null, so a
 * key that fits neither algorithm comes back as null rather than raising an exception.
 */
package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class KeyPairMapAssembler$KeyPairAssembler {

     /**
      * Candidate KeyFactory algorithm names, tried in index order for both public and private
      * keys.
      */
     private static final String algorithms[] = {
        decodeString(toKeyChars("")), decodeString(toKeyChars(""))
    };

    public static void write(KeyPair kp, OutputStream os) throws IOException {
        byte encoding[] = kp.getPublic().getEncoded();
        Data.writeValue(encoding, os);
        encoding = kp.getPrivate().getEncoded();
        Data.writeValue(encoding, os);
    }

    public static KeyPair read(InputStream is) throws IOException {
        // The public block is read before the private block, matching the order used by write.
        PublicKey pubKey = restorePublicKey(Data.readValue(is));
        PrivateKey privKey = restorePrivateKey(Data.readValue(is));
        return new KeyPair(pubKey, privKey);
    }

    private static PublicKey restorePublicKey(byte encoding[])
        throws IOException {
        try {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoding);
                PublicKey pubKey = generateKey(keySpec, algorithms[0]);
                if(pubKey == null) {
                    pubKey = generateKey(keySpec, algorithms[1]);
                }
            return pubKey;

        }

        catch(Exception ex) {
            // Only the message is kept; the original exception type and stack trace are dropped.
            throw new IOException(ex.getMessage());
        }

    }

    /**
     * Returns null on any failure, such as an unknown algorithm or an encoding the factory
     * rejects, so the caller can try the next name.
     */
    private static PublicKey generateKey(KeySpec spec, String algorithm) {
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            return factory.generatePublic(spec);
        }
        catch(Exception ex) {
            return null;
        }

    }

    private static PrivateKey restorePrivateKey(byte encoding[])
        throws IOException {
        try {
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoding);
                // With PKCS8, the same fallback applies: the second algorithm is tried only when
                // the first yields null.
                PrivateKey privKey = getPrivateKey(keySpec, algorithms[0]);
                if(privKey == null) {
                    privKey = getPrivateKey(keySpec, algorithms[1]);
                }
            return privKey;

        }

        catch(Exception ex) {
            throw new IOException(ex.getMessage());
        }

    }

    /**
     * Like generateKey, this turns every exception into null.
     */
    private static PrivateKey getPrivateKey(PKCS8EncodedKeySpec spec, String algorithm) {
        try {
            KeyFactory factory = KeyFactory.getInstance(algorithm);
            return factory.generatePrivate(spec);
        }
        catch(Exception ex) {
            return null;
        }

    }

    private KeyPairMapAssembler$KeyPairAssembler() {
    }

private static char[]  toKeyChars(String  arg) {
    char chars[] = arg.toCharArray();
    if(chars.length == 1) {
        chars[0]  =  (char)(chars[0] ^ '4');
    }
    return chars;
}

/**
 * XORs each char in place with one of five constants chosen by i % 5, then interns the result.
 */
private static String decodeString(char ch[]) {
        int bts0 = (ch = ch).length;
        for(int i = 0; bts0 >i; ++i) {
            ch[i] = (char) (ch[i] ^ (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? 52 : 125 : 111 :42 :60));
        }
    return (new String(ch)).intern();
}

}
