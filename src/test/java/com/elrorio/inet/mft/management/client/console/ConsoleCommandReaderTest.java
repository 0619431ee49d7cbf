package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.HandlerEvent;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.util.connection.ConsoleConnection;
import com.elrorio.util.event.CommonEventContext;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;

import static org.junit.Assert.*;

/**
 * The console client's command line: each line typed is routed by its first word to the command it
 * names. The command names are hidden strings, so the test registers the factories under its own
 * names, as the console handler registers them under theirs.
 */
public class ConsoleCommandReaderTest {

    private final InputStream stdin = System.in;
    private final SessionContext session = new ConnectionContext(new CommonEventContext(), new ConsoleConnection(), false);

    @After
    public void restoreStdin() {
        System.setIn(stdin);
    }

    private ConsoleCommandReader typing(String lines) {
        System.setIn(new ByteArrayInputStream(lines.getBytes()));
        session.setOption("STATUS", new ArgCommandFactory());
        session.setOption("START", new ConsoleStatusType());
        session.setOption("DOMAINS", new NoArgCommandFactory());
        return new ConsoleCommandReader();
    }

    @Test
    public void lineIsRoutedByItsFirstWordWhateverItsCase() throws Exception {
        ConsoleCommandReader reader = typing("status ftp domain\nStart web\ndomains\n");

        HandlerEvent status = reader.readCommand(session);
        assertEquals("ftp domain", ((ArgumentCommand) status).getArgument());
        assertSame(session, status.getSession());
        assertEquals("web", ((ArgConsoleCommandB) reader.readCommand(session)).getText());
        assertTrue(reader.readCommand(session) instanceof EmptyMessage);
    }

    @Test
    public void unknownOrMalformedLinesComeBackAsText() throws Exception {
        ConsoleCommandReader reader = typing("restart all\nstatus\n");

        assertEquals("restart all", ((UnknownConsoleCommand) reader.readCommand(session)).getText());
        assertEquals("status", ((TextMessage) reader.readCommand(session)).getText());
    }

    @Test(expected = EOFException.class)
    public void endOfInputEndsTheSession() throws Exception {
        typing("").readCommand(session);
    }
}
