/*
 * Adds RSA support to a session's key handling by registering itself for five message classes and
 * answering each kind of event. Public keys are written as a header string followed by the
 * exponent bytes and then the modulus bytes, and are decoded back in the same order. Private keys
 * sign a payload, and the signature is wrapped behind the same header. Incoming wrapped signatures
 * are unwrapped, or verified over an encrypted key. Every handler ignores keys that are not RSA,
 * and any failure is logged at WARNING and leaves the event unchanged instead of throwing.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enables the use of RSA signatures.
 */
public class RsaSignatureHandler implements SessionEventHandler, MessageEventHandler3, DataEventHandler4, ChannelDataListener, ProgressEventListener, ErrorEventHandler {
    /**
     * An empty name makes both Signature lookups use the default provider search instead of a
     * named provider.
     */
    private final String provider;
    private static final String signatureAlgorithm = decodeString(toXorChars(""));
    private final Logger logger;
    private static final String keyHeader = decodeString(toXorChars(""));
    private static final String keyFactoryAlgorithm = decodeString(toXorChars(""));

    /**
     * Creates a new signature handler.
     *
     * @param provider the name of the crypto provider
     */
    public RsaSignatureHandler(String provider) {
        Assert.notNull(provider);
        this.provider = provider;
        this.logger = Logger.getLogger(strings[9]);
    }

    public void handle(ContextEvent2 event) {
        SessionContext context = event.getClient();
        // Each class is resolved by name once and cached in its static field. This same instance
        // is bound as the handler for all five classes.
        context.bind((messageClass1 == null ? (messageClass1 = loadClass(strings[5])) : messageClass1), this);
        context.bind((messageClass2 == null ? (messageClass2 = loadClass(strings[4])) : messageClass2), this);
        context.bind((messageClass3 == null ? (messageClass3 = loadClass(strings[7])) : messageClass3), this);
        context.bind((messageClass4 == null ? (messageClass4 = loadClass(strings[6])) : messageClass4), this);
        context.bind((messageClass5 == null ? (messageClass5 = loadClass(strings[3])) : messageClass5), this);
    }

    /**
     * Non-RSA keys return early and leave the event data unset. On success the data is the header,
     * then the exponent bytes, then the modulus bytes, which is the order onData reads back.
     */
    public void handleMessage(PublicKeyEvent event) {
        PublicKey publicKey = event.getPublicKey();

        if (!(publicKey instanceof RSAPublicKey)) {
            return;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RSAPublicKey key = (RSAPublicKey) publicKey;

        try {
            ByteBlock.writeString(keyHeader, strings[0], out);
            BigIntegerValue.writeBytes(key.getPublicExponent().toByteArray(), out);
            BigIntegerValue.writeBytes(key.getModulus().toByteArray(), out);
            event.setData(out.toByteArray());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[1], throwable);
        }
    }

    /**
     * Events whose label is not this handler's key header are left untouched.
     */
    public void onData(PublicKeyResponse event) {
        if (!keyHeader.equals(event.getLabel())) {
            return;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(event.getData());

        try {
            Assert.isTrue(ByteBlock.readString(in, strings[0]).equals(keyHeader), strings[10]);
            // Reads the exponent before the modulus, matching handleMessage. RSAPublicKeySpec
            // takes the modulus first, so its arguments appear in the opposite order to the reads.
            BigInteger publicExponent = new BigInteger(BigIntegerValue.readBytes(in));
            BigInteger modulus = new BigInteger(BigIntegerValue.readBytes(in));
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, publicExponent);
            // The key factory is looked up without the configured provider, unlike the Signature
            // instances.
            PublicKey key = KeyFactory.getInstance(keyFactoryAlgorithm).generatePublic(keySpec);
            event.setPublicKey(key);
        } catch (Throwable e) {
            logger.log(Level.WARNING, strings[11], e);
        }
    }

    /**
     * Signs the event payload with an RSA private key. It stores the header plus the signature
     * bytes as the response, which is the wrapping that unwrap later strips.
     */
    public void handle2(PrivateKeyMessage event) {
        PrivateKey key = event.getPrivateKey();

        if (!(key instanceof RSAPrivateKey)) {
            return;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            Signature signature = (provider.length() > 0)
                    ? Signature.getInstance(signatureAlgorithm, provider)
                    : Signature.getInstance(signatureAlgorithm);
            signature.initSign(key);
            signature.update(event.getPayload());
            byte[] bytes = signature.sign();
            ByteBlock.writeString(keyHeader, strings[0], out);
            ByteBlock.writeBytes(bytes, out);
            event.setResponse(out.toByteArray());
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[8], throwable);
        }
    }

    /**
     * Replaces the wrapped data with the bare signature bytes. A missing header makes unwrap
     * throw, and that is logged and leaves the result unset.
     */
    public void onProgress(ReplyEvent2 event) {
        try {
            event.setResult(unwrap(event.getData()));
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[12], throwable);
        }
    }

    /**
     * Marks the event handled only when the unwrapped signature verifies over the encrypted key. A
     * false result or any exception leaves it unhandled.
     */
    public void onEvent(KeyExchangeEvent event) {
        PublicKey key = event.getPublicKey();

        if (!(key instanceof RSAPublicKey)) {
            return;
        }

        try {
            Signature signature = (provider.length() > 0)
                    ? Signature.getInstance(signatureAlgorithm, provider)
                    : Signature.getInstance(signatureAlgorithm);
            signature.initVerify(key);
            signature.update(event.getEncryptedKey());
            boolean verifies = signature.verify(unwrap(event.getSignature()));

            if (verifies) {
                event.setHandled();
            }
        } catch (Throwable throwable) {
            logger.log(Level.WARNING, strings[2], throwable);
        }
    }

    /**
     * Expects the header written by handle2 first. For other data it throws IOException instead of
     * returning bytes.
     */
    private byte[] unwrap(byte[] data) throws Exception {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        if (!ByteBlock.readString(in, strings[0]).equals(keyHeader)) {
            throw new IOException(strings[13]);
        }
        return ByteBlock.readBytes(in);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError with its cause kept, then uses rethrow
     * so the error leaves without a checked declaration.
     */
    static Class loadClass(final String className) {
        try {
            try {
                return Class.forName(className);
            } catch (final ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\u001c';
        }
        return chars;
    }

    private static String decodeString(final char[] chars) {
        final char[] decrypted = chars;
        for (int i = 0, length2 = decrypted.length; i < length2; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 28;
                    break;
            }
            decrypted[i] ^= key;
        }
        return new String(decrypted).intern();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lazy caches for the classes bound in handle. Each one stays null until that call resolves
     * it.
     */
    static Class messageClass1;
    static Class messageClass2;
    static Class messageClass3;
    static Class messageClass4;
    static Class messageClass5;

    /**
     * Filled by the static block below. Slot 0 is passed with the header to every ByteBlock string
     * read and write. Slots 3 to 7 are the bound class names and slot 9 is the logger name. The
     * rest are the log, assertion and IOException messages.
     */
    private static final String[] strings = new String[14];

    static {
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        strings[8] = decodeString(toXorChars(""));
        strings[9] = decodeString(toXorChars(""));
        strings[10] = decodeString(toXorChars(""));
        strings[11] = decodeString(toXorChars(""));
        strings[12] = decodeString(toXorChars(""));
        strings[13] = decodeString(toXorChars(""));
    }
}
