package com.elrorio.inet;

import static org.junit.Assert.*;

import com.elrorio.inet.ftp2.TransferListener;
import com.elrorio.inet.ftp2.TransferMode;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import org.junit.Test;

/** The transfer modes that the HTTP, WebDAV and FTP services copy file data with. */
public class TransferModesTest {

    static class Recorder implements TransferListener {
        long progress = -1;
        long total = -1;
        Throwable error;
        boolean completed;

        public void dataTransferred(TransferMode mode, long bytes, long sum) {
            progress = sum;
        }

        public void transferCompleted(TransferMode mode, long sum, Throwable error) {
            completed = true;
            total = sum;
            this.error = error;
        }
    }

    private static byte[] data(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    @Test
    public void downloadCopiesTheFileAndReportsItsSize() {
        byte[] file = data(5000);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        Recorder listener = new Recorder();
        new CompressingTransfer().transferAscii(new ByteArrayInputStream(file), response, listener);
        assertArrayEquals(file, response.toByteArray());
        assertEquals(5000, listener.total);
        assertEquals(5000, listener.progress);
        assertNull(listener.error);
    }

    @Test
    public void compressedModeDeflatesOutAndInflatesIn() throws IOException {
        byte[] file = data(5000);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        new CompressingTransfer(true).transferAscii(new ByteArrayInputStream(file), sent, new Recorder());
        ByteArrayOutputStream inflated = new ByteArrayOutputStream();
        InputStream in = new InflaterInputStream(new ByteArrayInputStream(sent.toByteArray()));
        for (int b; (b = in.read()) != -1; ) {
            inflated.write(b);
        }
        assertArrayEquals(file, inflated.toByteArray());

        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        DeflaterOutputStream out = new DeflaterOutputStream(deflated);
        out.write(file);
        out.close();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        Recorder listener = new Recorder();
        new CompressingTransfer(true).transferBinary(new ByteArrayInputStream(deflated.toByteArray()), stored, listener);
        assertArrayEquals(file, stored.toByteArray());
        assertEquals(5000, listener.total);
    }

    @Test
    public void failingSourceIsReportedToTheListener() {
        InputStream broken = new InputStream() {
            public int read() throws IOException {
                throw new IOException("gone");
            }
        };
        Recorder listener = new Recorder();
        new CompressingTransfer().transferBinary(broken, new ByteArrayOutputStream(), listener);
        assertTrue(listener.completed);
        assertEquals("gone", listener.error.getMessage());
    }

    @Test
    public void recordModeEscapesAndEndsTheData() {
        byte[] file = {1, (byte) 255, 2, (byte) 255};
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        new DeflateTransformer().transferAscii(new ByteArrayInputStream(file), sent, new Recorder());
        assertArrayEquals(new byte[] {1, -1, -1, 2, -1, -1, -1, 3}, sent.toByteArray());

        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        byte[] received = {1, -1, -1, -1, 1, 2, -1, 2, 9};
        new DeflateTransformer().transferBinary(new ByteArrayInputStream(received), stored, new Recorder());
        assertArrayEquals(new byte[] {1, -1, 2}, stored.toByteArray());
    }
}
