package com.elrorio.inet.util.connection;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Listening and connecting sockets, as the servers' listeners and the admin client open them. */
public class SocketConnectorTest {

    @Test(timeout = 10000)
    public void aTaskHandsEachAcceptedConnectionOnUntilCancelled() throws Exception {
        PassiveSocketConnector passive = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        final BlockingQueue accepted = new ArrayBlockingQueue(4);
        ConnectionTask task = new ConnectionTask(passive) {
            protected void onConnection(Connection connection) {
                accepted.add(connection);
            }
        };
        Thread thread = new Thread(task);
        thread.start();
        try {
            ActiveSocketConnector active = new ActiveSocketConnector("127.0.0.1", passive.getPort(), null, 0, 5000, null, null);
            for (int round = 0; round < 2; round++) {
                Connection client = active.openConnection();
                Connection server = (Connection) accepted.poll(5, TimeUnit.SECONDS);
                assertNotNull(server);
                assertEquals(client.getLocalPort(), server.getRemotePort());
                assertEquals(passive.getPort(), client.getRemotePort());

                OutputStream out = client.getOutputStream();
                out.write(new byte[] {1, 2, (byte) 200});
                out.flush();
                InputStream in = server.getInputStream();
                assertEquals(1, in.read());
                assertEquals(2, in.read());
                assertEquals(200, in.read());
                client.close();
                assertTrue(client.isClosed());
                assertEquals(-1, in.read());
                server.close();
            }
        } finally {
            task.cancel();
            thread.join(5000);
        }
        assertFalse(thread.isAlive());
        assertTrue(task.isDone());
        try {
            new ActiveSocketConnector("127.0.0.1", passive.getPort(), null, 0, 2000, null, null).openConnection();
            fail("the listener is still open after the task was cancelled");
        } catch (IOException expected) {
        }
    }

    @Test
    public void aPortInUseIsReportedAndBindingsCompareByAddress() throws Exception {
        PassiveSocketConnector passive = new PassiveSocketConnector("127.0.0.1", 0, null, null);
        try {
            assertFalse(InetTools.verifyPort("127.0.0.1", passive.getPort(), false));
            try {
                InetTools.verifyPort("127.0.0.1", passive.getPort(), true);
                fail("a port in use, propagated");
            } catch (RuntimeException expected) {
            }
        } finally {
            passive.close();
        }
        assertTrue(InetTools.verifyPort("127.0.0.1", passive.getPort(), false));
        assertTrue(InetTools.sameBinding("127.0.0.1", 21, "127.0.0.1", 21));
        assertFalse(InetTools.sameBinding("127.0.0.1", 21, "127.0.0.1", 22));
        assertEquals("127.0.0.1", InetTools.getIP("127.0.0.1"));
    }

    @Test
    public void connectorsRefuseBadArguments() throws Exception {
        try {
            new ActiveSocketConnector("127.0.0.1", 65536, null, null);
            fail("port out of range");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new ActiveSocketConnector("127.0.0.1", 21, new Integer(0), null);
            fail("empty receive buffer");
        } catch (IllegalArgumentException expected) {
        }
        try {
            new PassiveSocketConnector("127.0.0.1", 0, null, new Integer(-1));
            fail("negative send buffer");
        } catch (IllegalArgumentException expected) {
        }
    }
}
