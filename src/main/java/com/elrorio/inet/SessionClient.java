package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client that opens a session for an address and port through a transport
 * and closes it through the same transport.
 */
public class SessionClient{

    public static final String openCommand = decodeString(decodeChars(""));
    public static final String closeCommand = decodeString(decodeChars(""));
    public static final String hostLabel = decodeString(decodeChars(""));
    
    private static final String[] labels = {
    	decodeString(decodeChars("")),
    	decodeString(decodeChars("")),
    	decodeString(decodeChars(""))
    };
    
    /**
     * Port value meaning that the port is taken from the open reply.
     */
    public static final int defaultValue = 0;

    private final InetAddress address;
    private int port = defaultValue;
    private final AbstractSession transport;
    private final List pending = Collections.synchronizedList(new ArrayList());
    private volatile boolean closed = false;
    
    public SessionClient(InetAddress address, int port, AbstractSession transport) throws IOException, WrappedIOException{
        Assert.notNull(address);
        Assert.notNull(transport);
        this.address = address;
        this.port = port;
        this.transport = transport;
        checkVersion(transport.sendMessage(openCommand, true, buildOpenRequest()));
    }
    
    private byte[] buildOpenRequest() throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ByteBlock.writeRawBytes(address.getHostAddress().getBytes(labels[2]), bos);
        LongCodec.writeValue(port, bos);
        return bos.toByteArray();
    }
    
    private void checkVersion(RawDataMessage msg) throws IOException, WrappedIOException{
        final int versionNumber = LongCodec.readInt(new ByteArrayInputStream(msg.getData()));
        if(this.port == defaultValue){
        	this.port = versionNumber;
        }
        else if(this.port != versionNumber){
        	throw new WrappedIOException(labels[1]+this.port);
        }
    }
    
    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    /**
     * Waits until a message is pending or the client is closed,
     * then removes and returns the first pending message.
     * 
     * @throws IOException if the client is closed.
     */
    public synchronized AbstractSession2 receive() throws IOException{
        while(this.pending.isEmpty() && !isClosed()){
            try { wait(); } catch(InterruptedException ex){}
        }
        if(isClosed()){ throw new IOException(labels[0]); }
        return(AbstractSession2)pending.remove(0);
    }

    public synchronized Message notifyWaiters(ChannelOpenMessage m) {
        notifyAll();
        return null;
    }
    
    /**
     * Marks the client closed and sends the close command through the
     * transport; failures while sending are ignored.
     */
    public void close(){
        if(isClosed()){
            return;
        }
        closed = true;
        try{ transport.sendMessage(closeCommand, false, buildOpenRequest()); }
        catch(Exception ex){}
    }

    public boolean isClosed() {
        return closed;
    }
    
    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) value[0] = (char)(value[0]^77);
        return value;
    }

    private static String decodeString(char[] data) {
        char[] xor = data;
        for (int i = 0, iMax = data.length; i < iMax; i++) {
            char key = 0;
            switch (i%5) {
                case 0: key = 'o'; break;
                case 1: key = '\u0003'; break;
                case 2: key = 'S'; break;
                case 3: key = 'e'; break;
                default: key = 'M';
            }
            xor[i] = (char)(data[i]^key);
        }
        return new String(xor).intern();
    }
}
