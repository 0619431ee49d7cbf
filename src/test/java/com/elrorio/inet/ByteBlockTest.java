package com.elrorio.inet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

/** Length-prefixed blocks and unsigned 32-bit values, as the management messages and SSH packets frame their fields. */
public class ByteBlockTest {

    @Test
    public void fieldsWrittenAreReadBackInOrder() throws IOException {
        byte[] large = new byte[20000];
        large[19999] = 42;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBlock.writeString("gr\u00fc\u00dfe", "UTF-8", out);
        ByteBlock.writeBytes(large, out);
        LongCodec.writeLong(4294967295L, out);
        new ByteBlock("key").write(out);

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertEquals("gr\u00fc\u00dfe", ByteBlock.readString(in, "UTF-8"));
        assertArrayEquals(large, ByteBlock.readBytes(in));
        assertEquals(4294967295L, LongCodec.readLong(in));
        assertEquals(new ByteBlock("key"), ByteBlock.readBlock(in));
        assertEquals(-1, in.read());
    }

    @Test
    public void truncatedBlockIsAnError() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBlock.writeBytes(new byte[100], out);
        byte[] cut = new byte[50];
        System.arraycopy(out.toByteArray(), 0, cut, 0, cut.length);
        try {
            ByteBlock.readBytes(new ByteArrayInputStream(cut));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void impossibleLengthsAreRefused() {
        byte[] maxLength = {-1, -1, -1, -1};
        try {
            ByteBlock.readBytes(new ByteArrayInputStream(maxLength));
            fail();
        } catch (IOException expected) {
        }
        try {
            ByteBlock.readRawBytes(new ByteArrayInputStream(maxLength));
            fail();
        } catch (IOException expected) {
        }
    }
}
