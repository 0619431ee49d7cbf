package com.elrorio.inet;

import com.elrorio.inet.hostkey.MessageQueue;
import com.elrorio.inet.hostkey.SequenceCounter;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractSession {

    public final static String protocolName = decodeString(prepareKey(""));
    protected final SecureChannel transport;
    protected final ProtocolLogger log;
    protected ResponseDispatcher channelDispatcher = null;
    protected final Map channels = Collections.synchronizedMap(new HashMap());
    protected final SequenceCounter counter = new SequenceCounter();
    protected final MessageQueue responseQueue = new MessageQueue();
    protected volatile boolean closed = false;
    protected final Map requestHandlers = Collections.synchronizedMap(new HashMap());
    protected final Map channelTypeHandlers = Collections.synchronizedMap(new HashMap());
    static Class typeClass1;
    static Class typeClass2;
    static Class typeClass3;
    static Class typeClass4;
    static Class typeClass5;
    static Class typeClass6;
    static Class typeClass7;
    static Class typeClass8;
    static Class typeClass9;
    static Class typeClass10;
    static Class typeClass11;
    static Class typeClass12;
    static Class typeClass13;
    static Class typeClass14;
    private static final String[] strings = {
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey("")),
        decodeString(prepareKey(""))
    };

    protected AbstractSession(SecureChannel transport, LoggerSettings logSettings) {
        Assert.notNull(transport);
        Assert.notNull(logSettings);
        this.transport = transport;
        this.log = logSettings.createLogger();
        registerMessageTypes();
    }

    protected void registerMessageTypes() {
        transport.registerMessageType(97, typeClass1 == null ? (typeClass1 = loadClass(strings[14])) : typeClass1);
        transport.registerMessageType(94, typeClass2 == null ? (typeClass2 = loadClass(strings[5])) : typeClass2);
        transport.registerMessageType(96, typeClass3 == null ? (typeClass3 = loadClass(strings[3])) : typeClass3);
        transport.registerMessageType(95, typeClass4 == null ? (typeClass4 = loadClass(strings[2])) : typeClass4);
        transport.registerMessageType(100, typeClass5 == null ? (typeClass5 = loadClass(strings[12])) : typeClass5);
        transport.registerMessageType(90, typeClass6 == null ? (typeClass6 = loadClass(strings[4])) : typeClass6);
        transport.registerMessageType(91, typeClass7 == null ? (typeClass7 = loadClass(strings[15])) : typeClass7);
        transport.registerMessageType(92, typeClass8 == null ? (typeClass8 = loadClass(strings[6])) : typeClass8);
        transport.registerMessageType(98, typeClass9 == null ? (typeClass9 = loadClass(strings[8])) : typeClass9);
        transport.registerMessageType(99, typeClass10 == null ? (typeClass10 = loadClass(strings[7])) : typeClass10);
        transport.registerMessageType(93, typeClass11 == null ? (typeClass11 = loadClass(strings[13])) : typeClass11);
        transport.registerMessageType(80, typeClass12 == null ? (typeClass12 = loadClass(strings[11])) : typeClass12);
        transport.registerMessageType(82, typeClass13 == null ? (typeClass13 = loadClass(strings[9])) : typeClass13);
        transport.registerMessageType(81, typeClass14 == null ? (typeClass14 = loadClass(strings[10])) : typeClass14);
    }

    protected void startReaderThread() {
        TaskRunner taskRunner = new TaskRunner(this);
        Thread readerThread = new Thread(taskRunner);
        readerThread.setDaemon(true);
        readerThread.start();
    }

    protected void processMessages() {
        try {
            Message current = readMessage();
            while (current != null && !isClosed()) {
                channelDispatcher.visit(current);
                current = readMessage();
            }
        }
        catch (Exception ex) {
            if (!isClosed()) {
                log.error(ex.getMessage());
                close();
            }
        }
    }

    public synchronized void send(Message message) throws IOException {
        transport.send(message);
    }

    protected Message readMessage() throws IOException {
        return transport.receive();
    }

    public long nextRequestId() {
        return counter.next();
    }

    public ChannelOpenConfirmation sendRequest(ChannelOpenMessage request) throws IOException, WrappedIOException {
        Message resp = sendAndWait(request);
        checkFailure(resp);
        checkSuccess(resp);

        return (ChannelOpenConfirmation)resp;
    }

    private synchronized Message sendAndWait(Message request) throws IOException {
        send(request);
        return (Message)responseQueue.take();
    }

    protected void checkFailure(Message response) throws WrappedIOException {
        if (response instanceof ChannelOpenFailure) {
            throw new ReasonError((ChannelOpenFailure)response);
        }
    }

    protected void checkSuccess(Message response) throws WrappedIOException {
        if (response instanceof ChannelOpenConfirmation) {
            return;
        }
        throw new WrappedIOException(strings[1] + response);
    }

    public RawDataMessage sendMessage(String name, boolean wantReply, byte[] rawData)
    throws IOException, WrappedIOException {
        Message response = sendAndWait(new ChannelRequest2(name, wantReply, rawData));
        checkDataResponse(response);

        return (RawDataMessage)response;
    }

    protected void checkDataResponse(Message response) throws WrappedIOException {
        if (response instanceof RawDataMessage) {
            return;
        }
        throw new WrappedIOException(strings[0] + response);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        if (isClosed()) {
            return;
        }

        closed = true;
    
        synchronized (channels) {
            Iterator iter = channels.keySet().iterator();
            while (iter.hasNext()) {
                Object key = iter.next();
                AbstractSession2 channel = (AbstractSession2)channels.get(key);
                channel.close();
            }
            channels.clear();
        }
    
        responseQueue.close();
        transport.close();
    }

    public void registerChannel(AbstractSession2 channel) {
        channels.put(new Long(channel.getWindowSize()), channel);
    }

    public void unregisterChannel(AbstractSession2 channel) {
        channels.remove(new Long(channel.getWindowSize()));
    }

    public void registerRequestHandler(String requestType, ChannelFactory factory) {
        Assert.notNull(requestType);
        Assert.notNull(factory);

        requestHandlers.put(requestType, factory);
    }

    public void unregisterRequestHandler(String requestType) {
        Assert.notNull(requestType);

        requestHandlers.remove(requestType);
    }

    public boolean hasRequestHandler(String requestType) {
        Assert.notNull(requestType);

        return requestHandlers.containsKey(requestType);
    }

    public void registerChannelHandler(String channelType, ResponseFactory2 handler) {
        Assert.notNull(channelType);
        Assert.notNull(handler);

        channelTypeHandlers.put(channelType, handler);
    }

    public void unregisterChannelHandler(String channelType) {
        Assert.notNull(channelType);

        channelTypeHandlers.remove(channelType);
    }

    public boolean hasChannelHandler(String channelType) {
        Assert.notNull(channelType);

        return channelTypeHandlers.containsKey(channelType);
    }

    protected void enqueue(Message resp) {
        responseQueue.put(resp);
    }

    protected void handleRequest(ChannelRequest2 request) {
        ChannelFactory factory = (ChannelFactory)requestHandlers.get(request.getName());
        try {
            Message response = factory != null ? factory.create(request, this) : new ProbeMessage();
            if (request.wantReply()) {
                send(response);
            }
        }
        catch (IOException ex) {
        }
    }

    protected void handleChannelOpen(ChannelOpenMessage request) {
        ResponseFactory2 factory = (ResponseFactory2)channelTypeHandlers.get(request.getChannelType());
        try {
            Message response = factory != null ? factory.create(request, this) :
                new ChannelOpenFailure(request.getSenderChannel(), 3L, "", "");
            send(response);
        }
        catch (IOException ex) {
        }
    }

    public SecureChannel getTransport() {
        return transport;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] prepareKey(String toPrepare) {
        char[] preparing = toPrepare.toCharArray();
        if (preparing.length == 1) {
            preparing[0] = (char)(85 ^ preparing[0]);
        }
        return preparing;
    }

    private static String decodeString(char[] toDecrypt) {
        char[] decrypting = toDecrypt;
        for (int i = 0, len = decrypting.length; i < len; i++) {
            decrypting[i] = (char)(decrypting[i] ^ (new int[]{15, 66, 47, 101, 85}[i % 5]));
            len = decrypting.length;
        }
        return new String(decrypting).intern();
    }

}
