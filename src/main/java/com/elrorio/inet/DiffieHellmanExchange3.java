/*
 * Runs one Diffie-Hellman exchange over a SecureChannel in either role and returns a KeyDerivation
 * built from the shared secret and the exchange hash. The client-side open sends its public value
 * and receives a reply holding the peer value, the host key and a signature. The server-side open
 * receives the client value, checks its range, signs the hash and replies. Both roles go through
 * generateKeyPair, computeSharedSecret and computeExchangeHash in that order, and these pass their
 * results through instance fields. So the key pair must exist before the secret is computed, and
 * both public values and the host key must be set before the hash.
 */
package com.elrorio.inet;

import com.elrorio.util.event.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DiffieHellmanExchange3 extends AbstractKeyExchange {
    public final static String protocolName = decodeString(decodeChars(""));
    private final static String digestAlgorithm = decodeString(decodeChars(""));
    private final static String keyAlgorithm = decodeString(decodeChars(""));
    private final static String[] strings = new String[]{decodeString(decodeChars(""))
        , decodeString(decodeChars(""))
        , decodeString(decodeChars(""))
        , decodeString(decodeChars(""))
        , decodeString(decodeChars(""))
        , decodeString(decodeChars(""))};
    private final static BigInteger generator = BigInteger.valueOf(2);
    private final static BigInteger prime
        = new BigInteger(decodeString(decodeChars("")), 16);
    /**
     * Every instance uses this one fixed group: generator 2 and a prime parsed from hexadecimal.
     */
    private final static DHParameterSpec paramSpec = new DHParameterSpec(prime, generator);
    private KeyPair keyPair = null;
    private BigInteger ephemeralA = null;
    private BigInteger ephemeralB = null;
    private byte[] serverHostKey = null;
    /**
     * Used for the exchange hash and then handed to KeyDerivation, so both work with the same
     * digest object.
     */
    private final MessageDigest digest;
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;
    static Class cachedClassA;
    static Class cachedClassB;

    public DiffieHellmanExchange3(final SecureChannel channel) throws ProtocolException {
        super(protocolName, channel);
        try {
            digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception ex) {
            throw new ProtocolException(ex);
        }
        registerMessageTypes();
    }

    private void registerMessageTypes() {
        // Maps message codes 30 and 31 to classes that are loaded by name and cached in static
        // fields.
        context.registerMessageType(30, cachedClassA == null ? cachedClassA = loadClass(strings[2]) : cachedClassA);
        context.registerMessageType(31, cachedClassB == null ? cachedClassB = loadClass(strings[1]) : cachedClassB);
    }

    /**
     * Client role: sends our public value, then takes the peer value, host key and signature from
     * the reply.
     */
    public synchronized KeyDerivation open(final boolean verifyHost, final KeyAlgorithm algorithm) throws IOException {
        int count = instanceCount;
        generateKeyPair();
        // The local public value is the generator raised to the private exponent, modulo the
        // prime.
        ephemeralA = ((DHPublicKey) keyPair.getPublic()).getY();
        DhPublicValue com = new DhPublicValue(ephemeralA);
        context.send(com);
        Message response = context.receive();
        verifyServerMessage(response);
        SshKexReply reply = (SshKexReply) response;
        ephemeralB = reply.getF();
        computeSharedSecret(ephemeralB);
        serverHostKey = reply.getServerHostKey();
        // The configured check sees the socket's peer address and the host key bytes; a rejection
        // throws MessageException2 before any hash is computed.
        verifyHostKey();
        computeExchangeHash();
        if (verifyHost) {
            // The signature over exchangeHash is checked only when verifyHost is true, using the
            // key decoded from the received host-key bytes.
            algorithm.verify(algorithm.encrypt(reply.getSignature()), exchangeHash, algorithm.decodePublicKey(serverHostKey));
        }
        KeyDerivation keys = new KeyDerivation(sharedSecret, exchangeHash, digest);
        if (Event.instanceCount != 0) {
            count++;
            instanceCount = count;
        }
        return keys;
    }

    private void verifyHostKey() throws WrappedException {
        if (!context.getConfig().verify(context.getSocket().getInetAddress(), serverHostKey)) {
            throw new MessageException2(strings[3]);
        }
    }

    /**
     * Server role: reads the client value first, then signs the hash and sends the reply.
     */
    public synchronized KeyDerivation open(final KeyPair signingPair, final KeyAlgorithm algorithm) throws IOException {
        int count = instanceCount;
        generateKeyPair();
        ephemeralB = ((DHPublicKey) keyPair.getPublic()).getY();
        Message message = ((context.receive()));
        verifyClientMessage(message);
        DhPublicValue clientExchangeMessage = (DhPublicValue) message;
        ephemeralA = clientExchangeMessage.getE();
        // Rejects values of 1 or less, and values at or above the prime; with e = 1 the secret
        // would be 1 whatever the private exponent.
        if ((ephemeralA.compareTo(BigInteger.ONE) <= 0) || (ephemeralA.compareTo(prime) >= 0)) {
            throw new ProtocolException();
        }
        computeSharedSecret(ephemeralA);
        // The host key bytes are the encoding of the signing public key, and they go into the hash
        // before it is signed.
        serverHostKey = algorithm.encodePublicKey(signingPair.getPublic());
        computeExchangeHash();
        byte signature[] = algorithm.sign(exchangeHash, signingPair.getPrivate());
        SshKexReply clientKeys = new SshKexReply(serverHostKey, ephemeralB, signature);
        context.send(clientKeys);
        KeyDerivation keys = new KeyDerivation(sharedSecret, exchangeHash, digest);
        if (count != 0) {
            Event.instanceCount++;
        }
        return keys;
    }

    private void generateKeyPair() throws ProtocolException {
        boolean exchangeTrace = 0 == instanceCount;
        try {
            KeyPairGenerator keyPairGen = null;
            // A blank or missing provider property falls back to the default provider lookup.
            String provider = System.getProperties().getProperty(strings[5]);
            if ((provider == null) || (provider.trim().length() == 0)) {
                keyPairGen = KeyPairGenerator.getInstance(keyAlgorithm);
            } else {
                keyPairGen = KeyPairGenerator.getInstance(keyAlgorithm, provider);
            }
            keyPairGen.initialize(paramSpec);
            BigInteger num;
            do {
                keyPair = keyPairGen.genKeyPair();
                num = ((DHPublicKey) keyPair.getPublic()).getY();
                if (!exchangeTrace) {
                    return;
                }
            } while ((num.compareTo(BigInteger.ONE) <= 0) || (num.compareTo(prime) >= 0));
        } catch (Exception ex) {
            throw new ProtocolException(ex);
        }
    }

    private void verifyServerMessage(final Message message) throws ProtocolException {
        if (!(message instanceof SshKexReply)) {
            throw new ProtocolException(strings[0] + message.getType());
        }
    }

    private void verifyClientMessage(final Message message) throws ProtocolException {
        if (!(message instanceof DhPublicValue)) {
            throw new ProtocolException(strings[0] + message.getType());
        }
    }

    private void computeSharedSecret(final BigInteger v) throws ProtocolException {
        // The secret is k = v^x mod p. For example, with p = 23, v = 8 and x = 6: 8^2 mod 23 is
        // 18, 8^4 mod 23 is 2, so k = 2·18 mod 23 = 13.
        BigInteger k = v.modPow(((DHPrivateKey) keyPair.getPrivate()).getX(), prime);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            BigIntegerValue.writeBigInteger(k, baos);
            // Stores the encoded form of k, and computeExchangeHash appends that same encoded form
            // to its hash input.
            sharedSecret = baos.toByteArray();
        } catch (IOException ex) {
            throw new ProtocolException(ex);
        }
    }

    private void computeExchangeHash() throws ProtocolException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        AlgorithmNegotiation algorithms = context.getNegotiatedParams();
        try {
            // The hash input order is: local identity, remote identity, local settings, remote
            // settings, host key, e, f and the secret. Changing this order changes the hash.
            ByteBlock.writeRawBytes(context.createLocalIdentity().toString().getBytes(strings[4]), buffer);
            ByteBlock.writeRawBytes(context.createRemoteIdentity().toString().getBytes(strings[4]), buffer);
            ByteBlock.writeRawBytes(encodeToBytes(algorithms.getLocalSettings()), buffer);
            ByteBlock.writeRawBytes(encodeToBytes(algorithms.getRemoteSettings()), buffer);
            ByteBlock.writeRawBytes(serverHostKey, buffer);
            BigIntegerValue.writeBigInteger(ephemeralA, buffer);
            BigIntegerValue.writeBigInteger(ephemeralB, buffer);
            buffer.write(sharedSecret);
            // The digest is reused, so it is reset here to drop any earlier state before hashing.
            digest.reset();
            exchangeHash = digest.digest(buffer.toByteArray());
        } catch (IOException ex) {
            throw new ProtocolException(ex);
        }
    }

    private byte[] encodeToBytes(KeyExchangeInit data) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Collects the negotiation settings as bytes so they can be written as one length-framed
        // block.
        data.writeTo(baos);
        return baos.toByteArray();
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(final String DRUNKEN_SAILOR) {
        char[] carr = DRUNKEN_SAILOR.toCharArray();
        if (carr.length == 1) {
            carr[0] ^= 116;
        }
        return carr;
    }

    private static String decodeString(final char[] carr) {
        for (int i = 0, len = carr.length; i < len; i++) {
            // Each character is XORed with a key picked by its index modulo five; decodeChars has
            // already applied one extra XOR to any one-character input.
            carr[i] ^= (char) ((i % 5) == 0 ? 47 : ((i % 5) == 1 ? 48 : ((i % 5) == 2 ? 126 : ((i % 5) == 3 ? 59 : 116))));
        }
        return new String(carr).intern();
    }
}
