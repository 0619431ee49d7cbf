package com.elrorio.inet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import com.elrorio.inet.util.connection.Connection;
import org.junit.Test;

/**
 * The SSH binary packet layer: EncryptedPacketWriter on one end, SecureMessageReader on the other;
 * and above it, the client's choice of incoming cipher and MAC and a channel's window.
 */
public class SshPacketTest {

    private static Cipher aes(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(mode, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        return cipher;
    }

    private static Mac hmac() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new byte[20], "HmacSHA1"));
        return mac;
    }

    private static byte[] writeSecured(DataPacket... packets) throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        EncryptedPacketWriter writer = new EncryptedPacketWriter(wire, new InflaterFilter(true), aes(Cipher.ENCRYPT_MODE), hmac());
        for (DataPacket packet : packets) {
            writer.writeMessage(packet);
        }
        assertEquals(wire.size(), writer.getByteCount());
        return wire.toByteArray();
    }

    private static SecureMessageReader securedReader(byte[] wire) throws Exception {
        return new SecureMessageReader(new ByteArrayInputStream(wire), new InflaterFilter(false), aes(Cipher.DECRYPT_MODE), hmac());
    }

    private static SecureMessageReader plainReader(byte[] wire) {
        return new SecureMessageReader(new ByteArrayInputStream(wire), new IdentityFilter(), new NullCipher(), new MacEngine());
    }

    @Test
    public void compressedEncryptedPacketsAreReadBackInOrder() throws Exception {
        byte[] big = new byte[20000];
        Arrays.fill(big, (byte) 7);
        byte[] wire = writeSecured(new DataPacket(94, "channel data".getBytes()), new DataPacket(2, big));
        SecureMessageReader reader = securedReader(wire);
        DataPacket first = (DataPacket) reader.readMessage();
        assertEquals(94, first.getType());
        assertEquals("channel data", new String(first.getData()));
        DataPacket second = (DataPacket) reader.readMessage();
        assertEquals(2, second.getType());
        assertArrayEquals(big, second.getData());
        assertEquals(wire.length, reader.getByteCount());
    }

    @Test
    public void tamperedPacketFailsItsMac() throws Exception {
        byte[] wire = writeSecured(new DataPacket(94, "channel data".getBytes()));
        wire[20] ^= 1;
        try {
            securedReader(wire).readMessage();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void unencryptedPacketIsPaddedToBlocks() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        new EncryptedPacketWriter(wire, new IdentityFilter(), new NullCipher(), new MacEngine())
                .writeMessage(new DataPacket(21, new byte[0]));
        byte[] bytes = wire.toByteArray();
        assertEquals(0, bytes.length % 8);
        assertTrue(bytes[4] >= 4);
        assertEquals(bytes.length - 4, LongCodec.readInt(bytes, 0));
        assertEquals(21, plainReader(bytes).readMessage().getType());
    }

    @Test
    public void peerPaddingOfMoreThan127BytesIsRead() throws Exception {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        LongCodec.writeLong(1 + 4 + 200, packet);
        packet.write(200);
        packet.write(94);
        packet.write("abc".getBytes());
        packet.write(new byte[200]);
        DataPacket read = (DataPacket) plainReader(packet.toByteArray()).readMessage();
        assertEquals(94, read.getType());
        assertEquals("abc", new String(read.getData()));
    }

    @Test
    public void oversizedPacketLengthIsRefused() throws Exception {
        byte[] wire = {0x7f, -1, -1, -1, 4, 94, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        try {
            plainReader(wire).readMessage();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void packetLongerThanTheLimitIsRefused() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        new EncryptedPacketWriter(wire, new IdentityFilter(), new NullCipher(), new MacEngine())
                .writeMessage(new DataPacket(94, new byte[70000]));
        try {
            plainReader(wire.toByteArray()).readMessage();
            fail();
        } catch (IOException expected) {
        }
    }

    private static TokenList list(String name) {
        return new TokenList(new String[] {name});
    }

    @Test
    public void incomingPacketsUseTheServerToClientCipherAndMac() throws Exception {
        // the registry's built-in entries are looked up by hidden class names
        AlgorithmRegistry.cachedSpecClass = AlgorithmRegistry.cachedKeyClass = AlgorithmRegistry.cachedCipherClass =
                AlgorithmRegistry.cachedCompressionClass = AlgorithmRegistry.cachedLanguageClass = Object.class;
        LogConfig config = new LogConfig();
        config.getFormatter().addCipherSpec("aes128-cbc", "AES/CBC/NoPadding", 16);
        config.getFormatter().addCipherSpec("3des-cbc", "DESede/CBC/NoPadding", 24);
        config.getFormatter().addMacSpec("hmac-sha1", "HmacSHA1", 20);
        config.getFormatter().addMacSpec("hmac-md5", "HmacMD5", 16);
        Socket socket = new Socket() {
            public InputStream getInputStream() { return new ByteArrayInputStream(new byte[0]); }
            public OutputStream getOutputStream() { return new ByteArrayOutputStream(); }
        };
        SecureChannel client = new SecureChannel(socket, config) {
            protected void registerMessageTypes() {}
            protected AlgorithmNegotiation negotiateParameters(KeyExchangeInit local, KeyExchangeInit remote) { return null; }
            protected KeyDerivation createKeyAgreement() { return null; }
            protected void initSecurityContext(KeyDerivation keys) {}
            protected void activateSecurityContext(KeyDerivation keys) {}
            public Identity createLocalIdentity() { return null; }
            public Identity createRemoteIdentity() { return null; }
        };
        KeyExchangeInit proposal = new KeyExchangeInit();
        proposal.setKexAlgorithms(list("dh"));
        proposal.setServerHostKeyAlgorithms(list("dss"));
        proposal.setClientServerEncryptionAlgorithms(list("aes128-cbc"));
        proposal.setServerClientEncryptionAlgorithms(list("3des-cbc"));
        proposal.setClientServerMacAlgorithms(list("hmac-sha1"));
        proposal.setServerClientMacAlgorithms(list("hmac-md5"));
        proposal.setClientServerCompressionAlgorithms(list("none"));
        proposal.setServerClientCompressionAlgorithms(list("none"));
        proposal.setClientServerLnguages(list(""));
        proposal.setServerClientLanguages(list(""));
        client.negotiation = new AlgorithmNegotiation(proposal, proposal);
        KeyDerivation keys = new KeyDerivation(new byte[20], new byte[20], MessageDigest.getInstance("SHA-1"));

        assertEquals("DESede/CBC/NoPadding", client.createDecryptCipher(keys, Cipher.DECRYPT_MODE).getAlgorithm());
        assertEquals("HmacMD5", client.createIncomingMac(keys).getAlgorithm());
    }

    @Test
    public void channelDataBeyondTheWindowIsCutToTheWindow() {
        // the message types a channel binds to are hidden class names
        MultiplexedConnection.dataMessageClass = MultiplexedConnection.targetedDataMessageClass =
                MultiplexedConnection.windowAdjustMessageClass = MultiplexedConnection.closeMessageClass =
                MultiplexedConnection.eofMessageClass = MultiplexedConnection.transportEventClass = Object.class;
        Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, (p, m, a) -> null);
        MultiplexedConnection channel = new MultiplexedConnection(
                new ConnectionContext(null, connection, false), 0, 0, 4, 1024, 1024, 1024, false);

        assertArrayEquals("abcd".getBytes(), channel.trimToSendWindow("abcdefghij".getBytes()));
    }
}
