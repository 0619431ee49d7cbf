/*
 * Converts DSA keys and signatures between Java security objects and a tagged wire form, acting as
 * the handlers a session calls for key export, key import, signing, signature encoding and
 * verification. handle binds the instance to five event classes, which are loaded by name once and
 * cached in static fields. Public keys travel as a tag string followed by p, q, g and y.
 * Signatures travel as the tag string and a 40-byte block of r then s, each left-padded to 20
 * bytes, and are turned back into DER before verification. Each handler logs failures at WARNING
 * and leaves its event unset.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DsaSignatureHandler implements SessionEventHandler, MessageEventHandler3, DataEventHandler4, ChannelDataListener, ProgressEventListener, ErrorEventHandler {
    //~ Static fields/initializers -------------------------------------------

    /** Signature algorithm.  */
    private static final String signatureAlgorithm;

    /** Public key recognizer.  */
    private static final String keyTag;

    /** DSA key factory algorithm.  */
    private static final String keyFactoryAlgorithm;

    /** DSA signature component length.  */
    private static final int componentLength = 20;

    /** Message digest length.  */
    private static final int digestLength = 20;

    //~ Instance fields ------------------------------------------------------

    private final String provider;
    private final Logger logger;

    //~ Constructors ---------------------------------------------------------

    /**
     * Constructor.
     *
     * @param provider provider name, or empty string
     */
    public DsaSignatureHandler(String provider) {
        Assert.notNull(provider);

        // An empty provider name makes handle2 and onEvent use the default Signature lookup
        // instead of a named provider.
        this.provider = provider;
        logger = Logger.getLogger(strings[3]);
    }

    //~ Methods --------------------------------------------------------------

    /**
     * Binds this handler to the session's key events.
     */
    public void handle(ContextEvent2 event) {
        SessionContext session = event.getClient();
        // Each class is loaded on first use and kept in a static field; a missing class surfaces
        // as NoClassDefFoundError from loadClass and stops the remaining binds.
        session.bind(keyExportEventClass == null ? (keyExportEventClass = loadClass(strings[9])) : keyExportEventClass, this);
        session.bind(keyImportEventClass == null ? (keyImportEventClass = loadClass(strings[10])) : keyImportEventClass, this);
        session.bind(signEventClass == null ? (signEventClass = loadClass(strings[8])) : signEventClass, this);
        session.bind(encodeEventClass == null ? (encodeEventClass = loadClass(strings[7])) : encodeEventClass, this);
        session.bind(verifyEventClass == null ? (verifyEventClass = loadClass(strings[11])) : verifyEventClass, this);
    }

    /**
     * Encodes a DSA public key into its wire form.
     */
    public void handleMessage(PublicKeyEvent event) {
        PublicKey pk = event.getPublicKey();
        // Non-DSA keys are skipped and the event's data is not set.
        if (!(pk instanceof DSAPublicKey)) {
            return;
        }

        DSAPublicKey dsaPublicKey = (DSAPublicKey) pk;
        DSAParams params = dsaPublicKey.getParams();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The field order written here (tag, p, q, g, y) must match the reads in onData.
            ByteBlock.writeString(keyTag, strings[0], baos);
            BigIntegerValue.writeBytes(params.getP().toByteArray(), baos);
            BigIntegerValue.writeBytes(params.getQ().toByteArray(), baos);
            BigIntegerValue.writeBytes(params.getG().toByteArray(), baos);
            BigIntegerValue.writeBytes(dsaPublicKey.getY().toByteArray(), baos);

            event.setData(baos.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[2], t);
        }
    }

    /**
     * Decodes a DSA public key from its wire form.
     */
    public void onData(PublicKeyResponse event) {
        // Responses labelled for another key type are ignored; the tag is then checked again
        // inside the data itself, and a mismatch throws and is logged.
        if (!keyTag.equals(event.getLabel())) {
            return;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(event.getData());
        try {
            Assert.isTrue(ByteBlock.readString(bais, strings[0]).equals(keyTag), strings[4]);

            BigInteger p = new BigInteger(BigIntegerValue.readBytes(bais));
            BigInteger q = new BigInteger(BigIntegerValue.readBytes(bais));
            BigInteger g = new BigInteger(BigIntegerValue.readBytes(bais));
            BigInteger y = new BigInteger(BigIntegerValue.readBytes(bais));

            // DSAPublicKeySpec takes y first, then p, q and g, unlike the wire order.
            DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
            KeyFactory factory = KeyFactory.getInstance(keyFactoryAlgorithm);
            event.setPublicKey(factory.generatePublic(spec));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[5], t);
        }
    }

    /**
     * Signs the payload with a DSA private key.
     *
     * @param event a non-null reference to PrivateKeyMessage
     */
    public void handle2(PrivateKeyMessage event) {
        PrivateKey pk = event.getPrivateKey();
        if (!(pk instanceof DSAPrivateKey)) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // A new Signature is created on each call, so no Signature state is shared between
            // calls.
            Signature signature = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
            signature.initSign(pk);
            signature.update(event.getPayload());
            byte[] derSignature = signature.sign();

            // DER holds 0x30, total length, 0x02, r length, r, 0x02, s length, s. So r starts at
            // offset 4 with its length at index 3, and s starts at r length plus 6 with its length
            // at r length plus 5. With a 21-byte r, the s length sits at index 26 and s begins at
            // 27.
            byte[] r = padComponent(derSignature, 4, derSignature[3], componentLength);
            byte[] s = padComponent(derSignature, 2 + derSignature[3] + 2 + 2, derSignature[3 + derSignature[3] + 2], componentLength);
            // The result is r followed by s, 40 bytes in all.
            byte[] signature2 = new byte[r.length + s.length];
            System.arraycopy(r, 0, signature2, 0, r.length);
            System.arraycopy(s, 0, signature2, r.length, s.length);

            ByteBlock.writeString(keyTag, strings[0], baos);
            ByteBlock.writeBytes(signature2, baos);
            event.setResponse(baos.toByteArray());
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[1], t);
        }
    }

    /**
     * Converts an encoded signature into DER form.
     */
    public void onProgress(ReplyEvent2 event) {
        try {
            event.setResult(toDerSignature(event.getData()));
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[1], t);
        }
    }

    /**
     * Verifies a DSA signature and marks the event handled on success.
     */
    public void onEvent(KeyExchangeEvent event) {
        PublicKey pk = event.getPublicKey();
        if (!(pk instanceof DSAPublicKey)) {
            return;
        }

        try {
            Signature signature = provider.length() > 0 ? Signature.getInstance(signatureAlgorithm, provider) : Signature.getInstance(signatureAlgorithm);
            signature.initVerify(pk);
            signature.update(event.getEncryptedKey());

            // Only a successful verification marks the event handled; a false result or any
            // exception leaves it unhandled.
            boolean verified = signature.verify(toDerSignature(event.getSignature()));
            if (verified) {
                event.setHandled();
            }
        } catch (Throwable t) {
            logger.log(Level.WARNING, strings[6], t);
        }
    }

    /**
     * Converts an encoded r/s signature blob into a DER sequence.
     */
    private byte[] toDerSignature(byte[] encoded) {
        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
        try {
            Assert.isTrue(ByteBlock.readString(bais, strings[0]).equals(keyTag), strings[4]);

            byte[] signature = ByteBlock.readBytes(bais);
            // The block is read as two fixed 20-byte halves, r at offset 0 and s at offset 20.
            byte[] r = extractComponent(signature, 0, componentLength);
            byte[] s = extractComponent(signature, 0 + componentLength, componentLength);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Writes a DER SEQUENCE of two INTEGERs with single-byte lengths; the sequence length
            // is r plus s plus 4 for the two tag and two length bytes, so a 20-byte r and a
            // 21-byte s give 45.
            baos.write(0x30);
            baos.write(r.length + s.length + 4);
            baos.write(0x02);
            baos.write(r.length);
            baos.write(r);
            baos.write(0x02);
            baos.write(s.length);
            baos.write(s);
            return baos.toByteArray();
        } catch (Exception e) {
            // Checked failures are wrapped so the catch blocks in onProgress and onEvent log them.
            throw new RuntimeException(e);
        }
    }

    /**
     * Strips leading zeros and adds a sign byte if the value would read as negative.
     */
    private byte[] extractComponent(byte[] signature, int offset, int length) {
        // Example: a 20-byte component 00 9A … loses its zero, leaving 19 bytes. Since 0x9A is
        // negative as a signed byte, the result gets one leading zero, giving 20 bytes, so DER
        // reads the integer as positive.
        while (length > 0 && signature[offset] == 0) {
            offset++;
            length--;
        }

        byte[] result = new byte[signature[offset] > 0 ? length : length + 1];
        System.arraycopy(signature, offset, result, signature[offset] > 0 ? 0 : 1, length);
        return result;
    }

    /**
     * Copies a DER integer into a fixed-length, left-padded array.
     */
    private byte[] padComponent(byte[] signature, int offset, int length, int paddedLength) {
        // Longer DER integers lose leading bytes: a 21-byte r with a sign byte moves to offset 5
        // with length 20. Shorter ones are right-aligned, so a 19-byte value lands at index 1 with
        // a zero at index 0.
        while (length > paddedLength) {
            offset++;
            length--;
        }

        byte[] result = new byte[paddedLength];
        System.arraycopy(signature, offset, result, paddedLength - length, length);
        return result;
    }

    //~ Class initialization constants --------------------------

    private static final String[] strings;

    static Class keyExportEventClass;
    static Class keyImportEventClass;
    static Class signEventClass;
    static Class encodeEventClass;
    static Class verifyEventClass;

    static {
        // Fills the three algorithm and tag constants and the twelve message and class-name
        // strings before any instance exists.
        String[] strs = new String[12];
        signatureAlgorithm = decodeString(decodeChars(""));
        keyTag = decodeString(decodeChars(""));
        keyFactoryAlgorithm = decodeString(decodeChars(""));
        strs[0] = decodeString(decodeChars(""));
        strs[1] = decodeString(decodeChars(""));
        strs[2] = decodeString(decodeChars(""));
        strs[3] = decodeString(decodeChars(""));
        strs[4] = decodeString(decodeChars(""));
        strs[5] = decodeString(decodeChars(""));
        strs[6] = decodeString(decodeChars(""));
        strs[7] = decodeString(decodeChars(""));
        strs[8] = decodeString(decodeChars(""));
        strs[9] = decodeString(decodeChars(""));
        strs[10] = decodeString(decodeChars(""));
        strs[11] = decodeString(decodeChars(""));
        strings = strs;
    }

    //~ Class accessors and helpers ----------------------------------

    static Class loadClass(String string) {

        Class class_;
        try {
            class_ = Class.forName(string);
        } catch (ClassNotFoundException ex) {
            // Converts the checked lookup failure into an error that keeps the original exception
            // as cause, so handle needs no try block.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
        return class_;

    }

    /**
     * A single-character input gets an extra XOR with 16 before decodeString runs.
     */
    private static char[] decodeChars(String s) {

        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 16;
        return chars;
    }

    private static String decodeString(char[] chars) {

        char[] chs = chars;

        // Each char is XORed with one of five values picked by its index modulo 5, and the result
        // is interned so equal constants share one String.
        for (int i = 0, len = chs.length; i < len; i++) {
            char ch = chs[i];
            chs[i] = (char) (ch ^ ((i % 5 == 0) ? 37 : ((i % 5 == 1) ? 116
                : ((i % 5 == 2) ? 107 : ((i % 5 == 3) ? 57 : 16)))));

        }

        return new String(chs).intern();
    }

}
