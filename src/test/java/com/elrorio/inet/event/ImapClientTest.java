package com.elrorio.inet.event;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;

import static org.junit.Assert.*;

/** How the IMAP client reads the server's lines. */
public class ImapClientTest {

    @Test
    public void aLineAfterTheServerClosedTheConnectionIsAnErrorAndNotAnEmptyLine() throws Exception {
        InputStream in = new ByteArrayInputStream("* OK\r\n\r\nlast".getBytes());
        assertEquals("* OK", ImapClient.readLine(in));
        assertEquals("", ImapClient.readLine(in));
        assertEquals("last", ImapClient.readLine(in));
        try {
            ImapClient.readLine(in);
            fail("a line read past the end of the stream");
        } catch (EOFException expected) {
        }
    }
}
