package com.elrorio.inet.mft.audit.logging;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file audit log's size limit: a log file is rolled over once it grows past the limit. */
public class SizeLimitFilterTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logFileRollsOverOnlyPastTheLimit() throws Exception {
        SizeLimitFilter limit = new SizeLimitFilter(tmp.getRoot().getPath(), 10);
        File log = tmp.newFile();
        Files.write(log.toPath(), new byte[10]);
        assertFalse(limit.accepts(log));
        Files.write(log.toPath(), new byte[11]);
        assertTrue(limit.accepts(log));
    }
}
