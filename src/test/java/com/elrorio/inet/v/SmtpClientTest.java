package com.elrorio.inet.v;

import com.elrorio.inet.client.FtpClient;
import com.elrorio.inet.event.ImapClient;
import com.elrorio.inet.ftp.CommandChannel;
import com.elrorio.inet.http.HttpClient;
import com.elrorio.inet.mime.MimeEntity;
import com.elrorio.inet.pop3.Pop3Client;
import com.elrorio.inet.socket.SocketConnection2;
import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;

/** The program and the protocol clients start only behind their licence check, which refuses here. */
public class SmtpClientTest {

    private static void assertRefused(Class type, Callable start) throws Exception {
        try {
            start.call();
            fail(type.getName() + " started without a licence");
        } catch (RuntimeException refused) {
            StackTraceElement top = refused.getStackTrace()[0];
            assertEquals(type.getName(), top.getClassName());
            assertEquals("<init>", top.getMethodName());
        }
    }

    @Test
    public void theProgramStopsAtTheLicenceCheckBeforeConnecting() throws Exception {
        assertRefused(SmtpClient.class, new Callable() {
            public Object call() throws Exception {
                SmtpClient.main(new String[0]);
                return null;
            }
        });
    }

    @Test
    public void theOtherClientsRefuseToStartToo() throws Exception {
        assertRefused(Pop3Client.class, new Callable() {
            public Object call() { return new Pop3Client(); }
        });
        assertRefused(ImapClient.class, new Callable() {
            public Object call() { return new ImapClient(); }
        });
        assertRefused(HttpClient.class, new Callable() {
            public Object call() { return new HttpClient(); }
        });
        assertRefused(FtpClient.class, new Callable() {
            public Object call() { return new FtpClient(); }
        });
        assertRefused(CommandChannel.class, new Callable() {
            public Object call() { return new CommandChannel(); }
        });
        assertRefused(MimeEntity.class, new Callable() {
            public Object call() { return new MimeEntity(); }
        });
        assertRefused(SocketConnection2.class, new Callable() {
            public Object call() { return new SocketConnection2("127.0.0.1", 1); }
        });
    }
}
