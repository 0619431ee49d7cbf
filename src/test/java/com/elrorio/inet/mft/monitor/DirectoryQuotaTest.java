package com.elrorio.inet.mft.monitor;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A directory monitor's quota: the space its directory takes against the limit. */
public class DirectoryQuotaTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void quotaTracksTheDirectorysSizeAndAddedSpace() throws Exception {
        File dir = tmp.newFolder("watched");
        Files.write(new File(dir, "a.txt").toPath(), new byte[4]);
        new File(dir, "sub").mkdir();
        Files.write(new File(dir, "sub/b.txt").toPath(), new byte[6]);
        DirectoryQuota quota = new DirectoryQuota(8);

        quota.init(dir.getPath(), false);
        assertEquals(4, quota.getCurrentValue());
        quota.spaceTaken(3);
        assertFalse(quota.isExceeded());
        quota.spaceTaken(2);
        assertTrue(quota.isExceeded());

        quota.init(dir.getPath(), true);
        assertEquals(10, quota.getCurrentValue());
        assertTrue(quota.isExceeded());
    }
}
