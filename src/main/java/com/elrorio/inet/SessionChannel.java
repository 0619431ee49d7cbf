package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Session channel implementation.
 */
public class SessionChannel extends AbstractSession2 {
    
    public static final String sessionType = decodeXor(toXorChars(""));
    
    /**
     * Opens a session channel.
     * 
     * @param maxPacketSize max packet size
     * @param initialWindowSize initial window size
     * @param session connection session
     * @return channel instance
     * @throws IOException I/O error
     * @throws WrappedIOException I/O error
     */
    public static SessionChannel open(long maxPacketSize, long initialWindowSize, AbstractSession session) throws IOException, WrappedIOException {
        Assert.notNull(session);
        
        long requestId = session.nextRequestId();
        ChannelOpenConfirmation event = session.sendRequest(new ChannelOpenMessage(sessionType, requestId, maxPacketSize, initialWindowSize, new byte[0]));
        ChannelParameters state = new ChannelParameters(sessionType, requestId, maxPacketSize, initialWindowSize, event.getSenderChannel(),
            event.getInitialWindowSize(), event.getMaxPacketSize());
        return new SessionChannel(state, session);
    }

    private SessionChannel(ChannelParameters state, AbstractSession session) {
        super(state, session);
    }

    public void sendRequest(String requestType, TerminalSize extended, byte[] data) throws WrappedIOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        try {
            ByteBlock.writeRawBytes(requestType.getBytes(strings[1]), bos);
            extended.writeTo(bos);
            ByteBlock.writeRawBytes(data, bos);
            
            sendRequest(new ChannelRequestMessage(getMaxPacketSize(), strings[5], false, bos.toByteArray()));
        } catch (IOException e) {
            throw new WrappedIOException(e);
        }
    }
    
    /**
     * Always throws an UnsupportedOperationException.
     * @throws UnsupportedOperationException unsupported operation
     */
    public InputStream getInputStream() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Always throws an UnsupportedOperationException.
     * @throws UnsupportedOperationException unsupported operation
     */
    public OutputStream getOutputStream() {
        throw new UnsupportedOperationException();
    }

    /**
     * Sends a channel request carrying a pair of strings.
     * 
     * @param key first string
     * @param value second string
     * @throws IOException I/O error
     * @throws WrappedIOException I/O error
     */
    public synchronized void setEnvironment(String key, String value) throws IOException, WrappedIOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        ByteBlock.writeRawBytes(key.getBytes(strings[3]), bos);
        ByteBlock.writeRawBytes(value.getBytes(strings[3]), bos);
        
        sendRequest(new ChannelRequestMessage(getMaxPacketSize(), strings[4], false, bos.toByteArray()));
    }
    
    
    /**
     * Sends a channel request without data.
     * 
     * @throws IOException I/O error
     * @throws WrappedIOException I/O error
     */
    public synchronized void sendEof() throws IOException, WrappedIOException {
        sendRequest(new ChannelRequestMessage(getMaxPacketSize(), strings[7], false));
    }

    /**
     * Sends a channel request carrying the given string.
     * 
     * @param signal string to send
     * @throws IOException I/O error
     * @throws WrappedIOException I/O error
     */
    public synchronized void sendSignal(String signal) throws IOException, WrappedIOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        ByteBlock.writeRawBytes(signal.getBytes(strings[1]), bos);
        sendRequest(new ChannelRequestMessage(getMaxPacketSize(), strings[8], false, bos.toByteArray()));
    }
    
    /**
     * Sends a channel request carrying the given string.
     * 
     * @param terminalSettings string to send
     * @throws IOException I/O error
     * @throws WrappedIOException I/O error
     */
    public synchronized void sendPtyRequest(String terminalSettings) throws IOException, WrappedIOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        ByteBlock.writeRawBytes(terminalSettings.getBytes(strings[1]), bos);
        sendRequest(new ChannelRequestMessage(getMaxPacketSize(), strings[2], false, bos.toByteArray()));
    }
    
    /**
     * Sends a channel request carrying the encoded payload.
     * 
     * @param extended payload
     * @throws IOException I/O error
     * @throws WrappedIOException I/O error
     */
    public synchronized void sendPayload(TerminalSize extended) throws IOException, WrappedIOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        extended.writeTo(bos);
        sendRequest(new ChannelRequestMessage(getMaxPacketSize(), strings[6], false, bos.toByteArray()));
    }
    
    /**
     * Sends a channel request without data.
     * 
     * @param wantReply not used
     * @throws IOException I/O error
     * @throws WrappedIOException I/O error
     */
    public synchronized void sendWantReply(boolean wantReply) throws IOException, WrappedIOException {
        sendRequest(new ChannelRequestMessage(getMaxPacketSize(), strings[9], false));
    }
    
    /**
     * Sends a channel request carrying the given string.
     *                                           
     * @param command string to send, not null
     * @throws IOException I/O error
     * @throws WrappedIOException I/O error
     */
    public synchronized void sendCommand(String command) throws IOException, WrappedIOException {
        Assert.notNull(command);
        
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteBlock.writeRawBytes(command.getBytes(strings[1]), bos);
        
        sendRequest(new ChannelRequestMessage(getMaxPacketSize(), strings[0], false, bos.toByteArray()));
    }
    
    private static final String[] strings = new String[10];
    static {
        strings[0] = decodeXor(toXorChars(""));
        strings[1] = decodeXor(toXorChars(""));
        strings[2] = decodeXor(toXorChars(""));
        strings[3] = decodeXor(toXorChars(""));
        strings[4] = decodeXor(toXorChars(""));
        strings[5] = decodeXor(toXorChars(""));
        strings[6] = decodeXor(toXorChars(""));
        strings[7] = decodeXor(toXorChars(""));
        strings[8] = decodeXor(toXorChars(""));
        strings[9] = decodeXor(toXorChars(""));
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x61);
        }
        return chars;
    }
    
    private static String decodeXor (char[] chars) {
        for(int i = 0, count = chars.length; i < count; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '>' : ( i % 5 == 1 ? '|' : ( i % 5 == 2 ? '`' : ( i % 5 == 3 ? 26 : 'a' )))));
        }
        return new String(chars).intern();
    }
}
