package com.elrorio.inet.hostkey;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.*;

/** Reading the SSH identification lines and message fields off a stream that delivers bytes in pieces. */
public class StreamUtilsTest {

    /** Hands out at most two bytes a read, as a network stream may. */
    private static InputStream trickle(String text) {
        return new FilterInputStream(new ByteArrayInputStream(text.getBytes())) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 2));
            }
        };
    }

    @Test
    public void fieldsAreReadWholeIntoTheirPlace() throws Exception {
        InputStream in = trickle("abcdefg");
        byte[] data = new byte[6];
        data[0] = 'X';
        StreamUtils.readFully(data, 1, 5, in);
        assertEquals("Xabcde", new String(data));
        assertEquals('f', StreamUtils.readByte(in));
        try {
            StreamUtils.readBytes(2, in);
            fail("two bytes read where one was left");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void linesSkipCarriageReturnsAndBlankLines() throws Exception {
        InputStream in = trickle("\r\n\r\nSSH-2.0-server\r\nnext\nlast");
        assertEquals("SSH-2.0-server", StreamUtils.readLine(in));
        assertEquals("next", StreamUtils.readLine(in));
        assertEquals("last", StreamUtils.readLine(in));
        assertNull(StreamUtils.readLine(in));

        InputStream fields = trickle(";;one;two");
        assertEquals("one", StreamUtils.readUntil(fields, ";"));
        assertEquals("two", StreamUtils.readUntil(fields, ";"));
        assertNull(StreamUtils.readUntil(fields, ";"));
    }
}
