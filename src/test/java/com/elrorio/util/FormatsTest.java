package com.elrorio.util;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormatsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hexFormatsAndParsesFingerprints() {
        byte[] data = {0, 15, (byte) 0xab, (byte) 0xff};
        assertEquals("0:f:ab:ff", HexFormat.formatData(data));
        assertEquals("f-ab", HexFormat.formatData(data, 1, 2, "-"));
        assertArrayEquals(data, HexFormat.parseData("0:f:ab:ff"));
        assertArrayEquals(data, new HexFormat().parse(new HexFormat().format(data)));
    }

    @Test
    public void base64ParsesPaddedTextAndSkipsLineBreaks() {
        assertArrayEquals("Man".getBytes(), Base64Format.parseData("TWFu"));
        assertArrayEquals("Ma".getBytes(), Base64Format.parseData("TWE="));
        assertArrayEquals("M".getBytes(), Base64Format.parseData("TQ=="));
        assertArrayEquals("Man Ma".getBytes(), Base64Format.parseData("TWFu\r\nIE1h"));
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++)
            all[i] = (byte) i;
        assertArrayEquals(all, Base64Format.parseData(java.util.Base64.getMimeEncoder().encodeToString(all)));
    }

    @Test
    public void endianBitsRoundTripInTheirByteOrder() {
        byte[] data = new byte[8];
        BigEndianBits.putInt(0x01020304, data, 0);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 0, 0, 0, 0}, data);
        BigEndianBits.putLong(-2L, data, 0);
        assertEquals(-2L, BigEndianBits.getLong(data, 0));
        BigEndianBits.putShort((short) -3, data, 0);
        assertEquals(-3, BigEndianBits.getShort(data, 0));
        assertEquals(0xfffd, BigEndianBits.getChar(data, 0));
        BigEndianBits.putDouble(1.5, data, 0);
        assertEquals(1.5, BigEndianBits.getDouble(data, 0), 0);

        LittleEndianBits.putInt(0x01020304, data, 0);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, java.util.Arrays.copyOf(data, 4));
        LittleEndianBits.putLong(0x8070605040302010L, data, 0);
        assertEquals(0x8070605040302010L, LittleEndianBits.getLong(data, 0));
        assertEquals(0x2010, LittleEndianBits.getShort(data, 0));
        LittleEndianBits.putFloat(data, 0, 2.25f);
        assertEquals(2.25f, LittleEndianBits.getFloat(data, 0), 0);
    }

    @Test
    public void unixPermissionsConvertBetweenModeAndText() {
        UnixFilePermissions mode = new UnixFilePermissions(0x4000 | 0755);
        assertEquals("drwxr-xr-x", mode.toString());
        assertEquals(UnixFilePermissions.DIRECTORY, mode.getType());
        assertEquals(0x8000 | 0640, new UnixFilePermissions("-rw-r-----").toInteger());
        assertEquals("lrwx---r--", new UnixFilePermissions("lrwx---r--").toString());
        assertEquals(0, new UnixFilePermissions("?---------").getType());
    }

    @Test
    public void fileInfoDescribesAFileForListings() throws Exception {
        File file = folder.newFile("report.txt");
        IOTools.writeFile(file, new byte[123]);
        FileInfo info = new FileInfo(file);
        assertEquals(FileInfo.REGULAR, info.getType());
        assertEquals(123, info.getLength());
        assertEquals("-rw-rw-rw-", info.getPermissions().toString());
        FileInfo dir = new FileInfo(folder.getRoot());
        assertEquals("drw-rw-rw-", dir.getPermissions().toString());

        String line = new UnixFormat().format(info);
        assertEquals('-', line.charAt(0));
        assertTrue(line, line.contains("   1 "));
        assertTrue(line, line.contains("    123 "));
        assertTrue(line, line.endsWith(" report.txt"));
    }

    @Test
    public void wildcardMatchesStarsAndQuestionMarks() {
        assertTrue(new Wildcard("*.txt").matches("a.b.txt"));
        assertFalse(new Wildcard("*.txt").matches("a.txt.bak"));
        assertTrue(new Wildcard("192.168.?.*").matches("192.168.1.20"));
        assertFalse(new Wildcard("192.168.?.*").matches("192.168.10.20"));
        assertTrue(new Wildcard("a*").matches("a"));
        assertTrue(new Wildcard("a*b*").matches("axxbyy"));
        assertFalse(new Wildcard("abc").matches("ab"));
        assertTrue(new Wildcard("*?.log").matches("a.log"));
        assertFalse(new Wildcard("*?.log").matches(".log"));
        assertTrue(new Wildcard("x**").matches("xyz"));
        assertTrue(Wildcard.isWildcard("a?"));
        assertFalse(Wildcard.isWildcard("a"));
    }

    @Test
    public void diskIteratorWalksMatchingFiles() throws Exception {
        folder.newFile("a.txt");
        folder.newFile("b.log");
        folder.newFolder("sub");
        folder.newFile("sub/c.txt");
        DiskIterator iterator = new DiskIterator(folder.getRoot().getPath(), "*.txt", true, false, false);
        java.util.Set names = new java.util.TreeSet();
        while (iterator.hasMoreElements())
            names.add(((File) iterator.nextElement()).getName());
        assertEquals(new java.util.TreeSet(java.util.List.of("a.txt", "c.txt")), names);

        DiskIterator flat = new DiskIterator(folder.getRoot().getPath(), "*", false, true, false);
        names.clear();
        while (flat.hasMoreElements())
            names.add(((File) flat.nextElement()).getName());
        assertEquals(new java.util.TreeSet(java.util.List.of("a.txt", "b.log", "sub")), names);

        assertTrue(iterator.match("*.txt|*.log", "b.log"));
        assertTrue(iterator.match("a?c", "abc"));
        assertFalse(iterator.match("*.txt|*.log", "b.bak"));
    }
}
