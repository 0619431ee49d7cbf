/*
 * Frames one message into a padded, MAC-protected, encrypted packet and writes it to the wrapped
 * stream. writeMessage serializes the message, passes it through the codec, and gets random
 * padding from createPadding. It lays out the length field, padding-length byte, data and padding
 * in the inherited buffer and has appendMac add a MAC over those plaintext bytes before encrypting
 * them in place. Both write methods lock the same monitor, so a string never lands inside a
 * packet.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

public final class EncryptedPacketWriter
extends PacketWriter {
    private static final int MIN_BLOCK_SIZE = 8;
    private static final int MIN_PADDING = 4;
    private final DataOutputStream output;
    private final SecureRandom random = new SecureRandom();

    public EncryptedPacketWriter(OutputStream output, Codec2 codec, Cipher cipher, Mac mac) {
        this.output = new DataOutputStream(output);
        this.setCodec(codec);
        this.setCipher(cipher);
        this.setMac(mac);
    }

    @Override
    public void close() {
        try {
            this.output.close();
        }
        catch (Exception exception) {
            // closing errors are ignored
        }
    }

    public synchronized void writeString(String value) throws IOException {
        // Goes straight to the stream with DataOutputStream's two-byte length prefix and modified
        // UTF-8, skipping codec, padding, MAC and cipher.
        this.output.writeUTF(value);
    }

    public synchronized void writeMessage(Message message) throws IOException {
        Assert.notNull(message);
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            message.writeTo(buf);
            byte[] messageData = buf.toByteArray();
            byte[] encryptedData = this.codec.transform(messageData);
            byte[] padding = this.createPadding(encryptedData.length);
            int payloadLen = 1 + encryptedData.length + padding.length;
            int dataLen = 4 + payloadLen;
            int packetLen = dataLen + this.mac.getMacLength();
            this.ensureCapacity(packetLen);
            LongCodec.putUnsignedInt(payloadLen, this.buffer, 0);
            this.buffer[4] = (byte)padding.length;
            System.arraycopy(encryptedData, 0, this.buffer, 5, encryptedData.length);
            System.arraycopy(padding, 0, this.buffer, 5 + encryptedData.length, padding.length);
            // The MAC is computed before encryption, so it covers the plaintext header, data and
            // padding and is stored just after them at offset dataLen.
            this.appendMac(dataLen);
            // Only the first dataLen bytes are encrypted; the MAC bytes after them go out as
            // computed.
            this.cipher.update(this.buffer, 0, dataLen, this.buffer, 0);
            this.output.write(this.buffer, 0, packetLen);
            this.output.flush();
            // Clears the whole buffer so no plaintext of this packet stays behind for the next
            // one.
            Arrays.fill(this.buffer, (byte)0);
            this.byteCount = (long)packetLen + this.byteCount;
        }
        catch (ShortBufferException sbe) {
            throw new WrappedException(sbe.getMessage());
        }
    }

    private void appendMac(int packetLen) throws WrappedException {
        // Each packet draws the next counter value and initializes the MAC with it before hashing.
        long nonce = this.counter.next();
        try {
            this.initMac(nonce);
            this.mac.update(this.buffer, 0, packetLen);
            this.mac.doFinal(this.buffer, packetLen);
        }
        catch (ShortBufferException sbe) {
            throw new WrappedException(sbe.getMessage());
        }
    }

    private byte[] createPadding(int encryptedLen) {
        int msgLen = 5 + encryptedLen;
        int blockSize = this.cipher.getBlockSize();
        int minPadding2 = blockSize > 8 ? blockSize : 8;
        // Example: 10 data bytes give msgLen 15; with a 16-byte block the gap is 1, below 4, so 17
        // bytes are used and the total 5+10+17=32 is a whole number of blocks.
        int paddingLen = minPadding2 - msgLen % minPadding2;
        if (paddingLen < 4) {
            paddingLen += minPadding2;
        }
        byte[] padding = new byte[paddingLen];
        this.random.nextBytes(padding);
        return padding;
    }
}
