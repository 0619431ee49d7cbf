package com.elrorio.inet.mft.transport.web.storage.http.handlers.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.MemoryDataFile;
import java.util.Date;
import java.util.List;
import org.junit.Test;

/** The links to files that users send by e-mail: kept in their data file until they expire, and the mail that lists them. */
public class EmailFileRepositoryTest {

    private static EmailFileDescriptor link(String id, String path, long expiresIn) {
        EmailFileDescriptor descriptor = new EmailFileDescriptor(id);
        descriptor.setScheme("http");
        descriptor.setLogin("bob");
        descriptor.setPassword("secret");
        descriptor.setPath(path);
        descriptor.setRecipient("ann@localhost");
        descriptor.setSize(2048);
        descriptor.setExpirationDate(new Date(System.currentTimeMillis() + expiresIn));
        return descriptor;
    }

    @Test
    public void linksAreReloadedFromTheirFileAndExpiredOnesDropped() throws Exception {
        MemoryDataFile file = new MemoryDataFile();
        EmailFileRepository repository = new EmailFileRepository(file);
        repository.addAll(new EmailFileDescriptor[] {link("a1", "/in/report.pdf", 3600000), link("b2", "/in/old.txt", -1000)});
        repository.store();

        EmailFileRepository reloaded = new EmailFileRepository(file);
        EmailFileDescriptor found = reloaded.get("a1");
        assertEquals("/in/report.pdf", found.getPath());
        assertEquals("bob", found.getLogin());
        assertEquals(2048, found.getSize());
        assertNull(reloaded.get("b2"));
        // the expired link is gone from the file as well
        assertEquals(1, ((List) file.read()).size());
    }

    @Test
    public void mailListsEachFileWithALinkToThisServer() {
        Domain domain = new Domain("sales", "Sales");
        try {
            String body = new EmailFormat("localhost", 8080, "/web", "Hello")
                    .format("", new EmailFileDescriptor[] {link("a1", "/in/report.pdf", 1000), link("b2", "/in/data.csv", 1000)}, domain);
            assertTrue(body, body.startsWith("Hello"));
            assertTrue(body, body.indexOf("report.pdf") < body.indexOf("data.csv"));
            assertTrue(body, body.contains("http") && body.contains("localhost:8080/web"));
            assertTrue(body, body.contains("sales") && body.contains("a1") && body.contains("b2"));
        } finally {
            domain.destroy();
        }
    }
}
