package com.elrorio.inet.ftp;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.zip.CRC32;

import static org.junit.Assert.*;

/** What the FTP client makes of a directory listing, of wildcards and of the checksum of a transfer. */
public class ListingTest {

    private static List parse(ListingParser parser, String listing) throws Exception {
        return Collections.list(parser.parse(new BufferedReader(new StringReader(listing))));
    }

    @Test
    public void aDosListingGivesNamesWithTheirSpacesAndSizes() throws Exception {
        List files = parse(new DefaultListingParser(),
                "01-15-24  10:30AM       <DIR>          My Docs\r\n"
                + "01-16-24  09:05PM             1234 report 2024.txt\r\n");
        assertEquals(2, files.size());
        FtpFile dir = (FtpFile) files.get(0), file = (FtpFile) files.get(1);
        assertEquals("My Docs", dir.getName());
        assertEquals("report 2024.txt", file.getName());
        assertEquals(1234, file.getSize());
        assertEquals("01-16-24", file.getMonth());
        assertEquals("09:05PM", file.getDay());

        FtpFile unix = (FtpFile) parse(new DefaultListingParser(),
                "drwxr-xr-x   2 ann staff 4096 Jan  1 12:00 dir\n").get(0);
        assertTrue(unix.getParser() instanceof UnixListingParser);
        assertTrue(unix.isDirectory());
    }

    @Test
    public void aCompactEntryOfTwoGigabytesOrMoreKeepsItsSize() throws Exception {
        Method parseEntry = CompactListingParser.class.getDeclaredMethod("parseEntry", new Class[] {String.class});
        parseEntry.setAccessible(true);
        FtpFile file = (FtpFile) parseEntry.invoke(new CompactListingParser(), new Object[] {"_1 4194304 Jan 01 (g,o) rwx"});
        assertEquals(4194304L * 512, file.getSize());
    }

    @Test
    public void anNtListingSkipsALineOfSevenWords() throws Exception {
        List files = parse(new NtListingParser(),
                "-rwxrwxrwx   1 owner    group        1234 Jan 16 09:05 report 2024.txt\r\n"
                + "-rwxrwxrwx   1 owner    group        1234 Jan 16\r\n");
        assertEquals(1, files.size());
        assertEquals("report 2024.txt", ((FtpFile) files.get(0)).getName());
    }

    @Test
    public void aWildcardKeepsTheNamesBetweenItsPrefixAndSuffix() {
        Vector files = new Vector();
        String[] names = {"a.txt", "ab.txt", "b.txt", "a.txt.bak", "a"};
        for (int i = 0; i < names.length; i++) {
            files.add(new FtpFile(names[i]));
        }
        assertEquals(2, new WildcardFilter("a*.txt").filter(files).size());
        assertEquals(5, new WildcardFilter("").filter(files).size());
        assertEquals("prefix and suffix may not share a character", 0, new WildcardFilter("a*a").filter(files).size());
        Vector exact = new WildcardFilter("a").filter(files);
        assertEquals(1, exact.size());
        assertEquals("a", ((FtpFile) exact.get(0)).getName());
    }

    @Test
    public void theChecksumCoversTheGivenLengthOnly() throws Exception {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        for (int length = 0; length <= data.length; length += 5000) {
            CRC32 crc = new CRC32();
            crc.update(data, 0, length);
            assertEquals(crc.getValue(), new ChecksumCalculator().computeChecksum(new ByteArrayInputStream(data), length));
        }
        CRC32 crc = new CRC32();
        crc.update(data, 0, 4097);
        assertEquals(crc.getValue(), new ChecksumCalculator().computeChecksum(new ByteArrayInputStream(data), 4097));
    }
}
