/*
 * Sends written bytes to a session as data packets, each no larger than the chunk size or the
 * window still open. When the window reaches zero, a writer blocks in awaitWindow until addWindow
 * adds credit or close runs. All of these synchronize on the stream, so the window counter and the
 * closed flag are read and changed under one monitor. close sends one channel message and wakes
 * any blocked writer, which then fails with an IOException.
 */
package com.elrorio.inet;

import com.elrorio.util.ByteArrayStream;

import java.io.IOException;
import java.io.OutputStream;

public final class ChunkedOutputStream extends OutputStream {

    private final ByteArrayStream buffer;
    /**
     * Bytes that may still be sent before more window arrives: each packet lowers it by its
     * length, and addWindow raises it.
     */
    private int remaining = 0;
    private final int chunk;
    private boolean closed = false;
    private final AbstractSession2 session;

    /**
     * The window and chunk size are narrowed to int, and the buffer is sized from the initial
     * window.
     */
    public ChunkedOutputStream(AbstractSession2 session, long initialWindow, long chunkSize) {
        this.session = session;

        buffer = new ByteArrayStream((int) initialWindow);

        remaining = (int) initialWindow;
        chunk = (int) chunkSize;
    }

    public synchronized void close() {
        if (closed) {
            return;
        }

        closed = true;
        try {
            session.writePacket(new ChannelMessage(session.getMaxPacketSize()));
        } catch (Exception ignored) {
        }
        // Wakes writers waiting in awaitWindow so they see the closed flag and stop.
        notifyAll();
    }

    @Override
    public synchronized void write(int b) throws IOException {
        final byte[] buf = new byte[1];

        buf[0] = (byte) b;

        write(buf);
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) throws IOException {
        int off2 = 0;
        while (0 < len) {
            if (remaining == 0) {
                awaitWindow();
            }

            // Example: window 100, chunk 32, write 70 gives packets of 32, 32 and 6, leaving
            // remaining at 30.
            final int amount = chunkLimit(len);
            final ChannelDataMessage pkt = new ChannelDataMessage(session.getMaxPacketSize(), sliceChunk(b, off, len, amount));

            session.writePacket(pkt);

            off += amount;
            len -= amount;
            remaining -= amount;
        }
    }

    private byte[] sliceChunk(byte[] b, int off, int len, int amount) {
        // When one packet covers the whole array, the array is passed on as is instead of being
        // copied.
        if (off == 0 && len == b.length && len == amount) {
            return b;
        }
        final byte[] buf = new byte[amount];

        System.arraycopy(b, off, buf, 0, buf.length);
        return buf;
    }

    private int chunkLimit(int len) {
        int amount;

        amount = Math.min(len, remaining);
        amount = Math.min(amount, chunk);
        return amount;
    }

    /**
     * notifyAll wakes a writer blocked in awaitWindow so it can send against the new credit.
     */
    public synchronized void addWindow(long window) {
        remaining += (int) window;
        notifyAll();
    }

    /**
     * It is entered from the synchronized write; wait releases the monitor, which lets addWindow
     * or close run meanwhile.
     */
    private synchronized void awaitWindow() throws IOException {
        // The condition is checked again after every wake, because notifyAll fires both for window
        // grants and for close.
        while (remaining == 0 && !closed) {
            try {
                wait();
            } catch (InterruptedException ignored) {
            }
        }

        if (closed) {
            throw new IOException(closedMessage);
        }
    }

    private static char[] toXorChars(String s) {
        final char[] string = s.toCharArray();

        if (string.length == 1) {
            string[0] ^= 0x40;
        }
        return string;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, j = chars.length; j > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> '5';
                case 1 -> 'W';
                case 2 -> '7';
                case 3 -> 'v';
                default -> '@';
            };
        }
        return new String(chars).intern();
    }

    private static final String closedMessage = fromXorChars(toXorChars(""));
}
