package com.elrorio.util.buffers;

import static org.junit.Assert.*;

import org.junit.Test;

public class MemoryBufferTest {

    @Test
    public void adaptiveBufferUnderItsLimitStreamsBytesThrough() throws Exception {
        AdaptiveBuffer buffer = new AdaptiveBuffer(64);
        BufferOutputStream out = new BufferOutputStream(buffer);
        out.write("hello ".getBytes());
        out.write('w');
        out.write("orld".getBytes(), 0, 4);
        assertEquals(11, buffer.available());
        BufferInputStream in = new BufferInputStream(buffer);
        byte[] data = new byte[20];
        assertEquals(5, in.read(data, 0, 5));
        assertEquals("hello", new String(data, 0, 5));
        buffer.setReadIndex(6);
        assertEquals(5, in.read(data, 0, 20));
        assertEquals("world", new String(data, 0, 5));
        assertEquals(-1, in.read(data, 0, 20));
        assertEquals(-1, in.read());
    }

    @Test
    public void memoryBufferGrowsAndRefusesUseAfterClose() throws Exception {
        MemoryBuffer buffer = new MemoryBuffer(2);
        buffer.write(new byte[]{1, 2, 3, 4, 5});
        buffer.write(6);
        byte[] data = new byte[6];
        assertEquals(6, buffer.read(data));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, data);
        buffer.resetWrite();
        buffer.write(9);
        buffer.setReadIndex(0);
        assertEquals(9, buffer.read());
        buffer.close();
        try {
            buffer.read();
            fail();
        } catch (java.io.IOException expected) {
        }
    }
}
