package com.elrorio.inet;

import com.elrorio.inet.hostkey.SequenceCounter;
import com.elrorio.util.Assert;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Base of the packet reader and writer of a secure channel: the codec, cipher and
 * MAC in force, the packet buffer, the byte count and the packet sequence counter.
 */
public abstract class PacketWriter {

    private static final int INITIAL_CAPACITY = 8192;

    protected Codec2 codec;
    protected Cipher cipher;
    protected Mac mac;
    protected byte[] buffer = new byte[INITIAL_CAPACITY];
    protected long byteCount;
    protected final SequenceCounter counter = new SequenceCounter();

    public synchronized void setCodec(Codec2 codec) {
        Assert.notNull(codec);
        this.codec = codec;
    }

    public synchronized void setCipher(Cipher cipher) {
        Assert.notNull(cipher);
        this.cipher = cipher;
    }

    public synchronized void setMac(Mac mac) {
        Assert.notNull(mac);
        this.mac = mac;
    }

    public synchronized long getByteCount() {
        return this.byteCount;
    }

    protected void ensureCapacity(int size) {
        if (this.buffer.length < size) {
            this.buffer = new byte[size];
        }
    }

    // starts the MAC of a packet with its sequence number
    protected void initMac(long sequenceNumber) {
        byte[] bytes = new byte[LongCodec.BYTE_SIZE];
        LongCodec.putUnsignedInt(sequenceNumber, bytes, 0);
        this.mac.update(bytes);
    }

    public abstract void close();
}
