package com.elrorio.inet.mft.management.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.management.licensing.License;
import com.elrorio.util.event.CommonEventContext;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The licence stays in force: a licence file is taken only when it checks, and its limits hold. */
public class LicenceInForceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aForgedLicenceFileIsRefusedAndTheLicenceGivenAtStartStays() throws Exception {
        CommonEventContext server = new CommonEventContext();
        License atStart = new License("server", "nobody", "trial", null, new Date());
        File file = folder.newFile("licence");
        Files.write(file.toPath(), "server|Someone|Enterprise|-|-|0badc0de".getBytes("UTF-8"));
        new LicenseLoader(server, file.getPath());

        assertSame(atStart, new LicenseEvent(server, atStart).fire().getLicense());
    }

    @Test
    public void limitsFallToTheExpiredValueOnceTheLicenceExpiresOrTheClockIsSetBack() {
        ExpiryPolicy services = new ExpiryPolicy(25, 0);
        long now = System.currentTimeMillis();
        Date tomorrow = new Date(now + 86400000L);

        assertFalse(services.isExceeded(25, null, now));
        assertTrue(services.isExceeded(26, null, now));
        assertFalse(services.isExceeded(25, tomorrow, now - 60000L));
        assertEquals(25, services.describeLimit(tomorrow, now - 60000L));

        assertTrue(services.isExceeded(1, new Date(now - 1000L), now - 60000L));
        assertEquals(0, services.describeLimit(new Date(now - 1000L), now - 60000L));
        // the last recorded run lies ahead of the clock: the clock was set back
        assertTrue(services.isExceeded(1, tomorrow, now + 3600000L));
    }
}
