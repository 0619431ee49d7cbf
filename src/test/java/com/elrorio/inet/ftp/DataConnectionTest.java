package com.elrorio.inet.ftp;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.zip.InflaterInputStream;

import static org.junit.Assert.*;

/** The FTP client's data connection in active mode: it listens, takes the server's call and sends. */
public class DataConnectionTest {

    @Test(timeout = 10000)
    public void anAcceptedConnectionCarriesCompressedDataWhenAsked() throws Exception {
        SocketConnection2 data = new SocketConnection2();
        try {
            data.getInputStream();
            fail("streams before a connection");
        } catch (IllegalStateException expected) {
        }
        try {
            data.setRange(1000, 0);
            fail("accepted without listening");
        } catch (IllegalStateException expected) {
        }

        data.setTimeouts(0, 1, 5000);
        Socket server = new Socket("127.0.0.1", data.getServerSocket().getLocalPort());
        data.setRange(5000, 0);
        assertTrue(data.isConnected());
        data.setPassive(true);
        byte[] payload = new byte[50000];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (i % 7);
        }
        data.getOutputStream().write(payload);
        data.disconnect();
        assertFalse(data.isConnected());

        InputStream in = new InflaterInputStream(server.getInputStream());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            received.write(b);
        }
        server.close();
        assertArrayEquals(payload, received.toByteArray());
    }
}
