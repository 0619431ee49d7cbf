package com.elrorio.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final byte[] CRLF = {'\r', '\n'};

    private static InputStream in(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    @Test
    public void readSequenceReadsOneLineAtATime() throws Exception {
        InputStream stream = in("USER ann\r\nPASS x\r\n");
        Buffer buffer = new Buffer(4);
        assertEquals(8, IOTools.readSequence(stream, buffer, CRLF, false));
        assertEquals("USER ann", new String(buffer.toByteArray()));
        buffer.reset();
        assertEquals(8, IOTools.readSequence(stream, buffer, CRLF, true));
        assertEquals("PASS x\r\n", new String(buffer.toByteArray()));
        buffer.reset();
        assertEquals(-1, IOTools.readSequence(stream, buffer, CRLF, false));
    }

    @Test
    public void readSequenceHandlesPartialDelimitersAndLimits() throws Exception {
        Buffer buffer = new Buffer(4);
        assertEquals(5, IOTools.readSequence(in("a\rb\nc\r\nz"), buffer, CRLF, false));
        assertEquals("a\rb\nc", new String(buffer.toByteArray()));
        buffer.reset();
        InputStream stream = in("abcdef\r\n");
        assertEquals(3, IOTools.readSequence(stream, buffer, CRLF, false, 3));
        assertEquals("abc", new String(buffer.toByteArray()));
        buffer.reset();
        assertEquals(3, IOTools.readSequence(stream, buffer, CRLF, false));
        assertEquals("def", new String(buffer.toByteArray()));
        buffer.reset();
        assertEquals(4, IOTools.readSequence(in("last"), buffer, CRLF, false));
        buffer.reset();
        assertEquals(5, IOTools.readSequence(in("QUIT\r"), buffer, CRLF, false));
        assertEquals("QUIT\r", new String(buffer.toByteArray()));
    }

    @Test
    public void readSequenceFromAReader() throws Exception {
        StringReader reader = new StringReader("a=1;;b=2");
        StringBuffer buffer = new StringBuffer();
        assertEquals(3, IOTools.readSequence(reader, buffer, ";;", false));
        assertEquals("a=1", buffer.toString());
        buffer.setLength(0);
        assertEquals(3, IOTools.readSequence(reader, buffer, ";;", true));
        assertEquals("b=2", buffer.toString());
        assertEquals(-1, IOTools.readSequence(reader, new StringBuffer(), ";;", false));
        buffer.setLength(0);
        assertEquals(2, IOTools.readSequence(new StringReader("x;"), buffer, ";;", false));
        assertEquals("x;", buffer.toString());
    }

    @Test
    public void readFailsAtEndOfStream() throws Exception {
        byte[] data = new byte[4];
        try {
            IOTools.read(data, in("abc"));
            fail();
        } catch (EOFException expected) {
        }
        Buffer buffer = new Buffer(1);
        buffer.append((byte) 'x');
        IOTools.read(buffer, 3, in("abc"));
        assertEquals("xabc", new String(buffer.toByteArray()));
    }

    @Test
    public void filesAndPropertiesRoundTrip() throws Exception {
        File file = folder.newFile();
        IOTools.writeFile(file, "héllo\nwörld", "UTF-8");
        assertEquals("héllo\nwörld", IOTools.readFile(file, "UTF-8"));
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        IOTools.writeFile(file, data);
        assertArrayEquals(data, IOTools.readFile(file));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(100, IOTools.copy(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());

        Properties properties = new Properties();
        properties.setProperty("port", "21");
        IOTools.writePropertiesFile(properties, "c", file);
        assertEquals(properties, IOTools.readPropertiesFile(file));
    }
}
