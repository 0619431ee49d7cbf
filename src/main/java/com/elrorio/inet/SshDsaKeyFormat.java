/*
 * Converts DSA public keys and signatures between Java security objects and SSH2 blobs, each
 * starting with the length-prefixed formatName string. decodePublicKey and encodePublicKey mirror
 * each other, with the fields p, q, g and y in that order. sign turns the provider's DER signature
 * into a blob holding r and s at a fixed 20 bytes each. encrypt turns such a blob back into DER,
 * which is the form verify passes to Signature. Exceptions raised inside each try block are
 * rethrown as InetException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;

/**
 * Encodes and decodes DSA public keys and signatures in SSH2 format.
 */
public class SshDsaKeyFormat extends KeyAlgorithm {
    public static final String keyAlgorithm;
    private static final String signatureAlgorithm;
    /**
     * Name that encodePublicKey and sign write at the head of each blob, and that decoding
     * requires as an exact match.
     */
    public static final String formatName;

    static {
        keyAlgorithm = unscrambleString(scrambleChars(""));
        signatureAlgorithm = unscrambleString(scrambleChars(""));
        formatName = unscrambleString(scrambleChars(""));
    }

    /**
     * Width in bytes of r and of s in the SSH2 signature blob, which together take 40 bytes.
     */
    private static final int halfSignatureSize = 20;
    private static final int digestSize = 20;
    /**
     * strings[0] is the charset used to turn formatName into bytes and back; the others are
     * messages for failed checks.
     */
    private static final String[] strings = new String[]{
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars(""))
    };

    public SshDsaKeyFormat() {
        super(formatName);
    }

    public PublicKey decodePublicKey(byte[] bytes) throws InetException {
        Assert.notNull(bytes);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);

        try {
            // A leading name other than formatName rejects the blob before any integer is read.
            String algorithmName = new String(ByteBlock.readRawBytes(in), strings[0]);
            Assert.isTrue(algorithmName.equals(formatName), strings[1]);

            // Read in the order encodePublicKey writes them; DSAPublicKeySpec takes them as y, p,
            // q, g.
            BigInteger p = BigIntegerValue.readBigInteger(in);
            BigInteger q = BigIntegerValue.readBigInteger(in);
            BigInteger g = BigIntegerValue.readBigInteger(in);
            BigInteger y = BigIntegerValue.readBigInteger(in);

            PublicKey publicKey;
            DSAPublicKeySpec publicDSAKeySpec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory factory = KeyFactory.getInstance(keyAlgorithm);

            publicKey = factory.generatePublic(publicDSAKeySpec);

            return publicKey;

        } catch (Exception e) {
            throw new InetException(e);
        }
    }

    public byte[] encodePublicKey(PublicKey key) throws InetException {
        Assert.isTrue(key instanceof DSAPublicKey, strings[3]);
        DSAPublicKey dsaKey = (DSAPublicKey) key;
        DSAParams params = dsaKey.getParams();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            ByteBlock.writeRawBytes(formatName.getBytes(strings[0]), out);

            BigIntegerValue.writeBigInteger(params.getP(), out);
            BigIntegerValue.writeBigInteger(params.getQ(), out);
            BigIntegerValue.writeBigInteger(params.getG(), out);
            BigIntegerValue.writeBigInteger(dsaKey.getY(), out);

            return out.toByteArray();

        } catch (Exception e) {
            throw new InetException(e);
        }
    }

    /**
     * Converts an SSH2 signature blob (fixed-size r and s) into a DER-encoded DSA signature.
     */
    public byte[] encrypt(byte[] bytes) throws InetException {
        Assert.notNull(bytes);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);

        try {
            String name = new String(ByteBlock.readRawBytes(in), strings[0]);
            Assert.isTrue(name.equals(formatName), strings[1]);

            // sig must hold at least 40 bytes: r comes from offsets 0 to 19 and s from 20 to 39.
            byte[] sig = ByteBlock.readRawBytes(in);

            byte[] r = toUnsignedBytes(sig, 0, halfSignatureSize);
            byte[] s = toUnsignedBytes(sig, halfSignatureSize, halfSignatureSize);

            ByteArrayOutputStream signBuffer = new ByteArrayOutputStream();
            // In DER, 48 opens a SEQUENCE and each INTEGER is tag 2 plus a length byte, so +4
            // counts those two tags and two lengths. A 21-byte r and a 20-byte s give length 45
            // and 47 bytes in all.
            signBuffer.write(48);
            signBuffer.write(r.length + s.length + 4);
            signBuffer.write(2);
            signBuffer.write(r.length);
            signBuffer.write(r);
            signBuffer.write(2);
            signBuffer.write(s.length);
            signBuffer.write(s);

            return signBuffer.toByteArray();

        } catch (Exception e) {
            throw new InetException(e);
        }
    }

    public byte[] sign(byte[] data, PrivateKey privateKey) throws InetException {
        Assert.notNull(data);
        Assert.notNull(privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);

            signature.initSign(privateKey);
            signature.update(data);

            // The DER signature is converted into fixed-size r and s values
            byte[] derSignature = signature.sign();
            // The DER form is 48, length, 2, rSize, r, 2, sSize, s, so r starts at 4, sSize sits
            // at rSize + 5 and s starts at rSize + 6. An rSize of 21 puts sSize at 26 and s at 27.
            byte[] rBytes = padComponent(derSignature, 4, derSignature[3], halfSignatureSize);
            byte rSize = derSignature[3];
            byte sSize = derSignature[rSize + 5];
            byte[] sBytes = padComponent(derSignature, rSize + 6, sSize, halfSignatureSize);
            byte[] rsComponents = new byte[rBytes.length + sBytes.length];
            System.arraycopy(rBytes, 0, rsComponents, 0, rBytes.length);
            System.arraycopy(sBytes, 0, rsComponents, rBytes.length, sBytes.length);

            ByteBlock.writeRawBytes(formatName.getBytes(strings[0]), out);
            ByteBlock.writeRawBytes(rsComponents, out);

            return out.toByteArray();

        } catch (Exception e) {
            throw new InetException(e);
        }
    }

    public void verify(byte[] signatureBytes, byte[] data, PublicKey publicKey) throws InetException {
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);

            // signatureBytes must be DER, the form encrypt produces, not the SSH2 blob.
            signature.initVerify(publicKey);
            signature.update(data);

            if (!signature.verify(signatureBytes)) {
                throw new InetException(strings[2]);
            }

        } catch (Exception e) {
            throw new InetException(e);
        }
    }

    public KeyPair generateKeyPair2() throws InetException {
        try {
            // Without an initialize call, the provider's default key size is used.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyAlgorithm);
            return kpg.generateKeyPair();
        } catch (Exception e) {
            throw new InetException(e);
        }
    }

    // Skips leading zero bytes and prepends a zero byte when the first byte is not positive
    private byte[] toUnsignedBytes(byte[] data, int start, int length) {
        // The zero byte keeps a value with its high bit set positive in DER. Example: 00 00 85
        // plus 17 more bytes, with length 20, skips two zeros to length 18. Since 0x85 is negative
        // as a Java byte, the result is 19 bytes, 00 85 and so on.
        int firstNonZero;
        for(firstNonZero = start; length > 0 && data[firstNonZero] == 0; ++firstNonZero) {
            --length;
        }

        int len = data[firstNonZero] > 0 ? length : length + 1;
        int off = data[firstNonZero] > 0 ? 0 : 1;
        byte[] unsignedBytes = new byte[len];
        System.arraycopy(data, firstNonZero, unsignedBytes, off, length);

        return unsignedBytes;
    }

    // Drops leading bytes beyond the given size and left-pads with zeros up to it
    private byte[] padComponent(byte[] data, int start, int length, int size) {
        // A DER integer may carry a leading sign byte. A 21-byte r moves start up by one and keeps
        // its last 20 bytes, while a 19-byte value lands at offset 1 behind one zero byte.
        while (length > size) {
            ++start;
            --length;
        }
        byte[] bytes = new byte[size];
        int offset = size - length;
        System.arraycopy(data, start, bytes, offset, length);
        return bytes;
    }

    /**
     * Only a one-character string is altered.
     */
    private static char[] scrambleChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1)
            a[0] ^= 0x65;
        return a;
    }

    /**
     * Each char is XORed in place with one of five constants chosen by its index mod 5, and the
     * interned result lets equal strings share one instance.
     */
    private static String unscrambleString(char[] a) {
        for (int i = 0, n = a.length; i < n; ++i) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x2d;
                    break;
                case 1:
                    c ^= 0x5c;
                    break;
                case 2:
                    c ^= 0x05;
                    break;
                case 3:
                    c ^= 0x59;
                    break;
                default:
                    c ^= 0x65;
            }
            a[i] = c;
        }
        return new String(a).intern();
    }
}
