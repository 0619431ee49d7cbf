package com.elrorio.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class BuffersTest {

    private static byte[] b(String s) {
        return s.getBytes();
    }

    private static String s(Buffer buffer) {
        return new String(buffer.toByteArray());
    }

    @Test
    public void bufferGrowsInsertsSetsAndDeletes() {
        Buffer buffer = new Buffer(2);
        buffer.append(b("hello world"));
        assertEquals(11, buffer.getLength());
        buffer.insert(5, b(",,"), 0, 1);
        assertEquals("hello, world", s(buffer));
        buffer.insert(buffer.getLength(), b("!"), 0, 1);
        buffer.set(b("W"), 0, 1, 7);
        assertEquals("hello, W", s(buffer));
        buffer.append(b("orld!"));
        buffer.delete(5, 7);
        assertEquals("helloWorld!", s(buffer));
        assertTrue(buffer.startsWith(b("hell")));
        assertTrue(buffer.endsWith(b("d!")));
        assertEquals(5, buffer.find((byte) 'W'));
        buffer.delete(5);
        assertEquals("olleh", s(buffer.reverse()));
        try {
            buffer.get(5);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void bufferStreamsWriteAtTheirIndexAndReadTheLength() throws Exception {
        Buffer buffer = new Buffer(4);
        BufferOutputStream out = new BufferOutputStream(buffer);
        out.write(b("abcdef"));
        out.setIndex(2);
        out.write('X');
        assertEquals("abXdef", s(buffer));
        out.write(b("yz"), 0, 2);
        assertEquals("abXyz", s(buffer));

        BufferInputStream in = new BufferInputStream(buffer);
        byte[] chunk = new byte[3];
        assertEquals(3, in.read(chunk, 0, 3));
        assertEquals("abX", new String(chunk));
        assertEquals(2, in.read(chunk, 0, 3));
        assertEquals(-1, in.read());
    }

    @Test
    public void byteBufferFindsPatternsAfterPartialMatches() throws Exception {
        ByteBuffer buffer = new ByteBuffer(4);
        buffer.append("aab-aaab", "US-ASCII");
        assertEquals(0, buffer.indexOf(b("aab")));
        assertEquals(5, buffer.indexOf(b("aab"), 1));
        assertEquals(-1, buffer.indexOf(b("abc")));
        assertEquals("-aaab", buffer.getBuffer(3).toString());
        assertTrue(buffer.contains(b("xy-")));
        assertFalse(buffer.contains(b("xy-"), true));
        assertEquals(new ByteBuffer(b("aab-aaab")), buffer);
    }

    @Test
    public void tokenizerSplitsOnAnyOrOnAWholeDelimiter() {
        ByteBufferTokenizer any = new ByteBufferTokenizer(new ByteBuffer(b("a,b;;c")), b(",;"));
        assertEquals(3, any.countTokens());
        assertEquals("a", any.nextToken().toString());
        assertEquals("b", any.nextToken().toString());
        assertEquals("c", any.nextToken().toString());
        assertFalse(any.hasMoreElements());

        ByteBufferTokenizer all = new ByteBufferTokenizer(new ByteBuffer(b("k1::v1::k2")), b("::"), true);
        assertEquals("k1", all.nextToken().toString());
        assertEquals("v1", all.nextToken().toString());
        assertEquals("k2", all.nextToken().toString());
        assertFalse(all.hasMoreElements());

        ByteBufferTokenizer keep = new ByteBufferTokenizer(new ByteBuffer(b("a,,b")), b(","), false, false);
        assertEquals("a", keep.nextToken().toString());
        assertEquals("", keep.nextToken().toString());
        assertEquals("b", keep.nextToken().toString());
    }

    @Test
    public void byteArrayStreamKeepsUnreadBytesWhenGrowing() {
        ByteArrayStream stream = new ByteArrayStream(4);
        stream.write(b("abcd"));
        assertEquals('a', stream.read());
        stream.write(b("efghijkl"));
        byte[] data = new byte[20];
        assertEquals(11, stream.read(data));
        assertEquals("bcdefghijkl", new String(data, 0, 11));
        assertEquals(ByteArrayStream.EOF, stream.read(data));
    }

    @Test
    public void lineReaderSplitsOnTheGivenSeparator() throws Exception {
        LineReader reader = new LineReader(new ByteArrayInputStream(b("one\r\ntwo\r\r\nthree")));
        assertEquals("one", reader.readLine());
        assertTrue(reader.hasDelimiter());
        assertEquals("two\r", reader.readLine());
        assertEquals("three", reader.readLine());
        assertFalse(reader.hasDelimiter());
        assertNull(reader.readLine());

        LineReader unix = new LineReader(new ByteArrayInputStream(b("a\nb\n")), new char[]{'\n'});
        assertEquals("a", unix.readLine("US-ASCII"));
        assertEquals("b", unix.readLine("US-ASCII"));
    }
}
