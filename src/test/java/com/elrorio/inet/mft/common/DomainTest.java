package com.elrorio.inet.mft.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.ServerEvent;
import com.elrorio.inet.mft.ServerEventHandler;
import com.elrorio.util.event.HandleException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/** A domain's life (start, stop, destroy), the mails built in it, and its statistics. */
public class DomainTest {

    private final Domain domain = new Domain("sales", "Sales");

    @After
    public void destroy() {
        domain.destroy();
    }

    @Test
    public void startAndStopTellTheDomainsListenersOnce() {
        List<String> heard = new ArrayList<>();
        domain.bind(DomainStartedEvent.class, (DomainStartedListener) e -> heard.add("started " + e.getDomainName()));
        domain.bind(DomainStoppedEvent.class, (DomainStopListener) e -> heard.add("stopped " + e.getDomainName()));
        domain.start();
        domain.start();
        assertTrue(domain.isStarted());
        domain.destroy();
        domain.stop();
        assertFalse(domain.isStarted());
        assertEquals(List.of("started sales", "stopped sales"), heard);
    }

    @Test
    public void emailTakesConfiguredTextsFillsItsPlaceholdersAndGoesToTheMailer() {
        domain.bind(ApplicationXmlStore.class, (SessionEventHandler) e -> {
            if (e.getName().equals("mail.subject")) {
                e.setValue("Files for %user%");
            }
        });
        List<ServerEvent> sent = new ArrayList<>();
        domain.bind(ServerEvent.class, (ServerEventHandler) e -> {
            sent.add(e);
            e.setHandled();
        });

        EmailBuilder builder = new EmailBuilder(domain);
        builder.setSubject("mail.subject", "default subject");
        builder.setBody("mail.body", "Hello %user%, see %link%");
        builder.setSender("admin@localhost");
        builder.addRecipient("bob@localhost");
        builder.addReplacement("%user%", "bob");
        builder.addReplacement("%link%", 42);
        new ServerEvent(builder).dispatchAndCheck();

        ServerEvent mail = sent.get(0);
        assertEquals("admin@localhost", mail.getKey());
        assertEquals("bob@localhost", mail.getValue());
        assertEquals("Files for bob", mail.getLabel());
        assertEquals("Hello bob, see 42", mail.getDetail());
    }

    @Test
    public void emailPlaceholderValuesAreTakenAsTheyAre() {
        EmailBuilder builder = new EmailBuilder(domain);
        builder.setBody("mail.body", "Files are in %folder%, fee %fee%");
        builder.addReplacement("%folder%", "C:\\Transfer\\in");
        builder.addReplacement("%fee%", "$5");
        assertEquals("Files are in C:\\Transfer\\in, fee $5", builder.getDetail());
    }

    @Test(expected = HandleException.class)
    public void mailThatNoMailerTakesFails() {
        new ServerEvent(domain, "", "bob@localhost", "subject", "body").dispatchAndCheck();
    }

    @Test
    public void statisticsCountSessionsTransfersAndUsersAndCopyAsASnapshot() {
        Statistics live = new Statistics();
        live.sessionStarted();
        live.sessionStarted();
        live.sessionClosed();
        live.fileUploaded(100);
        live.fileUploaded(50);
        live.fileDownloaded(7);
        live.userLogin("bob");
        Statistics snapshot = new Statistics(live);
        live.userLogout("bob");
        live.stop();

        assertEquals(2, snapshot.getTotalSessions());
        assertEquals(1, snapshot.getCurrentSessions());
        assertEquals(2, snapshot.getFilesUploaded());
        assertEquals(150, snapshot.getBytesUploaded());
        assertEquals(7, snapshot.getBytesDownloaded());
        assertArrayEquals(new String[] {"bob"}, snapshot.getUsers());
        assertTrue(snapshot.isRunning());
        assertFalse(live.isRunning());
    }
}
