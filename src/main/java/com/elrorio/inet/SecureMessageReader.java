/*
 * Reads encrypted, MAC-checked packets from a stream and turns them into Message objects.
 * readMessage decrypts the first block into the shared buffer to learn the packet length, then
 * reads the rest plus the MAC and decrypts the remainder. It checks the MAC, strips the padding
 * and runs the payload through the codec, and the first plaintext byte selects a registered
 * message class. Packets of unregistered types come back as DataPacket. The buffer, cipher, mac,
 * codec, counter and byteCount come from PacketWriter, and the synchronized methods keep one
 * packet read from interleaving with another.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class SecureMessageReader extends PacketWriter {
    
    /**
     * Upper bound on the length field, checked before the buffer is grown for it.
     */
    private static final int MAX_PACKET_LENGTH = 65536;
    private final DataInputStream input;
    private boolean checksumEnabled = true;
    /**
     * Size of the first read, set by setCipher; it must cover the four length bytes.
     */
    private int blockSize = 0;
    /**
     * Keys are UnsignedByte wrappers of the type code, and the map is synchronized so types can be
     * registered while reads are running.
     */
    private final Map messageTypes = Collections.synchronizedMap(new HashMap());
    /**
     * Sequence number of the last packet read, copied onto each parsed registered message.
     */
    private long timestamp = 0L;
    
    private static final String checksumError = decode(prepare(""));

    public SecureMessageReader(InputStream inputStream, Codec2 codec, Cipher cipher, Mac mac) {
        this.input = new DataInputStream(inputStream);
        setCodec(codec);
        setCipher(cipher);
        setMac(mac);
    }

    public synchronized void setCipher(Cipher cipher) {
        super.setCipher(cipher);
        int size = this.cipher.getBlockSize();
        // Raises a small block size to a multiple above four and keeps larger ones as they are: 16
        // stays 16, 8 stays 8, and 1 becomes 1 * (4 / 1 + 1) = 5.
        blockSize = 4 <= size ? size : size * (4 / size + 1);
    }

    public synchronized boolean isChecksumEnabled() {
        return checksumEnabled;
    }

    public synchronized void setChecksumEnabled(boolean flag) {
        checksumEnabled = flag;
    }

    public void registerMessageType(int messageTypeCode, Class messageType) {
        Assert.notNull(messageType);
        messageTypes.put(new UnsignedByte(messageTypeCode), messageType);
    }

    public void unregisterMessageType(int messageTypeCode) {
        messageTypes.remove(new UnsignedByte(messageTypeCode));
    }

    public boolean isMessageTypeRegistered(int messageTypeCode) {
        return messageTypes.containsKey(new UnsignedByte(messageTypeCode));
    }

    public void close() {
        // Errors on close are dropped, so close can be called during cleanup without its own
        // handling.
        try {
            input.close();
        } catch (Exception exception) {}
    }

    public synchronized String readString() throws IOException {
        // Reads straight from the raw stream in DataInput UTF form, with no decryption or MAC.
        return input.readUTF();
    }

    public synchronized Message readMessage() throws IOException {
        try{
            input.readFully(buffer, 0, blockSize);
            cipher.update(buffer, 0, blockSize, buffer, 0);
            int payloadSize;
            payloadSize = LongCodec.readInt(buffer, 0);
            int macLength = mac.getMacLength();
            // The total packet, length field included, must reach at least one block, since a
            // whole block was already consumed; with blockSize 16, a payloadSize of 10 gives 14
            // and is rejected.
            if(payloadSize < 0 || payloadSize > MAX_PACKET_LENGTH || 4 + payloadSize < blockSize){
                throw new IOException("Invalid packet length: " + payloadSize);
            }
            int length = 4 + payloadSize;
            int sizeWithMac = length + macLength;
            ensureCapacity(sizeWithMac);
            // Reads the rest of the packet and the trailing MAC in one call.
            input.readFully(buffer, blockSize, sizeWithMac - blockSize);
            // Counts the whole packet, MAC included.
            byteCount += sizeWithMac;
            // Decrypts only the part after the first block and up to the MAC; the MAC bytes stay
            // as received.
            cipher.update(buffer, blockSize, length - blockSize, buffer, blockSize);
            // The MAC is computed over the decrypted bytes from offset 0 to length.
            verifyChecksum(length);
            // Byte 4 holds the padding length, and one more byte is taken off for that byte
            // itself; with payloadSize 28 and padding 7, 20 bytes starting at offset 5 go to the
            // codec.
            int remaining = (payloadSize - UnsignedByte.byteAt(buffer, 4)) - 1;
            byte plainText[] = codec.transform(buffer, 5, remaining);
            // The shared buffer is wiped before parsing, so parseMessage relies on transform
            // returning an array separate from the buffer.
            Arrays.fill(buffer, (byte)0);
            return parseMessage(plainText);
        }
        catch(Throwable transportError){
            throw new WrappedException(transportError.getMessage());
        }
    }

    private void verifyChecksum(int offset) throws WrappedException {
        // The counter advances for every packet even when checking is off, so the sequence still
        // lines up if checking is turned on again.
        timestamp = counter.next();
        if(!checksumEnabled)
            return;
        initMac(timestamp);
        mac.update(buffer, 0, offset);
        byte digest[] = mac.doFinal();
        int digestIndex = 0;
        int difference = 0;
        // Compares the received MAC, which starts at buffer[offset], with the computed digest.
        // Differences are ORed together without stopping early, so the loop runs the same number
        // of steps whatever the mismatch.
        for(int index = offset; digestIndex < digest.length; index++){
            difference |= buffer[index] ^ digest[digestIndex];
            digestIndex++;
        }
        if(difference != 0){
            throw new WrappedException(checksumError);
        }
    }

    private Message parseMessage(byte data[]) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        UnsignedByte messageTypeByte = UnsignedByte.readValue(inputStream);
        if(!isMessageTypeRegistered(messageTypeByte.getValue())){
            // Whatever follows the type byte becomes the DataPacket payload; such packets get no
            // timestamp.
            byte payload[] = new byte[inputStream.available()];
            inputStream.read(payload);
            return new DataPacket(messageTypeByte.getValue(), payload);
        } else {
            // The class registered for the type byte decides how the rest of the bytes are parsed.
            Message message = Message.parse(inputStream, (Class)messageTypes.get(messageTypeByte));
            message.setTimestamp(timestamp);
            return message;
        }
    }

    // String constants are stored XOR-masked and unmasked when the class loads.
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    /**
     * Five keys rotate by index modulo 5 across the chars, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 58; break;
                case 1: key = 17; break;
                case 2: key = 83; break;
                case 3: key = 7; break;
                default: key = 102; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
