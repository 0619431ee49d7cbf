package com.elrorio.inet;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import org.junit.Test;

/** The zlib compressor pair that the server registers for SSH (BufferFactory), packet by packet. */
public class ZlibCompressionTest {

    private static byte[] run(Compressor compressor, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        compressor.compress(data, 0, data.length, out);
        return out.toByteArray();
    }

    @Test
    public void packetsDeflatedOnOneSideInflateOnTheOther() throws IOException {
        BufferFactory factory = new BufferFactory();
        Compressor deflater = factory.getInput();
        Compressor inflater = factory.getOutput();
        byte[] large = new byte[200000];
        new Random(1).nextBytes(large);
        byte[][] packets = {"hello hello hello hello".getBytes(), "hello again".getBytes(), large};
        for (byte[] packet : packets) {
            assertArrayEquals(packet, run(inflater, run(deflater, packet)));
        }
    }

    @Test
    public void packetsInterworkWithStandardZlib() throws Exception {
        BufferFactory factory = new BufferFactory();
        byte[] text = "some text, some text, some text".getBytes();

        byte[] deflated = run(factory.getInput(), text);
        Inflater inflater = new Inflater();
        inflater.setInput(deflated);
        byte[] inflated = new byte[100];
        assertEquals(text.length, inflater.inflate(inflated));

        Deflater deflater = new Deflater();
        deflater.setInput(text);
        byte[] peer = new byte[100];
        int length = deflater.deflate(peer, 0, peer.length, Deflater.SYNC_FLUSH);
        byte[] fromPeer = new byte[length];
        System.arraycopy(peer, 0, fromPeer, 0, length);
        assertArrayEquals(text, run(factory.getOutput(), fromPeer));
    }

    @Test(expected = IOException.class)
    public void corruptInputIsAnError() throws IOException {
        run(new BufferFactory().getOutput(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
    }
}
