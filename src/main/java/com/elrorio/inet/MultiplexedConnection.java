/*
 * Runs one logical channel, numbered channelId, over a shared SessionContext and exposes it as a
 * stream connection. The constructor binds this object to the transport for six message classes.
 * Incoming data events for this channel are trimmed to sendWindow and queued into inputBuffer, or
 * into a per-id buffer for ranged events. Bytes written to outputStream or to a getChannelOutput
 * stream come back through onData and leave as a DataEvent or RangeEvent to peerId, while window
 * adjustments refill receiveWindow. Shutdown runs through releaseResources, sendCloseMessages and
 * destroy, each acting at most once.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MultiplexedConnection implements Connection, Destroyable, BlockEventHandler, ConnectionEventHandler2, WindowAdjustListener, TransferEventListener, ChannelEventHandler4, MessageEventHandler, DataReceiver {

    public static final String connectionTag;
    protected static final String closeMarker;
    protected static final String shutdownMarker;
    protected static final Object lockToken;
    /**
     * Milliseconds that close waits for destroy to mark the connection closed before destroying it
     * locally.
     */
    protected static final long defaultTimeout = 30000;
    protected final SessionContext transport;
    protected final long channelId;
    protected final long peerId;
    /**
     * Limits incoming data; each accepted event consumes its length.
     */
    protected final ChannelWindow sendWindow;
    /**
     * Shared by every output stream of this connection and refilled by windowAdjusted.
     */
    protected final ByteBudget receiveWindow;
    protected final long maxReadSize;
    protected final long maxWriteSize;
    protected final ByteQueueInputStream inputBuffer;
    protected final ChunkedOutputStream2 outputStream;
    /**
     * Keyed by Long id and filled lazily; the default streams are not in these maps.
     */
    protected final Map inputBuffers;
    protected final Map outputBuffers;
    protected final boolean closeTransportOnDestroy;
    /**
     * Also holds the closeMarker and shutdownMarker entries, which make releasing streams and
     * sending close messages happen once.
     */
    protected final Map attributes;
    /**
     * Becomes true only at the end of destroy, and close waits on it.
     */
    protected final BooleanLock closedLock;

    /**
     * Message classes loaded by name on first use and cached for all instances.
     */
    static Class dataMessageClass;
    static Class targetedDataMessageClass;
    static Class windowAdjustMessageClass;
    static Class closeMessageClass;
    static Class eofMessageClass;
    static Class transportEventClass;

    /**
     * Index 1 is the assertion message for the size checks, index 7 the onData error, and indexes
     * 0 and 2 to 6 the class names this connection binds.
     */
    private static final String[] messages;

    public MultiplexedConnection(SessionContext transport, long channelId, long peerId, long sendWindowSize, long receiveWindowSize, long maxReadSize, long maxWriteSize, boolean closeTransportOnDestroy) {
        Assert.notNull(transport);

        this.transport = transport;
        this.channelId = channelId;
        this.peerId = peerId;
        this.sendWindow = new ChannelWindow(transport, this.peerId, sendWindowSize);
        this.receiveWindow = new ByteBudget(receiveWindowSize);
        // Rejects zero or negative sizes.
        Assert.greater(maxReadSize, 0L, messages[1]);
        this.maxReadSize = maxReadSize;
        Assert.greater(maxWriteSize, 0L, messages[1]);
        this.maxWriteSize = maxWriteSize;
        this.inputBuffer = new ByteQueueInputStream();
        // A null key marks the default stream, whose writes onData sends as a plain DataEvent.
        this.outputStream = new ChunkedOutputStream2(null, this.receiveWindow, this.maxWriteSize, this);
        this.inputBuffers = new HashMap();
        this.outputBuffers = new HashMap();
        this.closeTransportOnDestroy = closeTransportOnDestroy;
        this.attributes = new HashMap();
        this.closedLock = new BooleanLock(false);
        // Binding comes after every field is set, so a handler call from the transport sees a
        // fully built object.
        this.transport.bind(dataMessageClass != null?dataMessageClass:(dataMessageClass = loadClass(messages[2])), this);
        this.transport.bind(targetedDataMessageClass != null?targetedDataMessageClass:(targetedDataMessageClass = loadClass(messages[6])), this);
        this.transport.bind(windowAdjustMessageClass != null?windowAdjustMessageClass:(windowAdjustMessageClass = loadClass(messages[3])), this);
        this.transport.bind(closeMessageClass != null?closeMessageClass:(closeMessageClass = loadClass(messages[0])), this);
        this.transport.bind(eofMessageClass != null?eofMessageClass:(eofMessageClass = loadClass(messages[5])), this);
        this.transport.bind(transportEventClass != null?transportEventClass:(transportEventClass = loadClass(messages[4])), this);
    }

    public long getChannelId() {
        return this.channelId;
    }

    public long getPeerId() {
        return this.peerId;
    }

    public long getSendWindowSize() {
        return this.sendWindow.getWindow();
    }

    public long getReceiveWindowSize() {
        return this.receiveWindow.getCount();
    }

    public long getMaxReadSize() {
        return this.maxReadSize;
    }

    public long getMaxWriteSize() {
        return this.maxWriteSize;
    }

    public boolean isCloseTransportOnDestroy() {
        return this.closeTransportOnDestroy;
    }

    public Object getAttribute(Object name) {
        return this.attributes.get(name);
    }

    public void setAttribute(Object name, Object value) {
        Assert.notNull(name);
        this.attributes.put(name, value);
    }

    public void removeAttribute(Object name) {
        this.attributes.remove(name);
    }

    public String getRemoteAddress() {
        return this.transport.getConnection().getRemoteAddress();
    }

    public int getRemotePort() {
        return this.transport.getConnection().getRemotePort();
    }

    public String getLocalAddress() {
        return this.transport.getConnection().getLocalAddress();
    }

    public int getLocalPort() {
        return this.transport.getConnection().getLocalPort();
    }

    public long getTimeout() throws IOException {
        return this.transport.getConnection().getTimeout();
    }

    public void setTimeout(long timeout) throws IOException {
        this.transport.getConnection().setTimeout(timeout);
    }

    public InputStream getInputStream() {
        return this.inputBuffer;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    /**
     * Creates the stream for an id on first request under the map lock, so two concurrent lookups
     * get the same instance.
     */
    private ByteQueueInputStream getInputBuffer(long channelId) {
        Long key = new Long(channelId);
        ByteQueueInputStream stream = null;
        synchronized(this.inputBuffers) {
            stream = (ByteQueueInputStream)this.inputBuffers.get(key);
            if (stream == null) {
                stream = new ByteQueueInputStream();
                this.inputBuffers.put(key, stream);
            }
        }
        return stream;
    }

    /**
     * Works like getInputBuffer. The Long key given to the stream is what onData later receives,
     * and onData accepts it only because it is in outputBuffers.
     */
    public OutputStream getChannelOutput(long channelId) {
        Long key = new Long(channelId);
        ChunkedOutputStream2 stream = null;
        synchronized(this.outputBuffers) {
            stream = (ChunkedOutputStream2)this.outputBuffers.get(key);
            if (stream == null) {
                stream = new ChunkedOutputStream2(key, this.receiveWindow, this.maxWriteSize, this);
                this.outputBuffers.put(key, stream);
            }
        }
        return stream;
    }

    public void handleBlockEvent(DataEvent de) {
        // Events for other channels are ignored and left unhandled.
        if (this.channelId != de.getSequence()) {
            return;
        }
        if (this.isClosed()) {
            return;
        }

        // Trimming, consuming and writing happen under one lock, so two events cannot both fit
        // into the same remaining window.
        synchronized(this.sendWindow) {
            byte[] data = this.trimToSendWindow(de.getData());
            // A full window drops the event unhandled. E.g. with a window of 100, a 150-byte event
            // keeps 100 bytes and leaves 0, so the next event is dropped.
            if (data.length == 0) {
                return;
            }
            this.sendWindow.consume(data.length);
            this.inputBuffer.write(data);
        }
        de.setHandled();
    }

    public void onConnectionEvent(RangeEvent ce) {
        if (this.channelId != ce.getStart()) {
            return;
        }
        if (this.isClosed()) {
            return;
        }
        synchronized(this.sendWindow) {
            byte[] data = this.trimToSendWindow(ce.getData());
            if (data.length == 0) {
                return;
            }
            this.sendWindow.consume(data.length);
            // Routes the data by the event's end value to a per-id buffer instead of the default
            // one.
            ByteQueueInputStream stream = this.getInputBuffer(ce.getEnd());
            stream.write(data);
        }
        ce.setHandled();
    }

    public void windowAdjusted(RangeCommand ae) {
        if (this.channelId != ae.getOffset()) {
            return;
        }
        if (this.isClosed()) {
            return;
        }
        synchronized(this.receiveWindow) {
            // The length is narrowed to int before it is added, and notifyAll wakes any thread
            // waiting on receiveWindow for room.
            this.receiveWindow.add((int)ae.getLength());
            this.receiveWindow.notifyAll();
        }
        ae.setHandled();
    }

    public void onTransfer(FileMessage cle) {
        if (this.channelId != cle.getFileId()) {
            return;
        }
        if (this.isClosed()) {
            return;
        }
        // Ends only the default input; per-id buffers stay open.
        this.inputBuffer.close();
        cle.setHandled();
    }  

    /**
     * Answers with this side's close messages unless they were already sent, then destroys. No
     * closed check is needed, because destroy returns early once closed.
     */
    public void onEvent(TimestampEvent tse) {
        if (this.channelId != tse.getTimestamp()) {
            return;
        }
        synchronized(this.closedLock) {
            this.sendCloseMessages();
            this.destroy();
        }
        tse.setHandled();
    }

    /**
     * Tears down when the shared transport reports a bind event; the event is not marked handled.
     */
    public void handle(BindEvent be) {
        if (this.transport != be.getContext()) {
            return;
        }
        synchronized(this.closedLock) {
            this.destroy();
        }
    }

    /**
     * Called from the output streams, with a null key for the default stream and a channel key
     * otherwise.
     */
    public void onData(Long notIt, byte[] data) {
        if (this.isClosed()) {
            return;
        }
        if (notIt == null) {
            // Dispatches under the transport lock, the same lock sendCloseMessages takes, so data
            // and close messages do not interleave.
            synchronized(this.transport) {
                DataEvent.createWithDefault(this.transport, this.peerId, data).dispatch();
            }
        }
        else {
            // Accepts only keys created by getChannelOutput.
            if (!this.outputBuffers.containsKey(notIt)) {
                throw new IllegalArgumentException(messages[7]);
            }

            synchronized(this.transport) {
                RangeEvent.createWithEnd(this.transport, this.peerId, notIt.longValue(), data).dispatch();
            }
        }
    }

    // Connection implementation

    public void close() {
        // Releases local streams and sends close messages. It then waits up to defaultTimeout for
        // destroy, run from onEvent when a TimestampEvent for this channel arrives, to set
        // closedLock, and destroys locally if that does not happen.
        synchronized(this.closedLock) {
            this.releaseResources();
            this.sendCloseMessages();
            if (!this.closedLock.waitUntilTrue(defaultTimeout)) {
                this.destroy();
            }
        }
    }

    // Destroyable implementation

    public boolean isClosed() {
        return this.closedLock.isTrue();
    }

    /**
     * Streams are closed and handlers unbound before closedLock is set, so a thread released in
     * close sees the connection fully torn down.
     */
    public void destroy() {
        if (this.isClosed()) {
            return;
        }
        this.releaseResources();

        this.transport.unbind(dataMessageClass != null?dataMessageClass:(dataMessageClass = loadClass(messages[2])), this);
        this.transport.unbind(targetedDataMessageClass != null?targetedDataMessageClass:(targetedDataMessageClass = loadClass(messages[6])), this);
        this.transport.unbind(windowAdjustMessageClass != null?windowAdjustMessageClass:(windowAdjustMessageClass = loadClass(messages[3])), this);
        this.transport.unbind(closeMessageClass != null?closeMessageClass:(closeMessageClass = loadClass(messages[0])), this);
        this.transport.unbind(eofMessageClass != null?eofMessageClass:(eofMessageClass = loadClass(messages[5])), this);
        this.transport.unbind(transportEventClass != null?transportEventClass:(transportEventClass = loadClass(messages[4])), this);

        if (this.closeTransportOnDestroy) {
            this.transport.getConnection().close();
        }
        this.closedLock.setValue(true);
    }

    // Internals

    protected byte[] trimToSendWindow(byte[] data) {
        // Returns the same array when it fits. Otherwise it returns a copy of the first window
        // bytes, which is empty when the window is 0.
        if (this.sendWindow.getWindow() >= data.length) {
            return data;
        }
        byte[] trimmed = new byte[this.sendWindow.getWindow()];
        System.arraycopy(data, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    /**
     * Closes the default streams and every per-id stream. The marker set last turns later calls
     * into no-ops.
     */
    protected void releaseResources() {
        // Skip if already released
        if (this.getAttribute(closeMarker) != null) {
            return;
        }
        this.inputBuffer.close();
        this.outputStream.close();
        this.closeInputBuffers();
        this.closeOutputBuffers();
        this.setAttribute(closeMarker, lockToken);
    } 

    /**
     * Sends a FileMessage and then a TimestampEvent to peerId, at most once. Any Throwable from
     * dispatch is swallowed, and the marker is still set in finally, so a failed attempt is not
     * retried.
     */
    protected void sendCloseMessages() {
        if (this.getAttribute(shutdownMarker) != null) {
            return;
        }

        try {
            synchronized(this.transport) {
                FileMessage.create(this.transport, this.peerId).dispatch();
                TimestampEvent.createAt(this.transport, this.peerId).dispatch();
            }
        }
        catch (Throwable t) {
        }
        finally {
            this.setAttribute(shutdownMarker, lockToken);
        }
    }

    protected void closeInputBuffers() {
        for (InputStream element : (Collection<InputStream>) this.inputBuffers.values()) {
            IOTools.close(element);
        }
    }

    protected void closeOutputBuffers() {
        for (OutputStream element : (Collection<OutputStream>) this.outputBuffers.values()) {
            IOTools.close(element);
        }
    }

    /**
     * Turns a missing class into a NoClassDefFoundError that carries the original exception as its
     * cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError)(new NoClassDefFoundError().initCause(cnfe));
        }
    }

    static {
        // Builds every string constant at class load. lockToken is a private object used only as
        // the non-null marker value.
        connectionTag  = decryptString(decodeChars(""));
        messages = new String[] {
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars(""))
        };
        closeMarker = decryptString(decodeChars(""));
        shutdownMarker = decryptString(decodeChars(""));
        lockToken = new Object();
    }

    /**
     * XORs a one-character input with 107; input of any other length passes through unchanged.
     */
    private static char[] decodeChars(String cipher) {
        char[] message = cipher.toCharArray();
        if (message.length == 1) {
            message[0] ^= 107;
        }
        return message;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5 (e.g. index 9 uses 107) and
     * interns the result.
     */
    private static String decryptString(char[] message) {
        for (int i=0, l=message.length; i<l; i++) {
            char c;
            switch (i%5) {
                case 0: c = 91;
                    break;
                case 1: c = 61;
                    break;
                case 2: c = 36;
                    break;
                case 3: c = 48;
                    break;
                default: c = 107;
            }
            message[i] ^= c;
        }
        return new String(message).intern();
    }

}
