package com.elrorio.inet.client;

import com.elrorio.inet.ftp.FtpException;
import org.junit.Test;

import java.io.BufferedReader;
import java.io.StringReader;

import static org.junit.Assert.*;

/** FTP replies as the client's control connection reads them. */
public class ServerReplyTest {

    private static BufferedReader lines(String text) {
        return new BufferedReader(new StringReader(text));
    }

    @Test
    public void aMultilineReplyEndsAtTheLineWithItsCodeAndASpace() throws Exception {
        BufferedReader in = lines("\r\n\r\n230-Welcome\r\n230-still here\r\n\r\n 230 indented\r\n230 Logged in\r\n200 next\r\n");
        ServerReply reply = ServerReply.read(in);
        assertEquals(230, reply.getCode());
        String text = reply.getText();
        assertTrue(text, text.startsWith("Welcome"));
        assertTrue(text, text.indexOf("230-still here") > 0);
        assertTrue(text, text.indexOf(" 230 indented") > 0);
        assertTrue(text, text.endsWith("Logged in"));
        assertFalse(reply.isError());
        assertEquals(200, ServerReply.read(in).getCode());
    }

    @Test
    public void codesSortIntoErrorsAndPreliminaryReplies() throws Exception {
        assertTrue(ServerReply.read(lines("550 No such file\r\n")).isError());
        assertTrue(ServerReply.read(lines("421 Closing\r\n")).isError());
        assertFalse(ServerReply.read(lines("350 Pending\r\n")).isError());
        assertTrue(ServerReply.read(lines("120 Soon\r\n")).isPreliminary());
        assertFalse(ServerReply.read(lines("150 Opening data connection\r\n")).isPreliminary());
        assertEquals("", ServerReply.read(lines("200\r\n")).getText());
    }

    @Test
    public void aLineWithoutACodeOrNoLineAtAllIsAnError() {
        String[] bad = {"hello\r\n", "", "2\r\n"};
        for (int i = 0; i < bad.length; i++) {
            try {
                ServerReply.read(lines(bad[i]));
                fail(bad[i]);
            } catch (FtpException expected) {
            } catch (Exception other) {
                throw new AssertionError(bad[i] + ": " + other);
            }
        }
    }
}
