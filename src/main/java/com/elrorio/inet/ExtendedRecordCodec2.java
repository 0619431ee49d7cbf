/*
 * Serializes a HandshakeSettings header as a raw secret, ten length-prefixed byte blocks, a bit
 * flag and a long timeout. read rebuilds it by passing the same values, in the same order, to
 * HandshakeSettings.create. The codec reports type 20 and a single message class, which is looked
 * up by name on first request and cached statically.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ExtendedRecordCodec2
    implements MessageCodec5
{
    /**
     * Filled on the first getMessageClasses call and reused afterwards.
     */
    static Class cachedClass;

    private static final String lookupName = decryptString(decryptChars(""));

    private static char[] decryptChars(String value0) {
        char[] value = value0.toCharArray();
        if (value.length == 1) {
            value[0] ^= 0x3a;
        }
        return value;
    }

    /**
     * XORs each char in place with a five-value key chosen by position modulo 5, then interns the
     * result.
     */
    private static String decryptString(char[] value) {
        for (int i = 0, _bound = value.length; i < _bound; i++) {
            value[i] ^= (char) i % 5 == 0 ? 26 : (char) i % 5 == 1 ? 85 :
                    (char) i % 5 == 2 ? 97 : (char) i % 5 == 3 ? 25 : 58;
            _bound = value.length;
        }
        return new String(value).intern();
    }

    public ExtendedRecordCodec2()
    {
    }

    public int getType()
    {
        return 20;
    }

    public Class[] getMessageClasses()
    {
        return (new Class[] {
            cachedClass == null ? (cachedClass = loadClass(lookupName)) : cachedClass
        });
    }

    /**
     * The secret is written raw with no length prefix, so read assumes exactly 16 bytes. A secret
     * of any other length would shift every field after it. The write order here must mirror the
     * argument order in read.
     */
    public void write(AbstractTimedCommand header, OutputStream sink)
        throws IOException
    {
        HandshakeSettings handshake = (HandshakeSettings)header;
        sink.write(handshake.getSecret());
        ByteBlock.writeBytes(handshake.getSalt(), sink);
        ByteBlock.writeBytes(handshake.getHash(), sink);
        ByteBlock.writeBytes(handshake.getNonce(), sink);
        ByteBlock.writeBytes(handshake.getToken(), sink);
        ByteBlock.writeBytes(handshake.getDigest(), sink);
        ByteBlock.writeBytes(handshake.getCipherKey(), sink);
        ByteBlock.writeBytes(handshake.getIv(), sink);
        ByteBlock.writeBytes(handshake.getMac(), sink);
        ByteBlock.writeBytes(handshake.getSignature(), sink);
        ByteBlock.writeBytes(handshake.getPublicKey(), sink);
        BooleanField2.writeBit(handshake.isCompressed(), sink);
        LongCodec.writeLong(handshake.getTimeout(), sink);
    }

    public AbstractTimedCommand read(SessionContext client, InputStream source)
        throws IOException
    {
        // This fixed 16-byte buffer matches the unprefixed secret, and IOTools.read fills it from
        // the stream before any block is read.
        byte secretHash[] = new byte[16];
        IOTools.read(secretHash, source);
        // Java evaluates arguments left to right, so the ten readBytes calls take the blocks in
        // the order write emitted them: salt, hash, nonce, token, digest, cipher key, iv, mac,
        // signature, public key. The flag and the timeout follow.
        return HandshakeSettings.create(client, secretHash, ByteBlock.readBytes(source), ByteBlock.readBytes(source), ByteBlock.readBytes(source), ByteBlock.readBytes(source), ByteBlock.readBytes(source), ByteBlock.readBytes(source), ByteBlock.readBytes(source), ByteBlock.readBytes(source), ByteBlock.readBytes(source), ByteBlock.readBytes(source), BooleanField2.readBit(source), LongCodec.readLong(source));
    }

    /**
     * A ClassNotFoundException is wrapped in a NoClassDefFoundError with its cause and rethrown
     * unchecked.
     */
    static Class loadClass(String name) {
        try {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable _ex) {
            throw rethrowUnchecked(_ex);
        }
    }
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
            throw (T) throwable;
        }
}
