package com.elrorio.inet.mft.management.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elrorio.inet.LongCodec;
import com.elrorio.inet.RegistrationEvent;
import com.elrorio.inet.ServerShutdown;
import com.elrorio.inet.SessionContext;
import com.elrorio.inet.UnsignedByte;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Handler;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.CommonEventContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Manager messages framed over a loopback connection, as the manager's client and server do. */
public class MessageChannelTest {

    /** A session over one end of the connection (the project's ConnectionContext does not build yet). */
    static class Session extends CommonEventContext implements SessionContext {
        private Connection connection;
        Session(Socket socket) { connection = new SocketConnection(socket); }
        public Connection getConnection() { return connection; }
        public void setConnection(Connection connection) { this.connection = connection; }
        public void reset() { }
        public boolean hasConnection() { return connection != null; }
        public void close() { connection.close(); }
        public boolean isClosed() { return false; }
        public void visit(RegistrationEvent event) { }
        public void onEvent(ServerShutdown event) { }
    }

    private ServerSocket listener;
    private Session client;
    private Session server;

    @Before
    public void connect() throws IOException {
        listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        client = new Session(new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort()));
        Socket accepted = listener.accept();
        accepted.setSoTimeout(2000);
        server = new Session(accepted);
    }

    @After
    public void disconnect() throws IOException {
        client.close();
        server.close();
        listener.close();
    }

    @Test
    public void messageSentByClientReachesItsHandlerOnServer() throws Exception {
        GetDomainsMsg$Assembler assembler = new GetDomainsMsg$Assembler();
        client.setOption(assembler.getMessageClass(), assembler);
        server.setOption(new Integer(assembler.getMessageType()), assembler);
        final List received = new ArrayList();
        server.bind(GetDomainsMsg.class, new GetDomainsMsg$Handler() {
            public void handle(GetDomainsMsg msg) {
                received.add(msg);
                msg.setHandled();
            }
        });

        new MessageChannel().writeMessage(new GetDomainsMsg(client, 42));
        ManagerMsg msg = new MessageChannel().readMessage(server);
        msg.dispatch();

        assertEquals(1, received.size());
        assertSame(msg, received.get(0));
        assertEquals(42, msg.getId());
        assertSame(server, msg.getSession());
    }

    @Test
    public void messageOfUnknownTypeKeepsTypeAndPayload() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        UnsignedByte.write(200, body);
        LongCodec.writeLong(7, body);
        body.write(new byte[] {1, 2, 3});
        OutputStream out = client.getConnection().getOutputStream();
        LongCodec.writeLong(body.size(), out);
        out.write(body.toByteArray());
        out.flush();

        ManagerMsgUnknown msg = (ManagerMsgUnknown) new MessageChannel().readMessage(server);

        assertEquals(200, msg.getType());
        assertEquals(7, msg.getId());
        assertArrayEquals(new byte[] {1, 2, 3}, msg.getData());
    }

    @Test
    public void messageWithoutAssemblerIsNotSent() throws Exception {
        try {
            new MessageChannel().writeMessage(new GetDomainsMsg(client, 1));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void oversizedPacketIsRefused() throws Exception {
        OutputStream out = client.getConnection().getOutputStream();
        LongCodec.writeLong(0x50000000L, out);
        out.flush();
        try {
            new MessageChannel().readMessage(server);
            fail();
        } catch (IOException expected) {
        }
    }
}
