/*
 * Implements Digest for SHA-1 by pairing a Sha1Engine, which exposes five int values H0 to H4,
 * with a Sha1Buffer built around that engine that receives every update. finish lets the buffer
 * complete its work, copies H0 to H4 out as a 20-byte big-endian array, then resets both objects
 * so the instance can start a new message.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;

public final class Sha1Digest2 implements Digest {
    
    //******************************************************************
    // Constants
    //******************************************************************

    public static final int digestLength = 20;

    //******************************************************************
    // Fields
    //******************************************************************

    private Sha1Engine engine;
    private Sha1Buffer buffer;

    //******************************************************************
    // Constructors
    //******************************************************************

    public Sha1Digest2(Sha1Engine engine) {
        Assert.notNull(engine);
        this.engine = engine;
        // The buffer wraps this same engine instance, which is why reset has to clear both to keep
        // them in step.
        this.buffer = new Sha1Buffer(this.engine);
    }

    public Sha1Digest2() {
        this(new Sha1Digest());
    }


    //******************************************************************
    // Digest
    //******************************************************************

    public int getDigestLength() {        
        return digestLength;
    }

    public void reset() {
        buffer.reset();
        engine.reset();
    }

    public void update(byte b) {
        buffer.update(b);
    }

    public void update(byte[] input) {
        update(input, 0, input.length);
    }

    public void update(byte[] input, int offset, int length) {
        buffer.update(input, offset, length);
    }

    public byte[] finish() {
        buffer.finish();

        byte[] out = new byte[digestLength];

        // Each int fills four bytes, H0 at offset 0 through H4 at offset 16, which gives exactly
        // digestLength, 20 bytes.
        BigEndianBits.putInt(engine.getH0(), out, 0);
        BigEndianBits.putInt(engine.getH1(), out, 4);
        BigEndianBits.putInt(engine.getH2(), out, 8);
        BigEndianBits.putInt(engine.getH3(), out, 12);
        BigEndianBits.putInt(engine.getH4(), out, 16);

        // Resetting after the values are read means the next update begins a fresh digest.
        reset();

        return out;
    }

    public byte[] digest(byte[] input) {
        return digest(input, 0, input.length);
    }

    public byte[] digest(byte[] input, int offset, int length) {
        update(input, offset, length);
        return finish();
    }

}
