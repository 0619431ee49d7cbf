package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.OutputStream;

public class ChunkedOutputStream2 extends OutputStream {

    private final Long channelId;
    private final ByteBudget buffer;
    private final int chunkSize;
    private final DataReceiver sink;
    private final byte[] data;
    private int count;
    private boolean closed;
    private static final String[] strings = new String[] {
        decode(toChars("")), decode(toChars(""))
    };
    
    public ChunkedOutputStream2(Long channelId, ByteBudget buffer, long chunkSize, DataReceiver sink) {
        this.channelId = channelId;
        Assert.notNull(buffer);
        this.buffer = buffer;
        Assert.greater(chunkSize, 0L, strings[0]);
        this.chunkSize = (int)chunkSize;
        Assert.notNull(sink);
        this.sink = sink;
        data = new byte[this.chunkSize];
    }
    
    public synchronized void flush() throws IOException {
        synchronized(buffer) {
            for(int sent = 0; sent < count;) {
                waitForData();
                byte[] tmp = new byte[clampToChunk(count - sent)];
                System.arraycopy(data, sent, tmp, 0, tmp.length);
                sent += tmp.length;
                buffer.subtract(tmp.length);
                sink.onData(channelId, tmp);
            }
            count = 0;
        }
    }
    
    public synchronized void write(int b) throws IOException {
        data[count++] = (byte)b;
        flushIfFull();
    }
    
    public synchronized void write(byte[] buffer, int offset, int length) throws IOException {
        Assert.isValidArray(buffer, offset, length);
        while(length > 0) {
            int available = data.length - count;
            int contrib = (available > length) ? length : available;
            System.arraycopy(buffer, offset, data, count, contrib);
            offset += contrib;
            length -= contrib;
            count += contrib;
            flushIfFull();
        }
    }
    
    public synchronized void close() {
        closed = true;
        synchronized(buffer) {
            buffer.notifyAll();
        }
    }
    
    private void flushIfFull() throws IOException {
        if(count == data.length) flush();
    }
    
    private void waitForData() throws IOException {
        while(!closed && buffer.getCount() == 0) {
            try {
                buffer.wait();
            } catch (Exception e) {
                //ignored
            }
        }
        if(closed) throw new IOException(strings[1]);
    }
    
    private int clampToChunk(int dataSize) {
        return Math.min(dataSize, Math.min(buffer.getCount(), chunkSize));
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] target = result;
            int index = i;
            char ch = target[index];
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 47;
                    break;
            }
            target[index] = (char) (ch ^ key);
        }
        return new String(result).intern();
    }
    
}
