/*
 * Collects message bytes into 64-byte blocks for a Sha1Engine and turns each full block into
 * sixteen big-endian words before handing it over. update accepts single bytes or ranges and keeps
 * a running byte count. finish pads the message: a 0x80 byte, then zeros, then the message length
 * in bits in the last eight bytes of a block. After finish the engine holds the result; reset
 * clears only this buffer's counters, not the engine's state.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.BigEndianBits;

final class Sha1Buffer
{
    // Static
    private static final int LENGTH_FIELD_OFFSET = 56;

    /**
     * The first byte, -128, is 0x80, which starts the padding; the 64 bytes are enough to pad from
     * any buffer position.
     */
    private static final byte[] PADDING = new byte[] {
        -128,    0,    0,    0,               
             0,    0,    0,    0,         
             0,    0,    0,    0,          
             0,    0,    0,    0,            
             0,    0,    0,    0,            
             0,    0,    0,    0,           
             0,    0,    0,    0,           
             0,    0,    0,    0,           
             0,    0,    0,    0,           
             0,    0,    0,    0,           
             0,    0,    0,    0,            
             0,    0,    0,    0,            
             0,    0,    0,    0,           
             0,    0,    0,    0,            
             0,    0,    0,    0,            
             0,    0,    0,    0             
    };


    // Fields
    private Sha1Engine engine;
    /**
     * Counts every byte passed in; finish shifts it left by 3 to get the bit length.
     */
    private long totalBytes;

    private byte[] buffer;
    /**
     * Number of bytes waiting in buffer, 0 to 63 between calls, because a full block is processed
     * at once.
     */
    private int bufferLength;

    /**
     * Sized to SCHEDULE_WORDS, although only the first sixteen words are filled here; the engine
     * fills the rest.
     */
    private int[] schedule;


    // Constructors
    public Sha1Buffer(Sha1Engine engine)
    {
        Assert.notNull(engine);
        this.engine = engine;

        buffer = new byte[Sha1Engine.BLOCK_BYTES];
        schedule = new int[Sha1Engine.SCHEDULE_WORDS];
        reset();
    }


    // Public
    public void reset()
    {
        totalBytes = 0;
        bufferLength = 0;
    }

    public void update(byte value)
    {
        buffer[bufferLength++] = value;
        totalBytes++;

        // A full block is handed to the engine at once, so buffer never overflows.
        if (bufferLength >= buffer.length)
            processBuffer();
    }

    public void update(byte[] data, int offset, int length)
    {
        boolean flag = BlockDigest.trace;

        do
        {
            if (length == 0)
                return;

            int remaining = buffer.length - bufferLength;
            // Copies as much as fits: with 10 bytes buffered and length 100, 54 are copied, the
            // block is processed, and the next pass copies the remaining 46.
            int toCopy = (remaining > length ? length : remaining);
            System.arraycopy(data, offset, buffer, bufferLength, toCopy);

            bufferLength += toCopy;
            totalBytes += toCopy;
            offset += toCopy;
            length -= toCopy;

            if (bufferLength >= buffer.length)
                processBuffer();
        }
        while (!flag);
    }

    public void finish()
    {
        // slack is the room left before the length field: with 20 bytes buffered, slack is 36, so
        // padding fills offsets 20 to 55 and the bit length fills 56 to 63.
        int slack = LENGTH_FIELD_OFFSET - bufferLength;
        if (slack > 0)
        {
            System.arraycopy(PADDING, 0, buffer, bufferLength, slack);
            if (!BlockDigest.trace)
            {
                // Shifting by 3 converts bytes to bits; 3 bytes give 24.
                BigEndianBits.putLong(totalBytes << 3, buffer, LENGTH_FIELD_OFFSET);
                processBuffer();
                return;
            }
        }

        // No room left for the length field: pad out this block and put the length into an extra one
        int padLength = buffer.length - bufferLength;
        System.arraycopy(PADDING, 0, buffer, bufferLength, padLength);
        processBuffer();

        // Continues the padding where the first block stopped: with 60 bytes buffered, padLength
        // is 4, so this block receives the remaining 60 zero bytes, the 0x80 having already gone
        // into the first block.
        System.arraycopy(PADDING, padLength, buffer, 0, PADDING.length - padLength);

        BigEndianBits.putLong(totalBytes << 3, buffer, LENGTH_FIELD_OFFSET);
        processBuffer();
    }


    // Private
    private void processBuffer()
    {
        boolean flag = BlockDigest.trace;
        int offset = 0;
        int idx = 0;

        while (idx < 16) 
        {
            // Each word is read big-endian from four consecutive bytes, with the offset advancing
            // by 4 for words 0 to 15.
            schedule[idx] = BigEndianBits.getInt(buffer, offset);
            idx++;
            offset += 4;
            if (flag)
                break;
        }

        // The engine extends the array in place beyond word 15, so those entries are overwritten
        // for each block.
        engine.processBlock(schedule);
        // Resetting here lets both update paths start the next block at offset 0.
        bufferLength = 0;
    }
}
