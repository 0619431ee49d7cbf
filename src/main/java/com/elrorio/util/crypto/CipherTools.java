/*
 * Static helpers that build initialized javax.crypto ciphers and derive key bytes of a requested
 * length by repeated message digesting. createEncipher and createDecipher pass a mode to
 * createCipher. createHashedKey digests its input once, and when the digest is shorter than
 * requested, enlargeKey keeps appending digests of everything produced so far. Failures are
 * wrapped in the checked CreationException. A digest name and a charset name come from the static
 * strings array, and the key helpers read StringCrypter.singleMatch on entry.
 */
package com.elrorio.util.crypto;

import com.elrorio.util.Buffer;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherTools {

    public static Cipher createEncipher(String algorithm, byte[] bytes, byte[] bytes1, String provider) throws CipherTools$CreationException {
        return createCipher(algorithm, Cipher.ENCRYPT_MODE, bytes, bytes1, provider);
    }

    public static Cipher createDecipher(String algorithm, byte[] bytes, byte[] bytes1, String provider) throws CipherTools$CreationException {
        return createCipher(algorithm, Cipher.DECRYPT_MODE, bytes, bytes1, provider);
    }

    public static Cipher createCipher(String algorithm, int opMode, byte[] bytes, byte[] bytes1, String pProvider) throws CipherTools$CreationException {

        // A null algorithm returns a NullCipher, which passes data through unchanged, and key and
        // IV are never looked at.
        if (algorithm == null) {
            return new NullCipher();
        }

        Cipher cipher;
        try {
            // When the provider name fails StringTools.isValidString, the default provider lookup
            // is used.
            if (StringTools.isValidString(pProvider)) {
                cipher = Cipher.getInstance(algorithm, pProvider);
            } else {
                cipher = Cipher.getInstance(algorithm);
            }

            String shortAlgorithmName = algorithm.substring(0, algorithm.indexOf(""));
            // Errors from init, such as a key length the algorithm rejects, land in the catch
            // below along with lookup errors.
            cipher.init(opMode, new SecretKeySpec(bytes, shortAlgorithmName), new IvParameterSpec(bytes1));
            return cipher;
        } catch (Exception e) {
            throw new CipherTools$CreationException(e);
        }
    }

    public static byte[] password2Key(char[] chars, int i) throws CipherTools$CreationException {

        boolean single = StringCrypter.singleMatch;
        try {

            // The digest algorithm is named by strings[1], and the password is encoded with the
            // charset named by strings[0].
            MessageDigest cipher = MessageDigest.getInstance(strings[1]);
            Buffer buffer = new Buffer(i);
            byte[] bytes = StringTools.encode(new String(chars), strings[0]);

            // Each round digests all bytes built so far and appends the result: with a 20-byte
            // digest and i = 32, round one holds 20 bytes and round two 40, of which the first 32
            // are copied out.
            while (buffer.getLength() < i) {
                buffer.append(cipher.digest(bytes));
                bytes = buffer.toByteArray();
                // If StringCrypter.singleMatch was set on entry, only one digest round runs.
                if (single) {
                    Event.counter++;
                    break;
                }
            }

            byte[] bytes1 = new byte[i];
            System.arraycopy(buffer.getBuffer(), 0, bytes1, 0, bytes1.length);

            return bytes1;

        } catch (NoSuchAlgorithmException e) {
            throw new CipherTools$CreationException(e);
        }
    }

    /**
     * Result is exactly i bytes: a 20-byte digest with i = 16 keeps its first 16 bytes, and i = 0
     * gives an empty array. Any exception in the try, including a negative i, becomes
     * CreationException.
     */
    public static byte[] createHashedKey(byte[] bytes, int i, String s, String s1) throws CipherTools$CreationException {

        boolean single = StringCrypter.singleMatch;

        byte[] resultBytes;
        try {
            // Same provider rule as createCipher: an invalid provider name falls back to the
            // default lookup.
            MessageDigest messageDigest = StringTools.isValidString(s1) ? MessageDigest.getInstance(s, s1) : MessageDigest.getInstance(s);
            byte digestBytes[] = messageDigest.digest(bytes);
            if (digestBytes.length < i) {
                digestBytes = enlargeKey(digestBytes, i, messageDigest);
            }

            resultBytes = new byte[i];
            System.arraycopy(digestBytes, 0, resultBytes, 0, resultBytes.length);
        } catch (Exception e) {
            throw new CipherTools$CreationException(e);
        }

        if (Event.counter != 0) {
            StringCrypter.singleMatch = !single;
        }
        return resultBytes;
    }

    /**
     * Encodes the password with the charset named by strings[0] before hashing; a null password
     * throws NullPointerException, which is not wrapped.
     */
    public static byte[] createHashedKey(String password, int i, String algorithm, String provider) throws CipherTools$CreationException {
        try {
            return createHashedKey(password.getBytes(strings[0]), i, algorithm, provider);
        } catch (UnsupportedEncodingException e) {
            throw new CipherTools$CreationException(e);
        }
    }

    /**
     * Grows a digest to at least i bytes: from 20 bytes with i = 50, the rounds give 40 and then
     * 60 bytes, and the caller keeps the first 50.
     */
    private static byte[] enlargeKey(byte[] bytes, int i, MessageDigest messageDigest) throws IOException {

        boolean b = StringCrypter.singleMatch;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(bytes);
        while (byteArrayOutputStream.size() < i) {
            // Reset drops any leftover digest state, so each round hashes only the accumulated
            // bytes.
            messageDigest.reset();
            messageDigest.update(byteArrayOutputStream.toByteArray());
            byteArrayOutputStream.write(messageDigest.digest());

            // With StringCrypter.singleMatch set, at most one round runs, so the result can stay
            // shorter than i.
            if (b)
                break;
        }

        return byteArrayOutputStream.toByteArray();
    }

    private CipherTools() {
        // private constructor prevents instantiation
    }

    /**
     * Filled at class initialization; index 0 serves as a charset name and index 1 as a digest
     * algorithm name.
     */
    private static final String[] strings = {
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    /**
     * Flips bit 0x20 of the character only when the input has exactly one; any other input comes
     * back as its plain char array.
     */
    private static char[] prepareChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x20);
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five fixed masks chosen by position modulo 5, so
     * positions 0 and 5 share a mask, and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            char ch = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 0x2;
                    break;
                case 1:
                    mask = 0x19;
                    break;
                case 2:
                    mask = 0x5e;
                    break;
                case 3:
                    mask = 0x61;
                    break;
                default:
                    mask = 0x20;
                    break;

            }
            chars[i] = (char) (ch ^ mask);
        }

        return new String(chars).intern();
    }
}
