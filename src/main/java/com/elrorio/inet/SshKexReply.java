package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Implements a SSH2 Key Exchange Reply message.
 **/
public class SshKexReply
        extends Message {
    /** Message code for this message type. **/
    public static final int messageCode = 31;

    /** Server host (public key). **/
    private final byte[] serverHostKey;

    /** Server DH public key (f). **/
    private final BigInteger dhPublicValue;

    /** Exchange signature. **/
    private final byte[] signature;


    /**
     * Reads a Key Exchange Reply message from the given stream.
     * @param in the input stream to read from.
     * @return the resulting message.
     * @throws java.io.IOException on I/O errors.
     **/
    public static SshKexReply readFrom(InputStream in)
            throws IOException {
        Assert.notNull(in);

        byte[] serverHostKey = ByteBlock.readRawBytes(in);
        BigInteger dhPublicValue = BigIntegerValue.readBigInteger(in);
        byte[] signature = ByteBlock.readRawBytes(in);

        return new SshKexReply(serverHostKey, dhPublicValue, signature);
    }

    /**
     * Creates a new Key Exchange Reply message.
     * @param serverHostKey the server host (public key).
     * @param dhPublicValue server DH public key (f).
     * @param signature exchange signature.
     **/
    public SshKexReply(byte[] serverHostKey, BigInteger dhPublicValue, byte[] signature) {
        super(messageCode);
        Assert.notNull(serverHostKey);
        Assert.notNull(dhPublicValue);
        Assert.notNull(signature);

        this.serverHostKey = serverHostKey;
        this.dhPublicValue = dhPublicValue;
        this.signature = signature;
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return dhPublicValue;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void writeTo(OutputStream out)
            throws IOException {
        super.writeTo(out);

        ByteBlock.writeRawBytes(serverHostKey, out);
        BigIntegerValue.writeBigInteger(dhPublicValue, out);
        ByteBlock.writeRawBytes(signature, out);
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(strings[0]);
        s.append(strings[1]).append(dhPublicValue);
        return s.toString();
    }

    public static boolean debugFlag = false;

    private static char[] scrambleChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1)
            a[0] ^= 2;
        return a;
    }

    private static String unscrambleString(char[] a) {
        for (int i = 0, n = a.length; i < n; ++i) {
            char c = a[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x54;
                    break;
                case 1:
                    c ^= 0x3b;
                    break;
                case 2:
                    c ^= 0x04;
                    break;
                case 3:
                    c ^= 0x49;
                    break;
                default:
                    c ^= 0x02;
            }
            a[i] = c;
        }
        return new String(a).intern();
    }

    private final static String strings[] = {
            unscrambleString(scrambleChars("")),
            unscrambleString(scrambleChars(""))
    };

}
