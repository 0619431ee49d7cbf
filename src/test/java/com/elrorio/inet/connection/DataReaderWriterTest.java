package com.elrorio.inet.connection;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.math.BigInteger;

import static org.junit.Assert.*;

/** The binary field encoding of the transport messages: what one side writes, the other reads. */
public class DataReaderWriterTest {

    @Test
    public void fieldsWrittenAreReadBackInOrder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter out = new DataWriter(bytes, true);
        out.writeInt(-2);
        out.writeUnsignedInt(0xFFFFFFF0L);
        out.writeLong(Long.MIN_VALUE + 5);
        out.writeString("name");
        out.writeCsv(new String[] {"aes128-ctr", "aes256-ctr"});
        out.writeBigIntegerBytes(new BigInteger("-123456789012345678901234567890"));
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeLengthPrefixedRange(new byte[] {9, 8, 7, 6}, 1, 2);
        out.writeRawBytes("\r\nline\n".getBytes());
        out.closeIfOwned();

        DataReader in = new DataReader(bytes.toByteArray());
        assertEquals(-2, in.readInt());
        assertEquals(0xFFFFFFF0L, in.readUnsignedInt());
        assertEquals(Long.MIN_VALUE + 5, in.readLong());
        assertEquals("name", in.readString());
        assertArrayEquals(new String[] {"aes128-ctr", "aes256-ctr"}, in.readStringArray());
        assertEquals(new BigInteger("-123456789012345678901234567890"), in.readBigInteger());
        assertTrue(in.hasMoreBytes());
        assertFalse(in.hasMoreBytes());
        assertArrayEquals(new byte[] {8, 7}, in.readBytes());
        assertEquals("line", in.readLine());
        try {
            in.readByte();
            fail("read past the end");
        } catch (EOFException expected) {
        }
    }

    @Test
    public void aLengthLongerThanTheDataEndsInEof() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataWriter out = new DataWriter(bytes, false);
        out.writeUnsignedInt(10);
        out.writeRawBytes(new byte[] {1, 2, 3});
        try {
            new DataReader(bytes.toByteArray()).readBytes();
            fail("three bytes read as ten");
        } catch (EOFException expected) {
        }
        try {
            new DataReader(new byte[] {0, 0, 1}).readInt();
            fail("an int of three bytes");
        } catch (EOFException expected) {
        }
    }
}
