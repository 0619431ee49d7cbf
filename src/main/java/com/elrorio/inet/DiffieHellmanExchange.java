package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.logging.Logger;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

/**
 * Base for Diffie-Hellman key agreement within a session. It holds the group generator and prime,
 * generates key pairs in that group through the JCA, optionally from a named provider, and raises
 * a peer's public value to a private exponent to get the shared secret. initialize registers the
 * two codecs in filters on the session and then calls an empty onProcessed hook that subclasses
 * may override. The parse methods build the peer's key and response packets from the session.
 */
public abstract class DiffieHellmanExchange extends EventContext2 implements ConnectionListener2
{
    /**
     * The generator 2 is used with DEFAULT_PRIME when a subclass wants the built-in group.
     */
    public static final BigInteger DEFAULT_GENERATOR;
    /**
     * Parsed as hexadecimal at class initialization. A value that is not valid hex would make
     * class initialization fail.
     */
    public static final BigInteger DEFAULT_PRIME;
    protected static final String algorithmName;
    protected static final MessageCodec5[] filters;
    protected final BigInteger base;
    protected final BigInteger prime;
    /**
     * When this is null, the JCA chooses the provider by algorithm name alone.
     */
    protected final String provider;
    protected final Logger logger;
    
    protected DiffieHellmanExchange(final BigInteger base, final BigInteger prime, final String provider) {
        Assert.notNull((Object)base);
        this.base = base;
        Assert.notNull((Object)prime);
        this.prime = prime;
        this.provider = provider;
        this.logger = Logger.getLogger(DiffieHellmanExchange.strings);
    }
    
    public boolean initialize(final SessionContext sessionContext) {
        // The codecs are registered before the hook runs, so the hook already works with them in
        // place.
        this.registerOptions(sessionContext, DiffieHellmanExchange.filters);
        this.onProcessed(sessionContext);
        return true;
    }
    
    protected void onProcessed(final SessionContext sessionContext) {
    }
    
    protected KeyPair generateKeyPair() {
        try {
            final KeyPairGenerator keyPairGenerator = (this.provider != null) ? KeyPairGenerator.getInstance(DiffieHellmanExchange.algorithmName, this.provider) : KeyPairGenerator.getInstance(DiffieHellmanExchange.algorithmName);
            // DHParameterSpec takes the prime first and the generator second, which matches this
            // order.
            keyPairGenerator.initialize(new DHParameterSpec(this.prime, this.base));
            KeyPair genKeyPair;
            BigInteger y;
            do {
                genKeyPair = keyPairGenerator.genKeyPair();
                y = ((DHPublicKey)genKeyPair.getPublic()).getY();
            } while (y.compareTo(BigInteger.ONE) <= 0 || y.compareTo(this.prime) >= 0);
            return genKeyPair;
        }
        catch (Exception pException) {
            // Checked failures, such as an unknown algorithm or provider or rejected parameters,
            // come out as unchecked RuntimeException.
            throw new RuntimeException(pException);
        }
    }
    
    protected byte[] computeSharedSecret(final BigInteger exponent, final BigInteger publicValue) {
        // The secret is publicValue^exponent mod prime. For example, with prime 23, a public value
        // of 8 and an exponent of 6, 262144 mod 23 = 13, which gives the single byte 0x0D.
        final byte[] byteArray = publicValue.modPow(exponent, this.prime).toByteArray();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // The value is written through BigIntegerValue.writeBytes, so callers get that
            // encoding rather than the bare magnitude bytes.
            BigIntegerValue.writeBytes(byteArray, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        }
        catch (Exception pException) {
            throw new RuntimeException(pException);
        }
    }
    
    protected EndpointsEvent parseKeyPacket(final SessionContext sessionContext) throws HandleException {
        return new EndpointsEvent(sessionContext).dispatch();
    }
    
    protected TwoPartResponse parseResponsePacket(final SessionContext sessionContext) throws HandleException {
        return new TwoPartResponse(sessionContext).execute();
    }
    private static final String strings;
    
    private static char[] prepare(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            final char[] array = charArray;
            final int n = 0;
            array[n] ^= '6';
        }
        return charArray;
    }
    
    // Decodes an obfuscated string constant with a five-character XOR key.
    private static String decode(final char[] array) {
        final int length = array.length;
        for (int i = 0; i < length; ++i) {
            array[i] ^= ";^\\66".charAt(i % 5);
        }
        return new String(array).intern();
    }
    
    static {
        strings = decode(prepare(""));
        algorithmName = decode(prepare(""));
        DEFAULT_GENERATOR = BigInteger.valueOf(2L);
        // strings is assigned first because the constructor's logger name depends on it. The prime
        // is parsed from a hex constant.
        DEFAULT_PRIME = new BigInteger(decode(prepare("")), 16);
        filters = new MessageCodec5[] { new ChannelMessageCodec(), new ObjectSerializer() };
    }
}
