package com.elrorio.inet.file;

import org.junit.Test;

import static org.junit.Assert.*;

/** File modes as SFTP attributes carry them: POSIX bits and their "drwxr-xr-x" form. */
public class FileModeTest {

    @Test
    public void bitsAndTextStandForTheSameMode() {
        FileMode directory = new FileMode(040755);
        assertSame(FileType.directory, directory.getType());
        assertEquals("drwxr-xr-x", directory.toString());
        assertEquals(040755, directory.toBits());

        FileMode file = new FileMode("-rw-r-----");
        assertSame(FileType.regular, file.getType());
        assertEquals(0100640, file.toBits());
        assertTrue(file.getGroupBits().isReadable());
        assertFalse(file.getGroupBits().isWritable());
        assertFalse(file.getOtherBits().isReadable());

        assertSame(FileType.symlink, new FileMode("lrwxrwxrwx").getType());
        assertEquals(0120777, new FileMode("lrwxrwxrwx").toBits());
        FileMode unknown = new FileMode(0700);
        assertSame(FileType.unknown, unknown.getType());
        assertEquals(" rwx------", unknown.toString());
    }

    @Test
    public void malformedModeTextIsRefused() {
        String[] bad = {"-rwz------", "-rw-", "-wr-------"};
        for (int i = 0; i < bad.length; i++) {
            try {
                new FileMode(bad[i]);
                fail(bad[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
