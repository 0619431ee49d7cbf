package com.elrorio.inet;

import com.elrorio.inet.hostkey.MessageQueue;
import com.elrorio.util.Assert;
import com.elrorio.util.Timeout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of a channel that registers with a connection and exchanges messages over it.
 */
public abstract class AbstractSession2
{
    protected static final int MAX_PENDING = 500;

    protected ChannelParameters config;
    protected AbstractSession connection;
    protected FlowWindow sender;
    protected QueueInputStream inputBuffer;
    protected ChunkedOutputStream outputBuffer;
    protected ChannelInputStream channelInput;
    protected MessageOutputStream channelOutput;
    protected MessageQueue replies;
    protected BufferedWriteHandler outgoing;
    protected volatile boolean closed;
    protected int timeout;

    protected AbstractSession2(ChannelParameters config, AbstractSession connection)
    {
        Assert.notNull(config);
        Assert.notNull(connection);

        this.config = config;
        this.connection = connection;

        replies = new MessageQueue();
        outgoing = new BufferedWriteHandler(this);
        sender = new FlowWindow(this, this.config.getFlowWindowSize());

        inputBuffer = new QueueInputStream();
        outputBuffer = new ChunkedOutputStream(this, this.config.getChunkLimit(), this.config.getChunkSize());

        channelInput = new ChannelInputStream(this);
        channelOutput = new MessageOutputStream(this);

        this.connection.registerChannel(this);
    }

    public AbstractSession getConnection()
    {
        return connection;
    }

    public ChannelParameters getConfig()
    {
        return config;
    }

    public String getHost()
    {
        return config.getHost();
    }

    public long getWindowSize()
    {
        return config.getWindowSize();
    }

    public long getMaxPacketSize()
    {
        return config.getMaxPacketSize();
    }

    public synchronized void sendRequest(final ChannelRequestMessage request) throws IOException, WrappedIOException
    {
        writePacket(request);
        if (!request.wantReply()) {
            return;
        }

        Message reply = (Message) replies.take();
        if (reply instanceof ChannelReplyMessage) {
            throw new WrappedIOException(encodedLines[1]);
        }

        if (!(reply instanceof RecipientChannelMessage)) {
            throw new WrappedIOException(encodedLines[0] + reply);
        }
    }

    public InputStream getInputStream()
    {
        return inputBuffer;
    }

    public OutputStream getOutputStream()
    {
        return outputBuffer;
    }

    protected InputStream openInput()
    {
        return channelInput;
    }

    protected OutputStream openOutput()
    {
        return channelOutput;
    }

    public void close()
    {
        if (isClosed()) {
            return;
        }
        closed = true;

        inputBuffer.close();
        outputBuffer.close();

        channelInput.close();
        channelOutput.close();

        try {
            writePacket(new ChannelControlMessage(getMaxPacketSize()));

            Timeout closeTimeout = new Timeout(5000L);
            while (!connection.isClosed() && !closeTimeout.isExceeded()) {
                if (!replies.isEmpty() && ((Message) replies.take()) instanceof ChannelControlMessage) {
                    break;
                }
            }
        }
        catch (Exception e) {
            // suppress exceptions
        }

        replies.close();
        connection.unregisterChannel(this);
    }

    public boolean isClosed()
    {
        return closed;
    }

    public void send(Message message)
    {
        Assert.notNull(message);
        outgoing.visit(message);
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        Assert.greaterOrEqual(timeout, 0L, encodedLines[2]);
        this.timeout = timeout;
    }

    public int hashCode()
    {
        return (int) (getWindowSize() ^ (getWindowSize() >>> 32));
    }

    protected void writePacket(Message message) throws IOException
    {
        connection.send(message);
    }

    protected void writeQuietly(Message message)
    {
        try {
            writePacket(message);
        }
        catch (Exception e) {
            //              suppress exceptions
        }
    }

    protected void enqueueReply(Message reply)
    {
        replies.put(reply);
    }

    private static final String[] encodedLines = new String[] {
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
        decodeXor(toXorChars("")),
    };

    private static char[] toXorChars(String str)
    {
        final char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) ((int) chars[0] ^ 0x21);
        }
        return chars;
    }

    private static String decodeXor(char[] encoded)
    {
        char[] chars = encoded;
        for (int i = 0, len = encoded.length; i < len; i++) {
            chars[i] = (char) ((int) chars[i] ^ ("\u000e+%U!").charAt(i % 5));
        }
        return new String(chars).intern();
    }
}
