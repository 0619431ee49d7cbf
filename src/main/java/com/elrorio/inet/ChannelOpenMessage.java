package com.elrorio.inet;

import com.elrorio.inet.hostkey.StreamUtils;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The message that asks to open a channel: its type, the sender's channel id, initial window and
 * largest packet, and the data its type adds.
 */
public class ChannelOpenMessage extends Message implements Acceptor
{
    public static final int MESSAGE_TYPE = 90;

    private static final String CHARSET = "UTF-8";

    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    public static ChannelOpenMessage readFrom(InputStream in) throws IOException
    {
        Assert.notNull(in);
        String channelType = new String(ByteBlock.readRawBytes(in), CHARSET);
        long senderChannel = LongCodec.readUInt32(in);
        long initialWindowSize = LongCodec.readUInt32(in);
        long maxPacketSize = LongCodec.readUInt32(in);
        byte[] data = new byte[in.available()];
        StreamUtils.readFully(data, in);
        return new ChannelOpenMessage(channelType, senderChannel, initialWindowSize, maxPacketSize, data);
    }

    public ChannelOpenMessage(String channelType, long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data)
    {
        super(MESSAGE_TYPE);
        Assert.notNull(channelType);
        Assert.notNull(data);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    public void writeTo(OutputStream out) throws IOException
    {
        super.writeTo(out);
        ByteBlock.writeRawBytes(channelType.getBytes(CHARSET), out);
        LongCodec.writeUInt32(senderChannel, out);
        LongCodec.writeUInt32(initialWindowSize, out);
        LongCodec.writeUInt32(maxPacketSize, out);
        out.write(data);
    }

    public String getChannelType()
    {
        return channelType;
    }

    public long getSenderChannel()
    {
        return senderChannel;
    }

    public long getInitialWindowSize()
    {
        return initialWindowSize;
    }

    public long getMaxPacketSize()
    {
        return maxPacketSize;
    }

    public byte[] getData()
    {
        return data;
    }

    public void accept(MessageVisitor3 visitor)
    {
        Assert.notNull(visitor);
        visitor.visit(this);
    }
}
